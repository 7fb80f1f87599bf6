/*
 * Shows SimpleNameItem rows, each a name and a delete icon, on top of AbstractShopCarAdapter. The
 * holder uses that base class's list, listeners, worker-mode check and position helper. View type
 * 0 gets ObjectItemViewHolder, and other types go to the base class. addItem keeps ids unique. Two
 * flags decide in each onBind whether a row tap is wired and whether the delete icon shows and is
 * wired.
 */
package ir.solnevo.app.rentalcar.util.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;
import ir.solnevo.app.rentalcar.util.OnEndOfList;

import java.util.List;

public class SimpleNameDeleteAdapter extends AbstractShopCarAdapter<SimpleNameItem> {

    /**
     * Both flags default to true and are read only in onBind, so a change shows once rows are
     * rebound.
     */
    private boolean deleteEnable = true;
    private boolean clickEnable = true;

    public SimpleNameDeleteAdapter(OnItemClicked<SimpleNameItem> onItemClicked, OnItemClicked<SimpleNameItem> onDeleteItem, int adapterMode, OnEndOfList onEndOfList) {
        super(onItemClicked, onItemClicked, onDeleteItem, adapterMode, onEndOfList);
    }

    public boolean isDeleteEnable() {
        return deleteEnable;
    }

    public void setDeleteEnable(boolean deleteEnable) {
        this.deleteEnable = deleteEnable;
    }

    public boolean isClickEnable() {
        return clickEnable;
    }

    public void setClickEnable(boolean clickEnable) {
        this.clickEnable = clickEnable;
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new ObjectItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_with_delete, parent, false));
        else return super.buildViewHolder(parent, viewType);
    }

    /**
     * Drops the item if any listed item has the same id; ids are unboxed, so a null id on either
     * side throws NullPointerException.
     */
    @Override
    public void addItem(SimpleNameItem item) {
        for (SimpleNameItem tmpItem : list) {
            if (tmpItem.getId().longValue() == item.getId().longValue()) {
                return;
            }
        }
        super.addItem(item);
    }

    /**
     * Linear search that returns the first match or null; the Long id is unboxed for ==, so a null
     * id throws.
     */
    public SimpleNameItem getItemById(long id) {
        for (SimpleNameItem item : list) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the adapter's own list field rather than a copy, so changes to it change what the
     * adapter holds.
     */
    public List<SimpleNameItem> getList() {
        return list;
    }

    protected class ObjectItemViewHolder extends AbstractShopCarAdapter<SimpleNameItem>.ItemViewHolder {

        protected TextView nameTextView;
        protected ImageView deleteImageBtn;

        public ObjectItemViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            deleteImageBtn = (ImageView) itemView.findViewById(R.id.deleteImageBtn);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // In worker mode the delete icon is disabled, but its visibility is still decided by
            // the delete flag below.
            if (isWorkerMode()) {
                deleteImageBtn.setEnabled(false);
            }
            SimpleNameItem item = list.get(position);
            if (item.getName() != null)
                nameTextView.setText(item.getName());
            else nameTextView.setText("");

            // The listener reads getCurrentPosition() when tapped, not the position passed to this
            // bind.
            if (isClickEnable())
                if (SimpleNameDeleteAdapter.this.onItemClicked != null)
                    itemView.setOnClickListener(v -> SimpleNameDeleteAdapter.this.onItemClicked.onItemClicked(item, getCurrentPosition()));

            if (isDeleteEnable()) {
                deleteImageBtn.setVisibility(View.VISIBLE);
                if (SimpleNameDeleteAdapter.this.onItemDeleteClicked != null)
                    deleteImageBtn.setOnClickListener(v -> SimpleNameDeleteAdapter.this.onItemDeleteClicked.onItemClicked(item, getCurrentPosition()));
            } else {
                deleteImageBtn.setVisibility(View.GONE);
            }
        }
    }
}
