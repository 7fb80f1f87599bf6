/*
 * Lists a user's CarJDto vehicles in a RecyclerView, using the same empty, loading and item view
 * types as the other manage adapters, chosen only from the list size and loadingFlag. Each item
 * row loads a thumbnail with Glide, shows the active state through a checkbox and label, and shows
 * the publish state and its cause, model, year and category. Two callbacks from the constructor
 * carry user actions out: OnItemClicked for a tap on the row and OnCheckClicked for a toggle of
 * the active checkbox. Both receive the bound vehicle and the holder's current position.
 */
package ir.solnevo.app.rentalcar.manage;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.ImageDimension;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;

import java.util.List;
import java.util.Locale;

public class VehicleAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final int VIEW_ITEM = 0;
    private final int VIEW_EMPTY = 1;
    private final int VIEW_LOADING = 2;

    private boolean loadingFlag = false;
    List<CarJDto> vehicles;
    OnItemClicked<CarJDto> listener;
    /**
     * May be null; the checkbox listener checks it before calling, so passing null only turns off
     * toggle reports.
     */
    OnCheckClicked<CarJDto> checkClickedListener;

    public VehicleAdapter(List<CarJDto> vehicles,
                          OnItemClicked<CarJDto> listener,
                          OnCheckClicked<CarJDto> checkClickedListener) {
        this.vehicles = vehicles;
        this.listener = listener;
        this.checkClickedListener = checkClickedListener;
    }

    public List<CarJDto> getVehicles() {
        return vehicles;
    }

    /**
     * Reads straight from the list, so it is meaningful only while vehicles exist, because the
     * single empty or loading row at position 0 has no entry behind it.
     */
    public CarJDto getItemInPosition(int position) {
        return vehicles.get(position);
    }

    /**
     * Only changes what getItemViewType returns while the list is empty.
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
                        .inflate(R.layout.vehilce_empty, parent, false));
            case VIEW_LOADING:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_circle_general, parent, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vehicle_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, size 0 with the flag clear gives VIEW_EMPTY, size 0 with the flag set gives
        // VIEW_LOADING, and size 5 gives VIEW_ITEM for all five positions.
        if (vehicles.size() == 0 && !loadingFlag) {
            return VIEW_EMPTY;
        } else if (vehicles.size() == 0 && loadingFlag) {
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
        // An empty list still reports one row, which holds the empty or loading placeholder.
        return vehicles.size() > 0 ? vehicles.size() : 1;
    }

    /**
     * Created only for VIEW_ITEM, so vehicles.get(position) in onBind always has an entry.
     */
    private class ItemViewHolder extends BaseViewHolder {
        TextView vehicleActiveStateTextView;
        CheckBox vehicleActiveCheckbox;
        TextView vehiclePublishStateTextView;
        TextView vehiclePublishStateCauseTextView;
        ImageView vehicleImageView;
        TextView vehicleModelTextView;
        TextView vehicleBornDateTextView;
        TextView vehicleCategoryTextView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            vehicleActiveStateTextView = itemView.findViewById(R.id.activeStateTextView);
            vehicleActiveCheckbox = itemView.findViewById(R.id.activeCheckbox);
            vehiclePublishStateTextView = itemView.findViewById(R.id.stateTextView);
            vehiclePublishStateCauseTextView = itemView.findViewById(R.id.causeTextView);
            vehicleImageView = itemView.findViewById(R.id.vehicleImage);
            vehicleModelTextView = itemView.findViewById(R.id.vehicleModel);
            vehicleBornDateTextView = itemView.findViewById(R.id.vehicleBornDate);
            vehicleCategoryTextView = itemView.findViewById(R.id.vehicleCategory);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            CarJDto dto = vehicles.get(position);

            // Cancels any Glide request still tied to this recycled ImageView so a late image for
            // the previous vehicle cannot land here, then shows the placeholder until the new load
            // finishes.
            Glide.with(itemView.getContext()).clear(vehicleImageView);
            vehicleImageView.setImageDrawable(DrawableHelper.getDrawable(
                    R.drawable.ic_image_empty_512dp));
            // Only the first image is used, at SMALL size; a vehicle with no images keeps the
            // placeholder.
            if (dto.getImages().size() > 0) {
                String s = dto.getImages().get(0).getUri(ImageDimension.SMALL);

                Glide.with(itemView.getContext())
                        .load(GlidUrlHelper.build(s))
                        .into(vehicleImageView);
            }

            // drop the listener of a recycled holder so binding does not report a change for the previous vehicle
            vehicleActiveCheckbox.setOnCheckedChangeListener(null);
            if (dto.getDeactivate() != null) {
                vehicleActiveStateTextView.setText(dto.getDeactivate()
                        ? R.string.deactivate : R.string.active);
                // The checkbox shows the inverse of deactivate, so deactivate true gives an
                // unchecked box labelled deactivate and false gives a checked box labelled active.
                // This setChecked runs before the listener is attached, so it does not fire a
                // change.
                vehicleActiveCheckbox.setChecked(!dto.getDeactivate());

                // b is the new checked state, meaning true asks for the vehicle to be active.
                vehicleActiveCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (checkClickedListener != null)
                        checkClickedListener.onCheckedChanged(dto, getCurrentPosition(), b);
                });
            } else {
                // With no deactivate value the label is blank and the box is unchecked, and no
                // listener is attached, so toggling this row reports nothing.
                vehicleActiveStateTextView.setText("");
                vehicleActiveCheckbox.setChecked(false);
            }
            if (dto.getPublishState() != null) {
                vehiclePublishStateTextView.setText(dto.getPublishState().getStateFa());
                String cause = dto.getPublishState().getCause();
                // A missing cause is shown as an empty string, which also clears text left by a
                // recycled row.
                cause = cause == null ? "" : cause;
                vehiclePublishStateCauseTextView.setText(cause);
            } else {
                // Clears both publish texts so a recycled row does not keep the previous vehicle's
                // state.
                vehiclePublishStateTextView.setText("");
                vehiclePublishStateCauseTextView.setText("");
            }
            vehicleModelTextView.setText(dto.getCarType().getModel());
            // The year is formatted with the default locale, so for example 1398 is shown in the
            // device's digits.
            vehicleBornDateTextView.setText(String.format(Locale.getDefault()
                    , "%d", dto.getBornYear()));
            vehicleCategoryTextView.setText(dto.getCarType().getCategory());

            // Replaced on every bind, passing the vehicle captured now and the position read at
            // click time.
            itemView.setOnClickListener(view ->
                    listener.onItemClicked(dto, getCurrentPosition()));
        }

        @Override
        protected void clear() {

        }
    }

    /**
     * Shown only when the list is empty and loadingFlag is clear.
     */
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
            emptyTextView.setText(resources.getString(R.string.no_vehicles));
        }

        @Override
        protected void clear() {

        }
    }

    /**
     * Displays the loading layout only, with no data bound.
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
