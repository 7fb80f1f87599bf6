/*
 * Shows a list of AddressJDto entries in a RecyclerView, with a single placeholder row when the
 * list is empty. The view type comes from the list size and loadingFlag, not from the position. An
 * empty list gives one loading row while the flag is set and one empty-message row otherwise. A
 * non-empty list gives one item row per address. onCreateViewHolder maps each type to a layout and
 * holder, onBindViewHolder passes the position to that holder's onBind, and item rows report
 * clicks through the OnItemClicked listener given to the constructor.
 */
package ir.solnevo.app.rentalcar.manage;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class AddressAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final int VIEW_ITEM = 0;
    private final int VIEW_EMPTY = 1;
    private final int VIEW_LOADING = 2;

    private boolean loadingFlag = false;
    /**
     * The constructor stores the caller's list reference, and getAddresses returns that same list,
     * so changes made through either one show up in the rows.
     */
    private List<AddressJDto> addresses;
    private OnItemClicked<AddressJDto> listener;

    public AddressAdapter(List<AddressJDto> addresses,
                          OnItemClicked<AddressJDto> listener) {
        this.addresses = addresses;
        this.listener = listener;
    }

    public List<AddressJDto> getAddresses() {
        return addresses;
    }

    /**
     * Matters only while the list is empty, because with addresses present getItemViewType ignores
     * the flag.
     */
    public void setLoadingFlag() {
        loadingFlag = true;
    }

    public void clearLoadingFlag() {
        loadingFlag = false;
    }

    public boolean isLoading() {
        return loadingFlag;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_EMPTY:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.address_empty, parent, false));
            case VIEW_LOADING:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_circle_general, parent, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.address_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, size 0 with the flag false gives VIEW_EMPTY, size 0 with the flag true
        // gives VIEW_LOADING, and size 3 gives VIEW_ITEM for every position whatever the flag.
        if (addresses.size() == 0 && !loadingFlag) {
            return VIEW_EMPTY;
        } else if (addresses.size() == 0 && loadingFlag) {
            return VIEW_LOADING;
        }
        return VIEW_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the empty or loading placeholder has a position,
        // and otherwise one row per address.
        return addresses.size() > 0 ? addresses.size() : 1;
    }


    /**
     * Created only for VIEW_ITEM, which occurs only when the list is non-empty, so
     * addresses.get(position) has an entry to read.
     */
    private class ItemViewHolder extends BaseViewHolder {

        TextView rowCounterTextView;
        TextView cityNameTextView;
        TextView addressTextView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            rowCounterTextView = itemView.findViewById(R.id.rowCounter);
            cityNameTextView = itemView.findViewById(R.id.cityName);
            addressTextView = itemView.findViewById(R.id.address);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            AddressJDto dto = addresses.get(position);

            // Shows a 1-based counter, so position 0 displays 1, formatted with the default locale
            // so the digits follow the device locale.
            rowCounterTextView.setText(String.format(Locale.getDefault()
                    , "%d", position + 1));
            cityNameTextView.setText(dto.getCity().getCity());
            addressTextView.setText(dto.getAddress());

            // Replaced on every bind so a recycled row reports its current address; the dto is
            // captured now, but the position comes from getCurrentPosition at click time.
            itemView.setOnClickListener(view ->
                    listener.onItemClicked(dto, getCurrentPosition()));
        }

        @Override
        protected void clear() {

        }
    }

    private class EmptyViewHolder extends BaseViewHolder {

        TextView emptyTextView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            emptyTextView = itemView.findViewById(R.id.emptyTextView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Resources resources = itemView.getResources();
            emptyTextView.setText(resources.getString(R.string.msg_warn_address_add));
        }

        @Override
        protected void clear() {

        }
    }

    /**
     * Shows only the loading layout and binds no data of its own.
     */
    private class LoadingViewHolder extends BaseViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected void clear() {
        }
    }
}
