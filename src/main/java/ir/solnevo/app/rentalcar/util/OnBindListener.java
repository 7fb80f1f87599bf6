/*
 * Callback with no arguments and no result, invoked through onBind.
 */
package ir.solnevo.app.rentalcar.util;

public interface OnBindListener {
    void onBind();
}
