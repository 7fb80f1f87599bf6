/*
 * Callback through which a dialog receives an activity's result.
 */
package ir.solnevo.app.rentalcar.dialogs;

import android.content.Intent;

public interface DialogActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
