/*
 * Callback through which an adapter asks its owner to load content for one item.
 */
package ir.solnevo.app.rentalcar.vedit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnLoadItem<T> {
    void onLoadItem(T item, int position, View holderView, RecyclerView.Adapter adapter);
}
