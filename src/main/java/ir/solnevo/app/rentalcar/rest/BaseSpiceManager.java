/*
 * Extends RoboSpice's SpiceManager so that cache eviction works directly on the files under the
 * app cache directory. Each removal method scans every cache-dir entry whose name starts with
 * "robospice" and matches its children by the result class's simple name. The keyed variant also
 * matches the cache key, either inside a file name or as a sub-path with the URL scheme removed.
 * The overriding methods fall back to the library's own removal only when they matched nothing,
 * and otherwise wrap their outcome in the project's CompletableFuture. run catches exceptions from
 * the base loop and prints them instead of letting them propagate.
 */
package ir.solnevo.app.rentalcar.rest;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.CacheHelper;
import ir.solnevo.app.rentalcar.util.async.CompletableFuture;

import java.io.File;
import java.util.concurrent.Future;

public class BaseSpiceManager extends SpiceManager {
    /**
     * Prefix tested against the names of cache-dir entries; every entry starting with it is
     * scanned.
     */
    public static final String spiceCacheDirName = "robospice";
    /**
     * Static field read once at class load, so later changes to the logcat setting do not reach
     * this manager.
     */
    private static boolean isLogEnable = Settings.isLogCatEnable();

    public BaseSpiceManager(Class<? extends SpiceService> SpiceServiceClazz) {
        super(SpiceServiceClazz);
    }

    @Override
    public <T> Future<?> removeDataFromCache(Class<T> clazz, Object cacheKey) {
        File cacheDir = ConfigApplication.getAppContext().getCacheDir();
        // File.listFiles returns null when the directory cannot be listed, hence the null check
        // that follows.
        File[] spiceDirs = cacheDir.listFiles((file, s) -> s.startsWith(spiceCacheDirName));
        if (spiceDirs!=null) {
            for (File spiceDir : spiceDirs) {
                for (File file : spiceDir.listFiles()) {
                    if (file.getName().contains(clazz.getSimpleName())) {
                        if (file.isFile()) {
                            // Only the first file whose name contains both the class name and the
                            // key is deleted, and the method returns right away with that delete's
                            // result.
                            if (file.getName().contains(cacheKey.toString())) {
                                boolean success = file.delete();
                                if (isLogEnable) Log.i("spice-cache", String.format("delete file: %s, success:%s", file.getName(), success));
                                return new CompletableFuture<>(success);
                            }
                        } else if (file.isDirectory()) {
                            String cacheKeyText = cacheKey.toString().replaceFirst("http[s]?://", "");
                            File directory = new File(file, cacheKeyText);
                            if (directory.exists()) {
                                if (directory.isDirectory()) {
                                    // Only plain files directly inside are removed; subdirectories
                                    // and the directory itself remain, and true is returned
                                    // whatever the single delete results were.
                                    for (File deleteFile : directory.listFiles()) {
                                        if (deleteFile.isFile()) {
                                            boolean success = deleteFile.delete();
                                            if (isLogEnable) Log.i("spice-cache", String.format("delete file: %s, success:%s", deleteFile.getName(), success));
                                        }
                                    }
                                    return new CompletableFuture<>(true);
                                } else if (directory.isFile()) {
                                    boolean success = directory.delete();
                                    if (isLogEnable) Log.i("spice-cache", String.format("delete file: %s, success:%s", directory.getName(), success));
                                    return new CompletableFuture<>(success);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when nothing matched, including when the cache directory could not be listed.
        return super.removeDataFromCache(clazz, cacheKey);
    }

    @Override
    public <T> Future<?> removeDataFromCache(Class<T> clazz) {
        File cacheDir = ConfigApplication.getAppContext().getCacheDir();
        File[] spiceDirs = cacheDir.listFiles((file, s) -> s.startsWith(spiceCacheDirName));
        // Set on any name match even if a delete fails, so the library fallback runs only when
        // nothing matched at all.
        boolean deleteSuccess = false;
        if (spiceDirs!=null) {
            for (File spiceDir : spiceDirs) {
                for (File file : spiceDir.listFiles()) {
                    if (file.getName().contains(clazz.getSimpleName())) {
                        if (file.isDirectory()) {
                            CacheHelper.syncDeleteDir(file);
                            if (isLogEnable) Log.i("spice-cache", String.format("delete dir: %s", file.getName()));
                        } else if (file.isFile()) {
                            boolean success = file.delete();
                            if (isLogEnable) Log.i("spice-cache", String.format("delete file: %s, success:%s", file.getName(), success));
                        }
                        deleteSuccess = true;
                    }
                }
            }
        }
        if (deleteSuccess)
            return new CompletableFuture<>(true);
        return super.removeDataFromCache(clazz);
    }

    /**
     * Performs the same scan and deletion as the class-wide removeDataFromCache on the calling
     * thread, with no Future and no library fallback.
     */
    public <T> void syncRemoveDataFromCache(Class<T> clazz) {
        File cacheDir = ConfigApplication.getAppContext().getCacheDir();
        File[] spiceDirs = cacheDir.listFiles((file, s) -> s.startsWith(spiceCacheDirName));
        if (spiceDirs!=null) {
            for (File spiceDir : spiceDirs) {
                for (File file : spiceDir.listFiles()) {
                    if (file.getName().contains(clazz.getSimpleName())) {
                        if (file.isDirectory()) {
                            CacheHelper.syncDeleteDir(file);
                            if (isLogEnable) Log.i("spice-cache", String.format("delete dir: %s", file.getName()));
                        } else if (file.isFile()) {
                            boolean success = file.delete();
                            if (isLogEnable) Log.i("spice-cache", String.format("delete file: %s, success:%s", file.getName(), success));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Work around Spice library Exception
        try {
            // Any Exception from the base loop is printed and swallowed, so this run call ends
            // normally instead of throwing on its thread.
            super.run();
        } catch (Exception e) {
            // Ignore
            e.printStackTrace();
        }
    }

}
