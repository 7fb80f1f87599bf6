/*
 * Single-method callback that receives a new value typed only as Object.
 */
package ir.solnevo.app.rentalcar.util.adapter;

public interface OnChangedValueListener {

    public void onChangedValue(Object newValue);
}
