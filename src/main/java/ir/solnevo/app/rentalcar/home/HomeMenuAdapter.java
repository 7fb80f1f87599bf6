/*
 * Shows the home menu items in a RecyclerView, one card per HomeItem. Each bind hides the card's
 * body and lets the item update itself through its onBind. It then copies the icon, background,
 * title and description into the views, so items can change these values on each bind. A tap goes
 * first to the item's own onClick and then to the listener given to the constructor, and only
 * while the item reports itself clickable.
 */
package ir.solnevo.app.rentalcar.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;

import java.util.Iterator;
import java.util.List;

public class HomeMenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The caller's list is kept by reference, so changes made here or by the caller affect what is
     * shown. Neither add nor the one-argument delete notifies the adapter.
     */
    private List<HomeItem> items;
    private final OnItemClicked<HomeItem> clickListener;

    public HomeMenuAdapter(List<HomeItem> items, OnItemClicked<HomeItem> homeItemOnItemClicked) {
        this.items = items;
        this.clickListener = homeItemOnItemClicked;
    }

    public List<HomeItem> getItems() {
        return items;
    }

    public void add(HomeItem item) {
        // Duplicates are judged by HomeItem.equals.
        if (!this.items.contains(item))
            this.items.add(item);
    }

    public void delete(String typename) {
        delete(typename, false);
    }

    public void delete(String typename, boolean notifyDataSetChanged) {
        Iterator<HomeItem> iterator = items.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            HomeItem item = iterator.next();
            // Type names match ignoring case here, unlike HomeItem.equals, and every matching item
            // is removed, not just the first.
            if (item.getTypeName().equalsIgnoreCase(typename)) {
                iterator.remove();
                removed = true;
            }
        }
        if (notifyDataSetChanged && removed)
            notifyDataSetChanged();
    }

    @Nullable
    public HomeItem findByTypename(String typename) {
        for (HomeItem item : this.items) {
            // Returns the first match ignoring case, or null when none matches.
            if (item.getTypeName().equalsIgnoreCase(typename))
                return item;
        }
        return null;
    }

    public int getPosition(HomeItem item) {
        return this.items.indexOf(item);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_selection_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ItemViewHolder extends BaseViewHolder {
        private CardView cardView;
        private ImageView icon;
        private TextView title;
        private LinearLayout body;
        private TextView description;

        public ItemViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            icon = itemView.findViewById(R.id.iconImage);
            title = itemView.findViewById(R.id.titleTextView);
            description = itemView.findViewById(R.id.descriptionTextView);
            body = itemView.findViewById(R.id.body);
        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);
            // The body is hidden before item.onBind so that items showing no notice leave a
            // recycled body hidden. item.onBind must run before the texts are set because it may
            // change the title and description.
            body.setVisibility(View.GONE);
            final HomeItem item = items.get(position);
            item.onBind(itemView, body);
            icon.setImageDrawable(item.getIcon());
            icon.setBackground(item.getIconBackground());
            title.setText(item.getTitle());
            description.setText(item.getDescription());

            // isClickable is checked again at tap time, and the item's onClick runs before the
            // outer listener.
            cardView.setOnClickListener(v -> {
                if (item.isClickable()) {
                    item.onClick(itemView, body);
                    clickListener.onItemClicked(item, getCurrentPosition());
                }
            });

            // Set after the item's onBind so it reflects the state computed in this bind.
            cardView.setEnabled(item.isClickable());
        }

        @Override
        protected void clear() {

        }
    }


}
