/*
 * Reports a list item's check change with its position and new state.
 */
package ir.solnevo.app.rentalcar.manage;

public interface OnCheckClicked<T> {
    void onCheckedChanged(T item, int position, boolean isChecked);
}
