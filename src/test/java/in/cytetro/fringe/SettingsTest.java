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

/** The settings screen and the screens that it opens (JOBS.md 1, 8, 9, 10). */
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
        RunningPrefs.isServiceRuning = false;
    }

    private MainActivity launch() {
        // Started as the launcher starts the app: through the manifest's MAIN/LAUNCHER entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private void assertServiceStarted(boolean started) {
        Intent i = shadowApp.getNextStartedService();
        if (started) assertEquals(AppService.class.getName(), i.getComponent().getClassName());
        else assertNull(i);
    }

    @Test
    public void opensShowingStoredSettings() {
        prefs.setKeyIsWappEnabled(true);
        prefs.setSensitivity(2);
        MainActivity activity = launch();

        assertFalse(((Switch) activity.findViewById(R.id.enabled_switch)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_wapp)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switch_sms)).isChecked());
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar_senstivity);
        assertEquals(2, bar.getProgress());
        assertEquals(3, bar.getMax());
        assertServiceStarted(false);
    }
}
