/*
 * Drives AppService under Robolectric at xhdpi and reads its overlay windows from the shadow
 * window manager. Index 0 is the edge strip, 1 the sidebar, and 2 an open action row. setUp stores
 * two quick contacts, Ann and Bob, and clears the running flag, so every test starts the service
 * fresh against the same data. The helpers send touches to the strip or clicks to the sidebar,
 * then return whichever window appeared. The tests check window counts, drawables, toasts and the
 * intents the service starts.
 */
package in.cytetro.fringe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import in.cytetro.fringe.Helpers.PrefsManager;
import in.cytetro.fringe.Helpers.RunningPrefs;
import in.cytetro.fringe.Helpers.SQLiteHandler;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The edge strip, the sidebar, the contact actions and the start on boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AppServiceTest {

    Application app;
    PrefsManager prefs;
    ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefsManager(app);
        // The flag is static and outlives a test, so it is reset here to keep one test's state out
        // of the next.
        RunningPrefs.isServiceRuning = false;
        windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        SQLiteHandler db = new SQLiteHandler(app);
        // Both images are null, so each sidebar entry is expected to show the default picture.
        // Ann's number has two leading zeros, which the chat test relies on.
        db.addContact("1", "Ann", "00987", null);
        db.addContact("2", "Bob", "0222", null);
    }

    private List<View> views() {
        return windows.getViews();
    }

    private AppService startService() {
        // startCommand(0, 1) passes flags 0 and start id 1, as a plain startService would.
        return Robolectric.buildService(AppService.class).create().startCommand(0, 1).get();
    }

    private static void touch(View view, int action, float x) {
        // Builds an event at the given x with y fixed at 100, down and event time 0, and meta
        // state 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A leftward swipe on the strip; returns the sidebar, or null when none opened. */
    private ViewGroup swipe() {
        // The strip is the first window the service adds, so it is at index 0.
        View strip = views().get(0);
        // Down at x 20 and up at x 5 is a move of 15 pixels toward the left.
        touch(strip, MotionEvent.ACTION_DOWN, 20);
        touch(strip, MotionEvent.ACTION_UP, 5);
        return views().size() > 1 ? (ViewGroup) views().get(1) : null;
    }

    /** Taps the sidebar entry at index and returns the action row that is open after it. */
    private ViewGroup tap(ViewGroup sidebar, int index) {
        sidebar.getChildAt(index).performClick();
        // Returns null when there is no third window, meaning the row closed or never opened.
        return views().size() > 2 ? (ViewGroup) views().get(2) : null;
    }

    private static int imageOf(View button) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so buttons can be
        // checked against R.drawable ids.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stripWidthFollowsSensitivityAndLeavesWithTheService() {
        // Each sensitivity is paired with the expected strip width in dp. 9 lies outside the
        // slider's 0 to 3 range and is expected to fall back to 7, the same as 1. At xhdpi one dp
        // is two pixels, so sensitivity 2 expects a width of 20.
        int[] sensitivity = {0, 1, 2, 3, 9};
        int[] dp = {5, 7, 10, 12, 7};
        for (int i = 0; i < dp.length; i++) {
            prefs.setSensitivity(sensitivity[i]);
            ServiceController<AppService> service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
            assertTrue(RunningPrefs.isServiceRuning);
            assertEquals(1, views().size());
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) views().get(0).getLayoutParams();
            assertEquals(dp[i] * 2, params.width);
            assertEquals(Gravity.TOP | Gravity.END, params.gravity);

            // destroy must remove the strip and clear the flag, or the next pass would find two
            // windows.
            service.destroy();
            assertFalse(RunningPrefs.isServiceRuning);
            assertEquals(0, views().size());
        }
    }

    @Test
    public void swipeOpensTheSidebarInPortraitAndATouchOutsideClosesIt() {
        startService();
        ViewGroup sidebar = swipe();
        // The sidebar has one child per stored contact, in the order they were inserted.
        assertEquals(2, sidebar.getChildCount());
        ViewGroup ann = (ViewGroup) sidebar.getChildAt(0);
        assertEquals(R.drawable.social, imageOf(ann.getChildAt(0)));
        assertEquals("Ann", ((TextView) ann.getChildAt(1)).getText().toString());
        assertEquals("Bob", ((TextView) ((ViewGroup) sidebar.getChildAt(1)).getChildAt(1)).getText().toString());

        // The outside touch is dispatched to the strip, and only the strip should remain
        // afterwards.
        touch(views().get(0), MotionEvent.ACTION_OUTSIDE, 0);
        assertEquals(1, views().size());

        // A rightward move opens nothing.
        touch(views().get(0), MotionEvent.ACTION_DOWN, 5);
        touch(views().get(0), MotionEvent.ACTION_UP, 20);
        assertEquals(1, views().size());

        // "+land" switches the configuration to landscape, where the same leftward swipe is
        // expected to open nothing.
        RuntimeEnvironment.setQualifiers("+land");
        assertNull(swipe());
    }

    @Test
    public void tappingAContactTogglesItsActionRow() {
        // With both options on, Ann's row should carry the SMS, chat and call buttons, in that
        // order.
        prefs.setKeyIsSmsEnabled(true);
        prefs.setKeyIsWappEnabled(true);
        startService();
        ViewGroup sidebar = swipe();

        ViewGroup row = tap(sidebar, 0);
        assertEquals(3, row.getChildCount());
        assertEquals(R.drawable.sms, imageOf(row.getChildAt(0)));
        assertEquals(R.drawable.app, imageOf(row.getChildAt(1)));
        assertEquals(R.drawable.telephone, imageOf(row.getChildAt(2)));
        // A second tap on the same contact closes its row, so no third window is left.
        assertNull(tap(sidebar, 0));

        // The options change after the service started, and Bob's row then shows only the call
        // button. The service is therefore expected to read them at tap time.
        prefs.setKeyIsSmsEnabled(false);
        prefs.setKeyIsWappEnabled(false);
        row = tap(sidebar, 1);
        assertEquals(1, row.getChildCount());
        assertEquals(R.drawable.telephone, imageOf(row.getChildAt(0)));

        // Closing the sidebar with a row open, then opening it again: the first tap opens the row.
        touch(views().get(0), MotionEvent.ACTION_OUTSIDE, 0);
        assertEquals(1, views().size());
        // The open row does not survive closing the sidebar: tapping Bob again opens a one-button
        // row instead of closing one.
        assertEquals(1, tap(swipe(), 1).getChildCount());
    }

    @Test
    public void callClosesTheSidebarAndDialsTheNumber() {
        startService();
        // Both options are off by default, so the only button, call, is at index 0.
        tap(swipe(), 0).getChildAt(0).performClick();

        assertEquals(1, views().size());
        assertEquals("Calling Ann", ShadowToast.getTextOfLatestToast());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Ann's number is dialed unchanged, both leading zeros included.
        assertEquals("tel:00987", call.getDataString());
    }

    @Test
    public void smsOpensTheMessagingAppOrSaysThereIsNone() {
        prefs.setKeyIsSmsEnabled(true);
        startService();
        // With only SMS on, the SMS button comes first, and Bob is entry 1.
        tap(swipe(), 1).getChildAt(0).performClick();

        assertEquals(1, views().size());
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0222", sms.getStringExtra("address"));

        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // service is expected to catch that and show a toast.
        shadowOf(app).checkActivities(true);
        tap(swipe(), 1).getChildAt(0).performClick();
        assertEquals("No SMS app installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppOpensAChatWithoutTheLeadingZeroOrSaysItIsMissing() {
        prefs.setKeyIsWappEnabled(true);
        startService();
        // With only the chat option on, its button is the first in Ann's row.
        tap(swipe(), 0).getChildAt(0).performClick();
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());
        // No activity is started while the package is not installed.
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package under that name is enough for the service's installed check to
        // pass.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        tap(swipe(), 0).getChildAt(0).performClick();
        assertEquals(1, views().size());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        // "00987" becomes "0987": only one leading zero is dropped.
        assertEquals("smsto:0987", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenEnabledAndNotRunning() {
        // The broadcast reaches receivers declared in the manifest. Idling the main looper runs
        // their onReceive.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is not enabled, so boot starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        prefs.setKeyIsEnabled(true);
        // Enabled, but the flag says the service is already running, so a second start is expected
        // not to happen.
        RunningPrefs.isServiceRuning = true;
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        RunningPrefs.isServiceRuning = false;
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
