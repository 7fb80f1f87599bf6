/*
 * Callback receiving a changed value, untyped, together with its index.
 */
package ir.solnevo.app.rentalcar.util.dialog;

public interface OnChangedValueListener {
    void onChangedValue(Object value, int index);
}
