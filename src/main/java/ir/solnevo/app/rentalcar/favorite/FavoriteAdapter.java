/*
 * Binds favorite cars into a RecyclerView, using its own row layout for view type 1 and leaving
 * every other view type to CarAdapter. FavoriteNormalViewHolder looks up its child views once,
 * fills them from the inherited mCarList in onBind and reports taps to the listener it was given
 * when created. The car list, the context used for string resources and the listener all come from
 * CarAdapter, so a row reads whatever that shared list holds when it is bound or clicked.
 */
package ir.solnevo.app.rentalcar.favorite;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.main.recycle.CarAdapter;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.List;
import java.util.Locale;

public class FavoriteAdapter extends CarAdapter {

    public FavoriteAdapter(List<CarDto> carList, Context context) {
        super(carList, context);
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is a normal car item
        if (viewType == 1) {
            // The inherited mCarItemListener is handed to the holder and stored there, so the
            // listener set at creation time is the one later clicks use.
            return new FavoriteNormalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.car_list_item_favorite, parent, false),mCarItemListener);
        }

        // Any other view type falls through to CarAdapter's own holders.
        return super.onCreateViewHolder(parent, viewType);
    }


    protected class FavoriteNormalViewHolder extends NormalViewHolder implements View.OnClickListener {

        ImageView carImageView;
        TextView modelTextView;
        TextView bornDateTextView;
        TextView positiveRateTextView;
        TextView negativeRateTextView;
        TextView cityNameTextView;
        /**
         * Stays null if the adapter had no listener; onClick then only logs.
         */
        CarItemListener carItemListener = null;

        FavoriteNormalViewHolder(View itemView, CarItemListener carItemListener) {
            super(itemView);
            this.carItemListener = carItemListener;


            carImageView = (ImageView) itemView.findViewById(R.id.thumbnail);
            modelTextView = (TextView) itemView.findViewById(R.id.model_name);
            bornDateTextView = (TextView) itemView.findViewById(R.id.born_date);
            positiveRateTextView = (TextView) itemView.findViewById(R.id.positive_rate);
            negativeRateTextView = (TextView) itemView.findViewById(R.id.negative_rate);
            cityNameTextView = (TextView) itemView.findViewById(R.id.city_name);
        }

        @Override
        protected void clear() {
            // Empties every view that onBind may fill; onBind skips null fields and leaves their
            // views as they are.
            carImageView.setImageDrawable(null);
            modelTextView.setText("");
            bornDateTextView.setText("");
            positiveRateTextView.setText("");
            negativeRateTextView.setText("");
            cityNameTextView.setText("");
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            CarDto car = mCarList.get(position);

            // Images load through GlidUrlHelper.build rather than from the raw URI string.
            if (car.getImageUri() != null)
                Glide.with(itemView.getContext())
                        .load(GlidUrlHelper.build(car.getImageUri()))
                        .into(carImageView);
            else {
                // Clearing cancels any pending Glide load on this recycled view, so an older car's
                // picture cannot arrive later and fill it.
                Glide.with(itemView.getContext()).clear(carImageView);
                carImageView.setImageDrawable(null);
            }

            if (car.getModelName() != null)
                modelTextView.setText(car.getModelName());

            // %d with the default locale prints the year in that locale's digits.
            if (car.getBornYear() != null)
                bornDateTextView.setText(String.format(Locale.getDefault(), "%d", car.getBornYear()));

            // Both rates go through NumberHelper.numberReadBeautify, with the unit_money_divider
            // string as its second argument.
            if (car.getPositiveRate() != null)
                positiveRateTextView.setText(NumberHelper.numberReadBeautify(car.getPositiveRate(), context.getString(R.string.unit_money_divider)));

            if (car.getNegativeRate() != null)
                negativeRateTextView.setText(NumberHelper.numberReadBeautify(car.getNegativeRate(), context.getString(R.string.unit_money_divider)));

            if (car.getCityName() != null)
                cityNameTextView.setText(car.getCityName());

            // The holder itself is the click listener, and it is set again on each bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while the row is being removed or its position is
            // pending, so such taps are ignored; otherwise the listener gets the position and the
            // id of the car now at that position in mCarList.
            if (carItemListener == null)
                Log.d("CarAdapter", "onClick: listener not set.");
            else if (getAdapterPosition() != RecyclerView.NO_POSITION)
                carItemListener.onCarItemClick(getAdapterPosition(), mCarList.get(getAdapterPosition()).getId());
        }
    }
}
