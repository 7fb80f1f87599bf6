package ir.solnevo.app.rentalcar.util;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CacheHelper {

    /**
     * Deletes the directory with everything under it on the calling thread. A plain file is
     * deleted too; a missing path is ignored.
     */
    public static void syncDeleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                syncDeleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Empties the directory on a new background thread and returns at once. The directory itself
     * is kept, because cache persisters create their folder only once. The Future is done when
     * every entry under it has been deleted.
     */
    public static Future<?> ascynClear(File dir) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    syncDeleteDir(child);
                }
            }
        }, null);
        new Thread(task, "cache-clear").start();
        return task;
    }
}
