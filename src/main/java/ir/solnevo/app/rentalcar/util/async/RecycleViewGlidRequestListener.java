/*
 * Glide request listener base that keeps the view holder and position given at creation for
 * subclasses' load callbacks.
 */
package ir.solnevo.app.rentalcar.util.async;

import com.bumptech.glide.request.RequestListener;

import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;

public abstract class RecycleViewGlidRequestListener <R> implements RequestListener<R> {

    protected final BaseViewHolder viewHolder;
    protected final int position;

    public RecycleViewGlidRequestListener(BaseViewHolder itemViewHolder, int position) {
        this.viewHolder =itemViewHolder;
        this.position = position;
    }


}
