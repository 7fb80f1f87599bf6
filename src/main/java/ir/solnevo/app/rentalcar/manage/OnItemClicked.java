/*
 * Reports a click on a list item along with its position.
 */
package ir.solnevo.app.rentalcar.manage;

public interface OnItemClicked<T> {
    void onItemClicked(T item, int position);
}
