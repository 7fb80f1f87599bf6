/*
 * Lets a caller set up a view of type T from an item.
 */
package ir.solnevo.app.rentalcar.manage;

import android.view.View;

public interface OnViewConfigure<T extends View, E> {
    void onViewConfigure(T view, E item);
}
