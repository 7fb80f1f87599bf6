/*
 * Backs a paged car RecyclerView whose one list mixes real CarDto rows with loading, error and
 * empty placeholder rows, told apart only by their reserved negative ids. addItem and addItems
 * append rows, skipping ids already added through mapCar, and drop error or empty placeholders as
 * other rows arrive. addOtherItem and removeOtherItem manage the placeholders. getItemViewType
 * maps each id to a view type that onCreateViewHolder inflates. Binding the last real car row asks
 * the CarListListener for the next page, and clicks on car rows go to the CarItemListener with the
 * row's position and id.
 */
package ir.solnevo.app.rentalcar.main.recycle;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CarAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected final String TAG = "CarAdapter";

    protected final int VIEW_TYPE_NORMAL = 1;
    protected final int VIEW_TYPE_LOADING = 2;
    protected final int VIEW_TYPE_ERROR = 3;
    protected final int VIEW_TYPE_EMPTY = 4;
    protected Context context;
    protected List<CarDto> mCarList;
    /**
     * Index of rows by id, updated together with mCarList by the add and remove methods; it blocks
     * re-adding an id and lets placeholders be found by their TypeId value without scanning the
     * list.
     */
    protected Map<Long, CarDto> mapCar;
    protected CarListListener mCarListListener;
    protected CarItemListener mCarItemListener;
    /**
     * Page number handed to onEndOfList; this adapter only stores it, so the caller advances it
     * through setPage.
     */
    private int page = 0;

    public CarAdapter(List<CarDto> carDtos, Context context) {
        this.mCarList = carDtos;
        this.context = context;
        this.mapCar = new HashMap<>();
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // VIEW_TYPE_LOADING and any unknown type fall to the default branch and get the loading
        // layout.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                // The item listener is captured when the holder is created, so setCarItemListener
                // must run before rows are created for it to reach them.
                return new NormalItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.car_list_item_main, parent, false), mCarItemListener);
            case VIEW_TYPE_EMPTY:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.car_list_item_empty, parent, false));
            case VIEW_TYPE_ERROR:
                return new ErrorViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_error_view, parent, false));
            default:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.car_list_item_loading_main, parent, false));
        }
    }

    public void setCallback(CarListListener listener) {
        mCarListListener = listener;
    }

    public void setCarItemListener(CarItemListener carItemListener) {
        this.mCarItemListener = carItemListener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        holder.onBind(position);

        // reaching the last car row asks the listener for the next page
        if (holder instanceof NormalViewHolder) {

            // Only a real car row at the very end triggers the request; when a loading placeholder
            // is last, the last car sits one position earlier and nothing fires. Example: with 10
            // cars and no placeholder, binding position 9 calls onEndOfList(9, page).
            if (((mCarList.size() - 1) == position)) {
                // Posting defers the callback until after the current bind, so any list change the
                // listener makes happens outside the bind in progress.
                new Handler().post(() -> mCarListListener.onEndOfList(position, page));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItem gives null for a negative position or an empty list, which falls through to
        // VIEW_TYPE_NORMAL.
        CarDto carDto = getItem(position);
        if (carDto != null && carDto.getId() == TypeId.LOADING_ID.getLongValue()) {
            return VIEW_TYPE_LOADING;
        } else if (carDto != null && carDto.getId() == TypeId.ERROR_ID.getLongValue()) {
            return VIEW_TYPE_ERROR;
        } else if (carDto != null && carDto.getId() == TypeId.EMPTY_ID.getLongValue()) {
            return VIEW_TYPE_EMPTY;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mCarList.size();
    }

    public boolean isItemLoading(int position) {
        return getItemViewType(position) == VIEW_TYPE_LOADING;
    }

    public void addItem(CarDto carResponse) {
        // Adding anything but an error row removes an existing error row, and likewise for empty
        // rows, so a car clears both placeholders while an error placeholder removes only the
        // empty one.
        if (carResponse.getId() != TypeId.ERROR_ID.getLongValue()) {
            removeOtherItem(TypeId.ERROR_ID);
        }
        if (carResponse.getId() != TypeId.EMPTY_ID.getLongValue()) {
            removeOtherItem(TypeId.EMPTY_ID);
        }
        // A row whose id this adapter has already added is dropped without notice; placeholder ids
        // are keys here too.
        if (!mapCar.containsKey(carResponse.getId())) {
            mapCar.put(carResponse.getId(), carResponse);
            mCarList.add(carResponse);
            notifyDataSetChanged();
        }
    }

    public void addItems(List<CarDto> carDtoList) {
        // Placeholders go first, then only ids not yet present are appended, and a refresh is
        // signalled only if something was added. Example: 3 cars of which 2 are present appends 1
        // row.
        removeOtherItem(TypeId.ERROR_ID);
        removeOtherItem(TypeId.EMPTY_ID);
        int oldSize = mCarList.size();
        for (CarDto carDto : carDtoList) {
            if (!mapCar.containsKey(carDto.getId())) {
                mapCar.put(carDto.getId(), carDto);
                mCarList.add(carDto);
            }
        }
        if (oldSize != mCarList.size()) {
            notifyDataSetChanged();
        }
    }

    private void removeItem(CarDto carResponse) {
        if (carResponse == null) {
            return;
        }
        // indexOf relies on CarDto equality to find the row; if it is not found, both collections
        // stay untouched.
        int position = mCarList.indexOf(carResponse);
        if (position != -1) {
            mapCar.remove(carResponse.getId());
            mCarList.remove(position);
            notifyItemRemoved(position);
        }
    }

    private void removeAll() {
        mapCar.clear();
        mCarList.clear();
        notifyDataSetChanged();
    }

    public void addOtherItem(TypeId typeId) {
        CarDto carDto = mapCar.get(typeId.getLongValue());
        // A loading row already at the end is kept; one elsewhere is removed so the re-add puts it
        // last, and addItem also drops any error or empty row.
        if (typeId == TypeId.LOADING_ID) {
            if (carDto != null) {
                if (mCarList.indexOf(carDto) == mCarList.size() - 1) {
                    return;
                }
                removeItem(carDto);
            }
            addItem(new CarDto(typeId.getLongValue()));
        } else {
            if (typeId == TypeId.ERROR_ID || typeId == TypeId.EMPTY_ID) {
                // When absent, an error or empty row replaces the whole list if more than one row
                // shows, otherwise it is appended. Example: 8 cars plus a loading row, then
                // ERROR_ID, clears all 9 and leaves only the error row.
                if (carDto == null && getItemCount() > 1) {
                    clear();
                }
                if (carDto == null) {
                    addItem(new CarDto(typeId.getLongValue()));
                }

            }
        }
    }

    public void removeOtherItem(TypeId typeId) {
        // NORMAL_ID is ignored, so no row is removed even if one carries that id.
        if (typeId == TypeId.NORMAL_ID) {
            return;
        }
        CarDto carDto = mapCar.get(typeId.getLongValue());
        if (carDto == null) {
            return;
        }
        removeItem(carDto);
    }

    /**
     * Empties both the list and the id index, so ids added before can be added again.
     */
    public void clear() {
        removeAll();
    }

    protected CarDto getItem(int position) {
        // Returns null instead of reading the list for a negative position or an empty list.
        if (position < 0 || mCarList.size() == 0) {
            return null;
        }
        return mCarList.get(position);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int knownPage) {
        page = knownPage;
    }

    public interface CarListListener {


        /**
         * Called with the last car row's position and the stored page when that row is bound.
         */
        void onEndOfList(int position, int page);

        /**
         * Called when the retry button on the error row is clicked.
         */
        void onErrorRetryClick();

    }

    public interface CarItemListener {

        void onCarItemClick(int position, long id);

    }


    // placeholder ids marking the loading, error and empty rows
    public enum TypeId {
        NORMAL_ID(-1L),
        LOADING_ID(-2L),
        ERROR_ID(-3L),
        EMPTY_ID(-4L);


        private long longValue;

        TypeId(long longValue) {

            this.longValue = longValue;

        }

        public long getLongValue() {
            return longValue;
        }
    }


    protected class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }

        @Override
        protected void clear() {

        }
    }


    protected class ErrorViewHolder extends BaseViewHolder {

        TextView messageTextView, buttonRetry;

        public ErrorViewHolder(View view) {
            super(view);
            messageTextView = view.findViewById(R.id.tv_message);
            buttonRetry = view.findViewById(R.id.buttonRetry);
            new Handler().post(() -> {
                // The lambda reads mCarListListener at click time, so a callback set after this
                // holder was created is still used.
                buttonRetry.setOnClickListener(view1 -> mCarListListener.onErrorRetryClick());

            });
        }

        @Override
        protected void clear() {

        }
    }

    protected class LoadingViewHolder extends BaseViewHolder {

        ProgressBar mProgressBar;

        public LoadingViewHolder(View view) {
            super(view);
            mProgressBar = view.findViewById(R.id.progressBar);
        }

        @Override
        protected void clear() {

        }
    }


    /**
     * onBindViewHolder requests the next page only for holders of this type, so placeholder rows
     * never trigger it.
     */
    public abstract class NormalViewHolder extends BaseViewHolder {

        public NormalViewHolder(View itemView) {
            super(itemView);
        }


    }

    protected class NormalItemViewHolder extends NormalViewHolder implements View.OnClickListener {

        private CarItemListener carItemListener;
        private ImageView carImageView;
        private TextView modelTextView;
        private TextView bornDateTextView;
        private TextView dailyCostTextView;
        private TextView hourCostTextView, cityNameTextView;
        private TextView positiveRateTextView;
        private TextView negativeRateTextView;

        NormalItemViewHolder(View itemView, CarItemListener carItemListener) {
            super(itemView);
            this.carItemListener = carItemListener;
            carImageView = itemView.findViewById(R.id.thumbnail);
            modelTextView = itemView.findViewById(R.id.model_name);
            bornDateTextView = itemView.findViewById(R.id.born_date);
            dailyCostTextView = itemView.findViewById(R.id.daily_cost);
            hourCostTextView = itemView.findViewById(R.id.hour_cost);
            positiveRateTextView = itemView.findViewById(R.id.positive_rate);
            negativeRateTextView = itemView.findViewById(R.id.negative_rate);
            cityNameTextView = itemView.findViewById(R.id.city_name);
        }

        /**
         * Blanks every field because onBind sets a field only when its value is present, so a null
         * value in the next CarDto shows nothing instead of the previous row's text.
         */
        @Override
        protected void clear() {

            carImageView.setImageDrawable(null);
            modelTextView.setText("");
            bornDateTextView.setText("");
            dailyCostTextView.setText("");
            hourCostTextView.setText("");
            positiveRateTextView.setText("");
            negativeRateTextView.setText("");
            cityNameTextView.setText("");

        }


        @Override
        public void onBind(int position) {
            super.onBind(position);

            CarDto carDto = mCarList.get(position);

            if (carDto.getImageUri() != null)
                Glide.with(itemView.getContext())
                        .load(GlidUrlHelper.build(carDto.getImageUri())).into(carImageView);
            else {
                // Clearing the Glide request for this view stops a load started for a previous row
                // from landing in it after recycling.
                Glide.with(itemView.getContext()).clear(carImageView);
                carImageView.setImageDrawable(null);
            }

            // A non-empty title wins over the model name; with neither, the text stays blank from
            // clear().
            if (carDto.getTitle() != null && !carDto.getTitle().isEmpty()) {
                modelTextView.setText(carDto.getTitle());
            } else if (carDto.getModelName() != null) {
                modelTextView.setText(carDto.getModelName());
            }
            if (carDto.getBornYear() != null) {
                bornDateTextView.setText(String.format(Locale.getDefault(), "%d", carDto.getBornYear()));
            }
            if ((carDto.getDailyRentCost() != null)) {
                // Both costs and both rates are formatted by NumberHelper with the same
                // unit_money_divider string.
                dailyCostTextView.setText(NumberHelper.numberReadBeautify(carDto.getDailyRentCost(), context.getString(R.string.unit_money_divider)));
            }
            if ((carDto.getHourRentCost() != null)) {
                hourCostTextView.setText(NumberHelper.numberReadBeautify(carDto.getHourRentCost(), context.getString(R.string.unit_money_divider)));
            }

            if ((carDto.getPositiveRate() != null)) {
                positiveRateTextView.setText(NumberHelper.numberReadBeautify(carDto.getPositiveRate(), context.getString(R.string.unit_money_divider)));
            }
            if ((carDto.getNegativeRate() != null)) {
                negativeRateTextView.setText(NumberHelper.numberReadBeautify(carDto.getNegativeRate(), context.getString(R.string.unit_money_divider)));
            }
            if ((carDto.getCityName() != null)) {
                cityNameTextView.setText(carDto.getCityName());
            }


            // The holder itself is the click listener, and onClick reads the current adapter
            // position rather than the bound one.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            if (carItemListener == null) {
                Log.d(TAG, "onClick: listener not set.");
            } else if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The id is read from mCarList at the current position, so it matches the row the
                // adapter holds now.
                carItemListener.onCarItemClick(getAdapterPosition(), mCarList.get(getAdapterPosition()).getId());
            }
        }

    }


}
