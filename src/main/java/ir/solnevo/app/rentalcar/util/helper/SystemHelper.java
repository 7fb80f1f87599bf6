package ir.solnevo.app.rentalcar.util.helper;

import android.app.Activity;
import android.os.Process;

public class SystemHelper {

    /**
     * Kills this app's process at once; on a device the call does not return.
     */
    public static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Finishes the activity together with every activity below it in the task, then kills the
     * process.
     */
    public static void closeApplication(Activity activity) {
        activity.finishAffinity();
        killCurrentProcess();
    }
}
