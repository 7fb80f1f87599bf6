/*
 * Shows sale items in name-with-delete rows, with the count appended to the name. It keeps the
 * parent's layout, dedupe and listener wiring, and replaces only view type 0 with a holder that
 * lets the parent bind first and then overwrites the name text.
 */
package ir.solnevo.app.rentalcar.util.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class CustomSaleItemAdapter extends SimpleNameDeleteAdapter {


    public CustomSaleItemAdapter(OnItemClicked<SimpleNameItem> onItemClicked, OnItemClicked<SimpleNameItem> onDeleteItem, int adapterMode, OnEndOfList onEndOfList) {
        super(onItemClicked, onDeleteItem, adapterMode, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Other view types fall through to the parent, which in turn hands non-zero types to its
        // base class.
        if (viewType == 0)
            return new CustomObjectItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_with_delete, parent, false));
        else return super.buildViewHolder(parent, viewType);
    }

    protected class CustomObjectItemViewHolder extends SimpleNameDeleteAdapter.ObjectItemViewHolder {

        public CustomObjectItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            SimpleNameItem item = list.get(position);
            // Every item bound under type 0 must be a SaleItemJDto, or this cast throws
            // ClassCastException.
            SaleItemJDto objectJDto = (SaleItemJDto) item;
            // With a name Seat and count 3, and pars passing both values through, the row reads
            // Seat(3).
            String name = String.format(Locale.getDefault(), "%s(%d)", PropertyHelper.pars(item.getName(), ""), PropertyHelper.pars(objectJDto.getCount(), 1));
            nameTextView.setText(name);
        }
    }
}
