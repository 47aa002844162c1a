package in.cytetro.fringe.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.cytetro.fringe.AppService;

//This is what is started when the device boots.
//Starts the service if it is enabled and not already running.
public class BootcastReciever extends BroadcastReceiver {
    /**
     * Starts the service only when the user has enabled it; the RunningPrefs flag resets to false
     * in a new process, so after a boot it does not block the start.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsManager prefsManager = new PrefsManager(context);
        if(prefsManager.isEnabled() && !RunningPrefs.isServiceRuning) {
            Intent i = new Intent(context, AppService.class);
            context.startService(i);
        }
    }
}
