/*
 * Shows CallContactJDto phone numbers in a RecyclerView, using the same three-way layout choice as
 * the address list. getItemViewType reads only the list size and loadingFlag. An empty list
 * becomes one row, which is a spinner while loading and a no-numbers message otherwise. A
 * non-empty list becomes one numbered row per contact. Each item row sends its contact and current
 * position to the OnItemClicked listener passed to the constructor.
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
import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class CallNumberAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final int VIEW_ITEM = 0;
    private final int VIEW_EMPTY = 1;
    private final int VIEW_LOADING = 2;

    private boolean loadingFlag = false;
    /**
     * getCallNumbers returns this same list reference, so callers can change the shown data
     * through it.
     */
    List<CallContactJDto> callNumbers;
    OnItemClicked<CallContactJDto> listener;

    public CallNumberAdapter(List<CallContactJDto> callNumbers,
                             OnItemClicked<CallContactJDto> listener) {
        this.callNumbers = callNumbers;
        this.listener = listener;
    }

    public List<CallContactJDto> getCallNumbers() {
        return callNumbers;
    }

    /**
     * Has an effect only while the list is empty, where it switches the single row from the empty
     * message to the loading layout.
     */
    public void setLoadingFlag() {
        loadingFlag = true;
    }

    public void clearLoadingFlag() {
        loadingFlag = false;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {

            case VIEW_EMPTY:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.call_number_empty, parent, false));
            case VIEW_LOADING:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_circle_general, parent, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.call_number_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, size 0 with the flag set gives VIEW_LOADING, size 0 with the flag clear
        // gives VIEW_EMPTY, and any non-empty size gives VIEW_ITEM for every position.
        if (callNumbers.size() == 0 && !loadingFlag) {
            return VIEW_EMPTY;
        } else if (callNumbers.size() == 0 && loadingFlag) {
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
        // Keeps one row when there are no numbers so the placeholder row can be shown.
        return callNumbers.size() > 0 ? callNumbers.size() : 1;
    }


    private class ItemViewHolder extends BaseViewHolder {

        TextView rowCounterTextView;
        TextView callNumberTextView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            rowCounterTextView = itemView.findViewById(R.id.rowCounter);
            callNumberTextView = itemView.findViewById(R.id.callNumber);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // Safe to index because this holder type is created only when the list has entries.
            CallContactJDto dto = callNumbers.get(position);

            // Position 0 shows as 1, formatted with the default locale.
            rowCounterTextView.setText(String.format(Locale.getDefault()
                    , "%d", position + 1));
            // %s turns the value into text, so a null number is shown as the word null.
            callNumberTextView.setText(String.format(Locale.getDefault()
                    , "%s", dto.getNumber()));

            // Set again on each bind so a recycled row never reports a contact from an earlier
            // binding.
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
            emptyTextView.setText(resources.getString(R.string.no_call_number));
        }

        @Override
        protected void clear() {

        }
    }

    /**
     * Holds only the inflated spinner layout and fills in nothing.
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
