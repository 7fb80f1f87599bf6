/*
 * A RecyclerView adapter that lists engine-oil service records, each as a row showing its change
 * date and next-check date that expands on tap into a panel of service details. Each record is
 * wrapped in an ItemHolder that keeps its open flag and animation heights, so a row comes back in
 * the same state after its view is recycled. When there are no records, the adapter reports a
 * single row of the empty type instead. The four callbacks passed to the constructor set up and
 * wire the delete and edit buttons each time a details panel is filled. addAll and clear send no
 * change notifications of their own, while remove and itemChanged do.
 */
package ir.solnevo.app.rentalcar.oil;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.manage.OnViewConfigure;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

/**
 * Binds to one of two holder types, chosen only by whether the backing list is empty; positions
 * map one-to-one onto list indexes.
 */
public class EngineOilAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Display order of the rows; each entry pairs a record with its expand state, which survives
     * rebinding because it lives here rather than in the view holder.
     */
    protected List<ItemHolder> list = new ArrayList<>();

    /**
     * Because the view type depends only on emptiness, the empty row and the item rows never
     * appear together.
     */
    protected static final int TYPE_EMPTY = 0;
    protected static final int TYPE_ITEM = 1;

    /**
     * Any of these four may be null; bodyBind then skips that configure step or leaves that button
     * without a click listener.
     */
    protected OnViewConfigure<Button, EngineOilServiceJDto> deleteButtonConfig;
    protected OnItemClicked<EngineOilServiceJDto> deleteBtnClick;
    protected OnViewConfigure<Button, EngineOilServiceJDto> editButtonConfig;
    protected OnItemClicked<EngineOilServiceJDto> editBtnClick;

    public EngineOilAdapter(OnViewConfigure<Button, EngineOilServiceJDto> deleteButtonConfig, OnItemClicked<EngineOilServiceJDto> deleteBtnClick, OnViewConfigure<Button, EngineOilServiceJDto> editButtonConfig, OnItemClicked<EngineOilServiceJDto> editBtnClick) {
        this.deleteButtonConfig = deleteButtonConfig;
        this.deleteBtnClick = deleteBtnClick;
        this.editButtonConfig = editButtonConfig;
        this.editBtnClick = editBtnClick;
    }

    /**
     * Appends each record wrapped in a closed ItemHolder without notifying the RecyclerView.
     * Duplicate ids are kept, and remove and itemChanged then act only on the first match.
     */
    public void addAll(List<EngineOilServiceJDto> list) {
        for (EngineOilServiceJDto oilServiceJDto : list) {
            this.list.add(new ItemHolder(oilServiceJDto));
        }
    }

    /**
     * Finds the first entry whose record id equals the given id by linear search; the id is
     * unboxed, so a record with a null id throws here.
     */
    public void remove(long id) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).dto.getId().longValue() == id) {
                index = i;
                break;
            }
        }
        // An id that is not in the list is ignored, with no notification.
        if (index == -1) return;
        list.remove(index);
        // Removing the last record leaves getItemCount at 1 because of the empty row, so position
        // 0 is changed rather than removed. For example, going from one record to zero turns
        // position 0 from TYPE_ITEM into TYPE_EMPTY.
        if (list.isEmpty()) notifyItemChanged(0);
        else notifyItemRemoved(index);
    }

    /**
     * Swaps in the new record for the first entry with the same id and forces it closed, so the
     * rebind draws it at the collapsed height. The stored min and max heights stay stale until the
     * next open overwrites them.
     */
    public void itemChanged(EngineOilServiceJDto item) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).dto.getId().longValue() == item.getId().longValue()) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        ItemHolder itemHolder = list.get(index);
        itemHolder.dto = item;
        itemHolder.isOpen = false;
        notifyItemChanged(index);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clear() {
        if (list.size() > 0) {
            list.clear();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.oil_list_item_servicecar, parent, false));
        } else {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.car_list_item_empty, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return list.size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Reports one row when the list is empty so the empty message has a position to occupy.
        return list.size() > 0 ? list.size() : 1;
    }

    /**
     * Shows the empty layout as inflated; the message view is looked up but its text is not
     * changed here.
     */
    private class EmptyViewHolder extends BaseViewHolder {

        TextView message;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.tv_message);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
        }

        @Override
        protected void clear() {

        }
    }

    private class ItemViewHolder extends BaseViewHolder {

        private TextView changeDate, nextDate;
        private LinearLayout root, body;
        /**
         * Collapsed height taken from the inflated layout params. It is needed because the
         * animation and rebinding write into the same params, and closed rows are reset to this
         * value.
         */
        private final int bodyHeight;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            changeDate = itemView.findViewById(R.id.changeDateTextView);
            nextDate = itemView.findViewById(R.id.nextDateTextView);
            root = itemView.findViewById(R.id.rootLinearLayout);
            body = itemView.findViewById(R.id.body);
            bodyHeight = body.getLayoutParams().height;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBind(int position) {
            super.onBind(position);
            // A recycled view may still hold another record's details panel, so it is emptied
            // before this record's state is applied.
            body.removeAllViews();

            // The holder captured here is used by the click listener below, which is replaced on
            // every bind, so a click always acts on the record last bound to this view.
            ItemHolder holder = list.get(position);
            EngineOilServiceJDto dto = holder.dto;

            // Restore the body height for this item's state, and show its details again if open.
            body.getLayoutParams().height = holder.isOpen ? holder.maxHeight : bodyHeight;
            if (holder.isOpen) {
                View openDetails = LayoutInflater.from(itemView.getContext()).inflate(R.layout.oil_details_list_item_servicecar, body, false);
                bodyBind(openDetails, dto);
                body.addView(openDetails);
            }

            // keep only the date part, dropping the time of day
            String checkDate = new PersianDate(dto.getCreatedAt()).toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim();
            changeDate.setText(String.format(Locale.getDefault(), "%s", checkDate));
            // Splitting on the first h:m:s pattern and taking the part before it keeps the date; a
            // string with no time keeps its whole text.
            String nextCheckDate = new PersianDate(dto.getNextCheckAt()).toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim();
            nextDate.setText(String.format(Locale.getDefault(), "%s", nextCheckDate));

            // Toggles the details panel, animating the body height between the collapsed height
            // and the measured height of the details.
            root.setOnClickListener(v -> {
                View details = LayoutInflater.from(itemView.getContext()).inflate(R.layout.oil_details_list_item_servicecar, body, false);

                // The body's current on-screen height becomes the start of an opening animation
                // and is saved as the height to return to on close.
                int from = body.getHeight();

                // Details are filled only when opening; when closing, the freshly inflated view is
                // used only for measuring and is discarded, and its measured height is replaced by
                // the stored heights.
                if (!holder.isOpen) bodyBind(details, dto);

                // Measuring at the body's width with an unbounded height gives the natural height
                // of the filled details, which is the end point of the opening animation.
                details.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(body.getWidth(), View.MeasureSpec.EXACTLY), body.getPaddingLeft() + body.getPaddingRight(), details.getLayoutParams().width), View.MeasureSpec.UNSPECIFIED);

                int to = details.getMeasuredHeight();

                // Example: body at 48 px and details measuring 400 px; opening stores min 48 and
                // max 400 and animates 48 to 400, and closing animates 400 back to 48. On close
                // the details are removed at once, so only empty space shrinks.
                if (holder.isOpen) {
                    holder.isOpen = false;
                    from = holder.maxHeight;
                    to = holder.minHeight;
                    body.removeAllViews();
                } else {
                    holder.isOpen = true;
                    holder.minHeight = from;
                    holder.maxHeight = to;
                    body.addView(details);
                }

                // Each frame writes the animated value straight into the body's layout height and
                // requests a layout, over 300 ms.
                ValueAnimator anim = ValueAnimator.ofInt(from, to);

                anim.addUpdateListener(animation -> {
                    Integer value = (Integer) animation.getAnimatedValue();
                    body.getLayoutParams().height = value;
                    body.requestLayout();
                });

                anim.setDuration(300);
                anim.start();
            });
        }

        @SuppressLint("DefaultLocale")
        private void bodyBind(View view, EngineOilServiceJDto dto) {
            TextView serviceShop = view.findViewById(R.id.service_shop_title);
            TextView technician = view.findViewById(R.id.technician_name);

            TextView currentKilometer = view.findViewById(R.id.current_kilometer);
            TextView nextKilometer = view.findViewById(R.id.next_kilometer);

            LinearLayout engineOilDetails = view.findViewById(R.id.engine_oil_details);
            LinearLayout engineOilNameLayout = view.findViewById(R.id.engine_oil_name_layout);

            LinearLayout vaskasinValueLayout = view.findViewById(R.id.vaskasin_value_layout);
            LinearLayout totalPriceLayout = view.findViewById(R.id.totalPriceLayout);
            LinearLayout additionalDetailsLayout = view.findViewById(R.id.additional_details_layout);

            TextView changedEngineOilValue = view.findViewById(R.id.changed_engine_oil_value);
            TextView reduceEngineOilLevel = view.findViewById(R.id.reduce_engine_oil_level);
            TextView engineOilSupplier = view.findViewById(R.id.engine_oil_supplier);
            TextView engineOilName = view.findViewById(R.id.engine_oil_name);
            TextView oilTypeName = view.findViewById(R.id.oil_type_name);
            TextView vaskasinValue = view.findViewById(R.id.vaskasin_value);
            TextView oilApiQuality = view.findViewById(R.id.oil_api_quality);
            TextView totalPrice = view.findViewById(R.id.total_price);
            TextView additionalDetails = view.findViewById(R.id.additional_details);

            CheckBox engineOilChanged = view.findViewById(R.id.engine_oil_changed);
            CheckBox oilFilterChanged = view.findViewById(R.id.oil_filter_changed);
            CheckBox airFilterChanged = view.findViewById(R.id.air_filter_changed);
            CheckBox cabinFilterChanged = view.findViewById(R.id.cabin_filter_changed);
            CheckBox fuelFilterChanged = view.findViewById(R.id.fuel_filter_changed);
            CheckBox brakeOilChecked = view.findViewById(R.id.brake_oil_checked);
            CheckBox hydraulicOilChecked = view.findViewById(R.id.hydraulic_oil_checked);
            CheckBox batteryWaterChecked = view.findViewById(R.id.battery_water_checked);
            CheckBox vaskasinChecked = view.findViewById(R.id.vaskasin_checked);
            CheckBox antifreezeChecked = view.findViewById(R.id.antifreeze_checked);
            Button deleteButton = view.findViewById(R.id.deleteBtn);
            Button editButton = view.findViewById(R.id.editBtn);

            // Without a technician, both the shop and the technician name show the unknown string;
            // with one, the shop still falls back when it or its title is null.
            TechnicianJDto tech = dto.getTechnician();
            if (tech != null) {
                ServiceShopJDto serviceShopDto = tech.getServiceShop();
                if (serviceShopDto != null && serviceShopDto.getTitle() != null) {
                    serviceShop.setText(serviceShopDto.getTitle());
                } else {
                    serviceShop.setText(itemView.getResources().getString(R.string.unknown));
                }
                technician.setText(String.format(Locale.getDefault(), "%s %s", tech.getFirstName(), tech.getLastName()));
            } else {
                technician.setText(itemView.getResources().getString(R.string.unknown));
                serviceShop.setText(itemView.getResources().getString(R.string.unknown));
            }

            currentKilometer.setText(NumberHelper.numberReadBeautify(dto.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(dto.getNextKilometer(), ","));

            engineOilChanged.setChecked(dto.isEngineOilChanged());
            oilFilterChanged.setChecked(dto.isOilFilterChanged());
            airFilterChanged.setChecked(dto.isAirFilterChanged());
            cabinFilterChanged.setChecked(dto.isCabinFilterChanged());
            fuelFilterChanged.setChecked(dto.isFuelFilterChanged());

            brakeOilChecked.setChecked(dto.isBrakeOilChecked());
            hydraulicOilChecked.setChecked(dto.isHydraulicOilChecked());
            batteryWaterChecked.setChecked(dto.isBatteryWaterChecked());
            antifreezeChecked.setChecked(dto.isAntifreezeChecked());

            // The oil detail rows apply only when the engine oil was changed; otherwise the whole
            // block is hidden and its fields are left as inflated.
            if (!dto.isEngineOilChanged()) {
                engineOilDetails.setVisibility(View.GONE);
            } else {
                engineOilDetails.setVisibility(View.VISIBLE);

                // One decimal place in the default locale, so a value of 4 shows as 4.0.
                changedEngineOilValue.setText(String.format(Locale.getDefault(), "%.1f", dto.getChangedEngineOilValue()));
                reduceEngineOilLevel.setText(String.format(Locale.getDefault(), "%.1f", dto.getReduceEngineOilLevel()));

                if (dto.getOilSupplier() != null) {
                    engineOilSupplier.setText(dto.getOilSupplier().getNameFa());
                } else {
                    engineOilSupplier.setText(itemView.getResources().getString(R.string.unknown));
                }
                if (dto.getEngineOilName() != null) {
                    engineOilNameLayout.setVisibility(View.VISIBLE);
                    engineOilName.setText(dto.getEngineOilName());
                } else {
                    engineOilNameLayout.setVisibility(View.GONE);
                }
                if (dto.getEngineOilType() != null) {
                    oilTypeName.setText(dto.getEngineOilType().getName());
                } else {
                    oilTypeName.setText(itemView.getResources().getString(R.string.unknown));
                }
                if (dto.getOilApiQuality() != null) {
                    oilApiQuality.setText(dto.getOilApiQuality().getApi());
                } else {
                    oilApiQuality.setText(itemView.getResources().getString(R.string.unknown));
                }
            }

            // The vaskasin amount is shown only when its check box is set.
            vaskasinChecked.setChecked(dto.isVaskasinChecked());
            if (dto.isVaskasinChecked()) {
                vaskasinValueLayout.setVisibility(View.VISIBLE);
                vaskasinValue.setText(String.format(Locale.getDefault(), "%.1f", dto.getAddedVaskasinValue()));
            } else {
                vaskasinValueLayout.setVisibility(View.GONE);
            }

            // A null total hides the row; otherwise it is printed as a whole number followed by
            // the money unit string, for example 150000 then the unit.
            if (dto.getTotalPrice() == null) {
                totalPriceLayout.setVisibility(View.GONE);
            } else {
                totalPriceLayout.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%d %s", dto.getTotalPrice(), itemView.getResources().getString(R.string.unit_money)));
            }

            // A null or empty text both hide the additional details section.
            if (dto.getAdditionalDetails() == null || dto.getAdditionalDetails().isEmpty()) {
                additionalDetailsLayout.setVisibility(View.GONE);
            } else {
                additionalDetailsLayout.setVisibility(View.VISIBLE);
                additionalDetails.setText(dto.getAdditionalDetails());
            }

            // The configure hooks receive the button and its record on every fill, so per-record
            // setup runs again whenever a panel is rebuilt.
            if (deleteButtonConfig != null)
                deleteButtonConfig.onViewConfigure(deleteButton, dto);

            if (editButtonConfig != null)
                editButtonConfig.onViewConfigure(editButton, dto);

            // The click passes the record captured at bind time and the position from
            // getCurrentPosition at the moment of the click, not the position used when binding.
            if (deleteBtnClick != null) {
                deleteButton.setOnClickListener(v -> deleteBtnClick.onItemClicked(dto, getCurrentPosition()));
            }

            if (editBtnClick != null) {
                editButton.setOnClickListener(v -> editBtnClick.onItemClicked(dto, getCurrentPosition()));
            }
        }

        @Override
        protected void clear() {

        }
    }

    /**
     * Per-record UI state held by the adapter. Both heights stay 0 until the row is first opened,
     * and isOpen decides whether onBind rebuilds the details panel.
     */
    private class ItemHolder {
        EngineOilServiceJDto dto;
        int minHeight = 0;
        int maxHeight = 0;
        boolean isOpen = false;

        public ItemHolder(EngineOilServiceJDto dto) {
            this.dto = dto;
        }
    }

}
