/*
 * Clears Glide's in-memory cache in onPreExecute, which AsyncTask runs on the main thread as
 * Glide's clearMemory requires. The background step only logs, so completion follows right after.
 */
package ir.solnevo.app.rentalcar.util.async;

import android.app.Activity;
import android.util.Log;

import com.bumptech.glide.Glide;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.preferences.Settings;

public class AsyncGlideCacheRemover extends TemplateAsyncTask<Void, Void, Void> {

    public AsyncGlideCacheRemover(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        if (Settings.isLogCatEnable())
            Log.i("Glide AsyncCacheRemover", "clear memory before start.");
        try {
            // A failure here is printed and the task still runs.
            Glide.get(ConfigApplication.getAppContext()).clearMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... objects) {
        if (Settings.isLogCatEnable())
            Log.i("Glide AsyncCacheRemover", "task started.");

        return null;
    }
}
