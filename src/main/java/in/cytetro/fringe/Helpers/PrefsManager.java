/*
 * Wraps the private SharedPreferences file "FringePrefs" with typed getters and setters for three
 * on/off flags and a sensitivity value. Setters write through a single editor created in the
 * constructor and commit after each put. Getters fall back to defaults when a key was never
 * written: false for the flags and 1 for sensitivity.
 */
package in.cytetro.fringe.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

//Helper to save SharedPrefs. Any changes to the SharedPrefs should be done here
public class PrefsManager {

    private static String TAG = PrefsManager.class.getSimpleName();

    //Shared Pref Variables
    SharedPreferences pref;
    /**
     * One editor serves every setter. Each put is followed by its own commit, so one setter's
     * value never waits for another call.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "FringePrefs";
    private static final String KEY_IS_ENABLED = "isEnabled";
    private static final String KEY_IS_WAPP_ENABLED = "isWAPPEnabled";
    private static final String KEY_IS_SMS_ENABLED = "isSMSEnabled";
    private static final String KEY_SENSITIVITY = "Sensitivity";


    public PrefsManager(Context context) {
        this._context = context;
        pref= _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor= pref.edit();
    }

    public void setKeyIsEnabled(boolean isEnabled) {
        editor.putBoolean(KEY_IS_ENABLED, isEnabled);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    public boolean isEnabled() {
        return pref.getBoolean(KEY_IS_ENABLED, false);
    }

    public void setKeyIsWappEnabled(boolean isWappEnabled) {
        editor.putBoolean(KEY_IS_WAPP_ENABLED, isWappEnabled);
        editor.commit();
    }

    public boolean isWappEnabled() {
        return pref.getBoolean(KEY_IS_WAPP_ENABLED, false);
    }

    public void setKeyIsSmsEnabled(boolean isSmsEnabled) {
        editor.putBoolean(KEY_IS_SMS_ENABLED, isSmsEnabled);
        editor.commit();
    }

    public boolean isSmsEnabled() {
        return pref.getBoolean(KEY_IS_SMS_ENABLED, false);
    }

    public void setSensitivity(int sensitivity) {
        editor.putInt(KEY_SENSITIVITY, sensitivity);
        editor.commit();
    }

    public int getSensitivity() {
        // An unset sensitivity reads as 1, not 0.
        return pref.getInt(KEY_SENSITIVITY, 1);
    }
}
