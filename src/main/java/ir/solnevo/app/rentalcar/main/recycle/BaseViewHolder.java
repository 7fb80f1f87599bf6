/*
 * Records the bound position and calls the subclass's clear() at the start of every bind, so a
 * recycled view drops the previous row's content.
 */
package ir.solnevo.app.rentalcar.main.recycle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int mCurrentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(int position) {
        mCurrentPosition = position;
        clear();
    }


    protected abstract void clear();

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

}
