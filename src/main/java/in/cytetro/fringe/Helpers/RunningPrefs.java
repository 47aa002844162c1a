package in.cytetro.fringe.Helpers;

//Class to hold all the non-persisted stats
public class RunningPrefs {
    /**
     * Lives only in memory, so it is false again whenever the process starts anew.
     */
    public static boolean isServiceRuning = false;
}
