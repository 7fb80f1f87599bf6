/*
 * Shows one row per daily income total. Rows of viewType 0 are inflated from
 * list_item_daily_income and bound by the inner holder; any other view type is built by the base
 * adapter. Each row reads its SumJDto from the shared list by position. It turns getDateAt into a
 * PersianDate for the date text and passes getSum through NumberHelper for the amount.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.SumJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.DateHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class DailyIncomeAdapter extends AbstractShopCarAdapter<SumJDto> {
    /**
     * All three callback slots are null, so rows get no click, edit or delete handlers.
     * holderLayout and onEndOfList go unchanged to the base constructor.
     */
    public DailyIncomeAdapter(int holderLayout, OnEndOfList onEndOfList) {
        super(null, null, null, holderLayout, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemDailyIncomeViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_income, parent, false)
            );
        } else {
            return super.buildViewHolder(parent, viewType);
        }
    }

    private class ItemDailyIncomeViewHolder extends ItemViewHolder {
        TextView dateTextView;
        TextView totalIncomeTextView;

        public ItemDailyIncomeViewHolder(View view) {
            super(view);

            dateTextView = view.findViewById(R.id.dateTextView);
            totalIncomeTextView = view.findViewById(R.id.totalIncomeTextView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final SumJDto dailyIncomeJDto = list.get(position);

            PersianDate persianDate = new PersianDate(dailyIncomeJDto.getDateAt());
            dateTextView.setText(String.format(Locale.getDefault(), "%s", DateHelper.persianDateTimeClip(persianDate)));

            final String totalIncomeStr = NumberHelper.numberReadBeautify(dailyIncomeJDto.getSum(), ",");
            totalIncomeTextView.setText(String.format(Locale.getDefault(), "%s", totalIncomeStr));

        }

        /**
         * There is nothing to reset here, because onBind sets both texts on every bind.
         */
        @Override
        protected void clear() {
        }
    }
}
