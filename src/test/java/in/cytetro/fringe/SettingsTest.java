/*
 * Tests MainActivity, launched through the manifest's launcher intent, and the screens it opens.
 * Each test sets preferences through PrefsManager and the static running flag, then works the
 * switches, slider and buttons. It checks the stored preferences and the service starts and stops
 * that ShadowApplication records. assertServiceStarted takes the next recorded start, so each call
 * uses up one entry and a later call sees only newer starts.
 */
package in.cytetro.fringe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;

import in.cytetro.fringe.Helpers.PrefsManager;
import in.cytetro.fringe.Helpers.RunningPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The settings screen and the screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Application app;
    ShadowApplication shadowApp;
    PrefsManager prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        prefs = new PrefsManager(app);
        // The flag is static, so it is reset to keep earlier tests from changing what launch does.
        RunningPrefs.isServiceRuning = false;
    }

    private MainActivity launch() {
        // Started as the launcher starts the app: through the manifest's MAIN/LAUNCHER entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private void assertServiceStarted(boolean started) {
        Intent i = shadowApp.getNextStartedService();
        // A null intent means no start was recorded since the last one taken.
        if (started) assertEquals(AppService.class.getName(), i.getComponent().getClassName());
        else assertNull(i);
    }

    @Test
    public void opensShowingStoredSettings() {
        prefs.setKeyIsWappEnabled(true);
        // Stored before launch, so the screen must read them when it is created.
        prefs.setSensitivity(2);
        MainActivity activity = launch();

        assertFalse(((Switch) activity.findViewById(R.id.enabled_switch)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_wapp)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch_sms)).isChecked());
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar_senstivity);
        assertEquals(2, bar.getProgress());
        // The slider runs from 0 to 3, four sensitivity steps.
        assertEquals(3, bar.getMax());
        // The overlay is not enabled, so opening the screen starts nothing.
        assertServiceStarted(false);
    }

    @Test
    public void enableSwitchStoresItAndStartsOrStopsTheService() {
        Switch enabled = (Switch) launch().findViewById(R.id.enabled_switch);

        enabled.performClick();
        assertTrue(prefs.isEnabled());
        assertServiceStarted(true);

        // The service is marked as running so that turning the switch off is expected to stop it.
        RunningPrefs.isServiceRuning = true;
        enabled.performClick();
        assertFalse(prefs.isEnabled());
        assertEquals(AppService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertServiceStarted(false);
    }

    @Test
    public void optionsStoreTheirValuesAndRestartTheServiceOnlyWhenEnabled() {
        MainActivity activity = launch();
        Switch wapp = (Switch) activity.findViewById(R.id.switch_wapp);
        Switch sms = (Switch) activity.findViewById(R.id.switch_sms);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar_senstivity);

        wapp.performClick();
        sms.performClick();
        bar.setProgress(3);
        assertTrue(prefs.isWappEnabled());
        assertTrue(prefs.isSmsEnabled());
        assertEquals(3, prefs.getSensitivity());
        // With the overlay disabled, the options are stored but no service is started.
        assertServiceStarted(false);

        prefs.setKeyIsEnabled(true);
        RunningPrefs.isServiceRuning = true;
        // With the overlay enabled and running, each change is expected to stop and then start the
        // service, so the new value takes effect. Each pass takes its own stop and start, so one
        // change cannot cover for another.
        for (Runnable change : new Runnable[]{wapp::performClick, sms::performClick, () -> bar.setProgress(0)}) {
            change.run();
            assertEquals(AppService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
            assertServiceStarted(true);
        }
        // Each option was toggled a second time in the loop, so every value is back to off or
        // zero.
        assertFalse(prefs.isWappEnabled());
        assertFalse(prefs.isSmsEnabled());
        assertEquals(0, prefs.getSensitivity());
    }

    @Test
    public void openingWithTheOverlayEnabledStartsItOnlyWhenNotRunning() {
        prefs.setKeyIsEnabled(true);
        RunningPrefs.isServiceRuning = true;
        // The flag says the service is already running, so launching starts nothing.
        launch();
        assertServiceStarted(false);

        RunningPrefs.isServiceRuning = false;
        launch();
        assertServiceStarted(true);
    }

    @Test
    public void aboutAndInstructionsOpenFromSettingsAndDoneClosesInstructions() {
        MainActivity activity = launch();

        activity.findViewById(R.id.btn_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        // Builds About only to check that it creates with its layout.
        Robolectric.buildActivity(About.class, about).setup();

        activity.findViewById(R.id.button_instructions).performClick();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(Instructions.class.getName(), intro.getComponent().getClassName());
        Instructions instructions = Robolectric.buildActivity(Instructions.class, intro).setup().get();
        // The done button's id comes from the intro library's R class, not the app's.
        assertEquals(3, instructions.getSlides().size());
        instructions.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void feedbackOpensAnEmailChooserToSupport() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_feedbck).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("support@dialer.example", email.getData().getSchemeSpecificPart());
        assertEquals("Fringe Dialer Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
