/*
 * Counts down once per second on a background thread and writes each value into the given TextView
 * through onProgressUpdate on the UI thread. It then tells the listener that it completed or was
 * cancelled.
 */
package ir.solnevo.app.rentalcar.util.async;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

public class CountDownTimerTask extends TemplateAsyncTask<Integer, Integer, Void> {

    private TaskCompleteListener listener;
    private TextView textView;
    public CountDownTimerTask(Activity activity, TaskCompleteListener listener, TextView textView) {
        super(activity);
        this.listener = listener;
        this.textView = textView;
    }

    @Override
    protected Void doInBackground(Integer... objects) {
        Log.d("CountDownTimerTask", "task started.");
        // Only the first parameter is read; execute needs at least one, or this throws.
        int counter =objects[0];;

        // A start of 3 publishes 3, 2, 1, 0 about a second apart and stops once the decrement
        // reaches -1; a start of 0 or below publishes once.
        do {
            publishProgress(counter);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // cancel(true) interrupts the sleep, which ends the loop at once.
                return null;
            }

            if (Thread.interrupted() || isCancelled())
                break;

        } while (--counter >= 0);

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... objects) {
        if(textView!=null) {
            try {
                textView.setText(String.format(Locale.getDefault(), "%d", objects[0]));
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        Log.d("CountDownTimerTask", "task canceled.");
        try {
            if (listener != null)
                listener.onCancel();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d("CountDownTimerTask", "task done.");
        try {
            if (listener != null)
                listener.onComplete();
        } catch (Exception ex) {
        }
    }
}
