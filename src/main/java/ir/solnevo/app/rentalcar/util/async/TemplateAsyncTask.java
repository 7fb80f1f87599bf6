/*
 * AsyncTask base that only keeps the Activity passed at construction in a protected field.
 */
package ir.solnevo.app.rentalcar.util.async;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class TemplateAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Activity activity;

    public TemplateAsyncTask(Activity activity) {
        this.activity = activity;
    }
}
