/*
 * Shows cars in an admin list by extending CarAdapter with an admin row layout that adds
 * publish-state text, rating figures and a change-status button. onCreateViewHolder builds an
 * ItemViewHolder for view type 1 and hands every other type to the parent adapter. Both the row
 * tap and the button read the holder's adapter position at click time and look the car up in
 * mCarList, the list shared with the parent. The row tap goes to the parent's CarItemListener, and
 * the button goes to the OnItemClicked callback given to the constructor.
 */
package ir.solnevo.app.rentalcar.admin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PublishStateJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.main.recycle.CarAdapter;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.List;

public class AdminCarAdapter extends CarAdapter {


    /**
     * Callback for the change-status button; it may be null, in which case button taps do nothing.
     */
    OnItemClicked<CarDto> changeStatusClicked;

    public AdminCarAdapter(List<CarDto> carList, Context context, OnItemClicked<CarDto> changeStatusClicked) {
        super(carList, context);
        this.changeStatusClicked = changeStatusClicked;
    }

    /**
     * Replaces the car at index by removing it and inserting carDto at the same slot, so the list
     * length stays the same; an index outside the list throws inside the try, and the exception is
     * only printed and the list is left as it was.
     */
    public void updateItem(CarDto carDto, int index) {
        try {
            mCarList.remove(index);
            mCarList.add(index, carDto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only view type 1 gets the admin layout, wired to the parent's mCarItemListener; any other
     * type falls through to CarAdapter's own holders.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.car_list_item_admin, parent, false), mCarItemListener);
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Row holder for the admin layout; it listens for taps on the whole row itself and routes them
     * to carItemListener.
     */
    protected class ItemViewHolder extends NormalViewHolder implements View.OnClickListener {

        CarAdapter.CarItemListener carItemListener;
        TextView modelTextView;
        TextView titleTextView, publishStateTextView, publishStateCauseTextView;
        TextView positiveRateTextView, negativeRateTextView;
        Button changeStatusBtn;

        ItemViewHolder(View view, CarAdapter.CarItemListener carItemListener) {
            super(view);
            this.carItemListener = carItemListener;
            modelTextView = view.findViewById(R.id.model_name);
            titleTextView = view.findViewById(R.id.title);
            publishStateTextView = view.findViewById(R.id.publish_state);
            publishStateCauseTextView = view.findViewById(R.id.publish_state_cause);
            positiveRateTextView = view.findViewById(R.id.positive_rate);
            negativeRateTextView = view.findViewById(R.id.negative_rate);
            changeStatusBtn = view.findViewById(R.id.changeStatusBtn);
        }

        /**
         * Puts the row back to placeholder text: empty strings, or the no_title and no_cause
         * resources.
         */
        @Override
        protected void clear() {
            modelTextView.setText("");
            titleTextView.setText(R.string.no_title);
            publishStateTextView.setText("");
            publishStateCauseTextView.setText(R.string.no_cause);
            positiveRateTextView.setText("");
            negativeRateTextView.setText("");
        }

        /**
         * Each field below is written only when its value is present, so a missing model name,
         * title, state, cause or rate leaves whatever the view already shows, such as the
         * placeholders from clear().
         */
        @Override
        public void onBind(int position) {
            super.onBind(position);
            CarDto carDto = mCarList.get(position);
            if (carDto.getModelName() != null)
                modelTextView.setText(carDto.getModelName());

            // A title that is null or empty both keep the current title text.
            if (carDto.getTitle() != null && !carDto.getTitle().isEmpty())
                titleTextView.setText(carDto.getTitle());

            // The publish state sits on the CarDto returned by getCarDto(); the cause is shown
            // only when there is a state and it has a cause.
            PublishStateJDto publishState = carDto.getCarDto().getPublishState();
            if (publishState != null) {
                publishStateTextView.setText(publishState.getStateFa());
                if (publishState.getCause() != null) {
                    publishStateCauseTextView.setText(publishState.getCause());
                }
            }

            // Both rates are formatted by NumberHelper.numberReadBeautify with the
            // unit_money_divider string as its second argument.
            if (carDto.getPositiveRate() != null) {
                positiveRateTextView.setText(
                        NumberHelper.numberReadBeautify(carDto.getPositiveRate(),
                                context.getString(R.string.unit_money_divider))
                );
            }
            if (carDto.getNegativeRate() != null) {
                negativeRateTextView.setText(
                        NumberHelper.numberReadBeautify(carDto.getNegativeRate(),
                                context.getString(R.string.unit_money_divider))
                );
            }

            itemView.setOnClickListener(this);
            // The listener is set again on every bind; it reads getAdapterPosition() at click
            // time, not the bound position, so a moved row reports its current slot, and a click
            // while the row has no position (NO_POSITION) is ignored.
            changeStatusBtn.setOnClickListener(view -> {
                if (changeStatusClicked != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    changeStatusClicked.onItemClicked(mCarList.get(getAdapterPosition()), getAdapterPosition());
            });
        }

        /**
         * Without a listener the tap is only logged; otherwise the listener gets the current
         * adapter position and that car's id.
         */
        @Override
        public void onClick(View v) {
            if (carItemListener == null) {
                Log.d("CarAdapter", "onClick: listener not set.");
                return;
            }
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            carItemListener.onCarItemClick(
                    getAdapterPosition(), mCarList.get(getAdapterPosition()).getId()
            );
        }
    }
}
