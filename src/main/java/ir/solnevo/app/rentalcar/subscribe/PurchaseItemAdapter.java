/*
 * Binds the list given to the constructor to rows of one layout; onBindViewHolder hands each
 * position to its holder, which reads that same list. Adapter and caller therefore share one list,
 * and the row count follows it only once the caller sends a notify.
 */
package ir.solnevo.app.rentalcar.subscribe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.dto.PurchaseItemDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;

import java.util.List;

/**
 * Market packages of the rental subscription: one row per item with its title, description and
 * the price the market reports. The caller fills the list through getList() and notifies.
 */
public class PurchaseItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Stored as given, not copied; a null list fails at the first getItemCount.
     */
    private final List<PurchaseItemDto> list;
    private final OnItemClicked<PurchaseItemDto> onItemClicked;

    public PurchaseItemAdapter(List<PurchaseItemDto> list, OnItemClicked<PurchaseItemDto> onItemClicked) {
        this.list = list;
        this.onItemClicked = onItemClicked;
    }

    /**
     * Returns the live list. Changes made through it send no notify.
     */
    public List<PurchaseItemDto> getList() {
        return list;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single row layout, so viewType is not read.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class ItemViewHolder extends BaseViewHolder {

        TextView title;
        TextView description;
        TextView price;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.titleTextView);
            description = itemView.findViewById(R.id.descriptionTextView);
            price = itemView.findViewById(R.id.priceTextView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // position must be below the list size, which holds only when the caller notified
            // after its last change.
            final PurchaseItemDto item = list.get(position);

            title.setText(item.getTitle());
            // The market price is shown as the item carries it, with no formatting here.
            price.setText(item.getMarketPrice());
            // An empty description takes no space.
            if (item.getDescription() == null || item.getDescription().isEmpty()) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(item.getDescription());
                description.setVisibility(View.VISIBLE);
            }

            // The lambda captures the item of this bind; a rebind replaces it, while
            // getCurrentPosition is read only on click.
            if (onItemClicked != null) {
                itemView.setOnClickListener(v -> onItemClicked.onItemClicked(item, getCurrentPosition()));
            }
        }

        /**
         * Nothing to release: onBind sets every view of the row.
         */
        @Override
        protected void clear() {
        }
    }
}
