/*
 * Waits in the background until each given Future is done or cancelled, then calls the listener's
 * onComplete. If this task is cancelled, onCancel is called instead. Exceptions thrown by the
 * listener are swallowed in both callbacks. With no futures it finishes at once.
 */
package ir.solnevo.app.rentalcar.util.async;

import android.app.Activity;
import android.util.Log;

import ir.solnevo.app.rentalcar.preferences.Settings;

import java.util.concurrent.Future;

public class AsyncCacheRemover extends TemplateAsyncTask<Future, Void, Void> {

    private TaskCompleteListener listener;

    public AsyncCacheRemover(Activity activity, TaskCompleteListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Future... objects) {
        if (Settings.isLogCatEnable())
            Log.i("AsyncCacheRemover", "task started.");

        EX:
        for (int i = 0; i < objects.length; i++) {
            Future future = objects[i];
            // Polls the future without pausing until it settles; an interrupt or a cancel of this
            // task leaves all remaining futures unchecked.
            while (true) {
                if (future.isCancelled() || future.isDone()) {
                    break;
                } else {
                    // Thread.interrupted() also clears the thread's interrupt flag.
                    if (Thread.interrupted() || isCancelled()) {
                        if (Settings.isLogCatEnable())
                            Log.i("AsyncCacheRemover", "task interrupted or cancelled.");
                        break EX;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        if (Settings.isLogCatEnable())
            Log.i("AsyncCacheRemover", "task canceled.");
        try {
            if (listener != null)
                listener.onCancel();
        } catch (Exception ex) {
        }
    }

    /**
     * AsyncTask skips this when the task was cancelled, so a listener gets onComplete or onCancel,
     * not both.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        if (Settings.isLogCatEnable())
            Log.i("AsyncCacheRemover", "task done.");
        try {
            if (listener != null)
                listener.onComplete();
        } catch (Exception ex) {
        }
    }
}
