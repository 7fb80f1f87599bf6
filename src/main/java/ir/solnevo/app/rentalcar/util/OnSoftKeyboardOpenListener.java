/*
 * Callback that receives a view and a flag, true meaning open.
 */
package ir.solnevo.app.rentalcar.util;

import android.view.View;

public interface OnSoftKeyboardOpenListener {
    void onSoftKeyboardOpen(View v, boolean isOpen);
}
