/*
 * Lists engine oil service records with the car's model, track id and owner, the change date, the
 * next check date and the days left until or since it. The list is kept free of repeats by id:
 * addItem skips known records, updateItem replaces the record with the same id, and deleteItem
 * removes it by id. Each row's send-reminder and delete buttons call onItemClicked and
 * onItemDeleteClicked with the record and its bind position.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import saman.zamani.persiandate.PersianDate;

public class OilEngineServicesCarAdapter extends AbstractShopCarAdapter<EngineOilServiceJDto> {
    public OilEngineServicesCarAdapter(OnItemClicked<EngineOilServiceJDto> onItemClicked, OnItemClicked<EngineOilServiceJDto> onItemEditClicked, OnItemClicked<EngineOilServiceJDto> onItemDeleteClicked, int emptyLayoutId, OnEndOfList onEndOfList) {
        super(onItemClicked, onItemEditClicked, onItemDeleteClicked, emptyLayoutId, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemCarViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.car_list_item_agency_services, parent, false)
            );
        } else {
            return super.buildViewHolder(parent, viewType);
        }
    }

    @Override
    public void addItem(EngineOilServiceJDto item) {
        // A record is skipped if it equals one in the list or shares its id. No change notice is
        // sent, so callers must refresh the view after adding.
        if (!list.contains(item)) {
            for (EngineOilServiceJDto item1 : list) {
                if (item1.getId().longValue() == item.getId().longValue()) {
                    return;
                }
            }

            list.add(item);
        }
    }

    @Override
    public void addItem(List<EngineOilServiceJDto> items) {
        // This goes through the single-item addItem, so repeats inside items are dropped as well.
        for (EngineOilServiceJDto item : items) {
            addItem(item);
        }
    }

    @Override
    public void updateItem(EngineOilServiceJDto item) {
        // Finds the position by id and ignores an unknown id. A found record is replaced in place,
        // and only that row is redrawn.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().longValue() == item.getId().longValue()) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }

        list.remove(index);
        list.add(index, item);
        notifyItemChanged(index);
    }

    /**
     * Removes the first record with this id and passes its index to notifyRemovedAt; nothing
     * happens if no record has that id.
     */
    public void deleteItem(long id) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().longValue() == id) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }

        list.remove(index);
        notifyRemovedAt(index);
    }

    protected class ItemCarViewHolder extends ItemViewHolder {
        TextView modelNameTextView;
        TextView carIdentifierTextView;
        TextView carOwnerNameTextView;
        TextView nextDateTextView;
        TextView leftDaysTextView;
        TextView changeDateTextView;
        ImageButton deleteImageBtn;
        Button sendRemainder;

        public ItemCarViewHolder(View view) {
            super(view);

            modelNameTextView = view.findViewById(R.id.model_name);
            carIdentifierTextView = view.findViewById(R.id.car_trackId);
            carOwnerNameTextView = view.findViewById(R.id.car_owner);
            changeDateTextView = view.findViewById(R.id.changeDateTextView);
            nextDateTextView = view.findViewById(R.id.nextDateTextView);
            leftDaysTextView = view.findViewById(R.id.leftDateTextView);
            deleteImageBtn = view.findViewById(R.id.deleteImageBtn);
            sendRemainder = view.findViewById(R.id.sendReminderSmsBtn);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // Both buttons are reset on each bind because the click handlers below disable them.
            // The send button is always enabled again, and delete is enabled only outside worker
            // mode.
            sendRemainder.setEnabled(true);
            deleteImageBtn.setEnabled(!isWorkerMode());

            final EngineOilServiceJDto engineOilService = list.get(position);
            final SCarJDto carJDto = engineOilService.getCar();

            // The car and its type are read without null checks, so every record bound here needs
            // both. The text is the brand and model separated by a space.
            final String model = String.format(Locale.getDefault(), "%s %s", carJDto.getCarType().getBrand(), carJDto.getCarType().getModel());
            modelNameTextView.setText(model);
            carIdentifierTextView.setText(carJDto.getTrackId());

            if (carJDto.getOwnerName() == null || carJDto.getOwnerName().isEmpty()) {
                carOwnerNameTextView.setText(itemView.getResources().getString(R.string.unknown));
            } else {
                carOwnerNameTextView.setText(carJDto.getOwnerName());
            }

            PersianDate changeDate = new PersianDate(engineOilService.getCreatedAt());
            // The PersianDate text is cut at the first time of day of the form h:m:s, and only the
            // trimmed part before it is kept. For example, "X 9:05:30 Y" becomes "X". If no time
            // matches, the whole text is kept.
            String changeData_ = changeDate.toString();
            changeData_ = changeData_.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0];
            changeData_ = changeData_.trim();
            changeDateTextView.setText(String.format(Locale.getDefault(), "%s", changeData_));

            PersianDate nextDate = new PersianDate(engineOilService.getNextCheckAt());
            String nextDate_ = nextDate.toString();
            nextDate_ = nextDate_.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0];
            nextDate_ = nextDate_.trim();
            nextDateTextView.setText(String.format(Locale.getDefault(), "%s", nextDate_));

            Date date = new Date();
            long diff = engineOilService.getNextCheckAt().getTime() - date.getTime();
            // The day count is the absolute difference truncated to whole days, plus one. A next
            // check 36 hours ahead gives 1 + 1 = 2 with the days-left text, 36 hours past gives 2
            // with the days-gone text, and any difference under a day gives 1.
            long difference = 1 + TimeUnit.DAYS.convert(Math.abs(diff), TimeUnit.MILLISECONDS);
            String leftTime = String.format(Locale.getDefault(), "%d", difference) + " ";
            if (diff >= 0) {
                leftTime += itemView.getResources().getString(R.string.days_left);
            } else {
                leftTime += itemView.getResources().getString(R.string.days_gone);
            }
            leftDaysTextView.setText(leftTime);

            if (onItemClicked != null) {
                // A click disables both buttons so neither action can be started again before the
                // row is rebound. It then reports the record with the position captured at bind
                // time.
                sendRemainder.setOnClickListener(view -> {
                    view.setEnabled(false);
                    deleteImageBtn.setEnabled(false);

                    onItemClicked.onItemClicked(engineOilService, position);
                });
            }

            if (onItemDeleteClicked != null) {
                deleteImageBtn.setOnClickListener(view -> {
                    view.setEnabled(false);
                    sendRemainder.setEnabled(false);

                    onItemDeleteClicked.onItemClicked(engineOilService, position);
                });
            }
        }
    }
}
