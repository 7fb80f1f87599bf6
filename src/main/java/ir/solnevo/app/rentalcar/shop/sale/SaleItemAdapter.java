/*
 * Lists sale items in a shop-car list, binding SaleItemJDto values into rows built for view type 0
 * and leaving other view types to the superclass. A bind sets the name, code, barcode, details,
 * group, price and category. The code, details and group rows are hidden when their value is
 * missing, and the category decides whether the barcode row is visible. Row, edit and delete
 * clicks pass the bound item and the position read at click time to the constructor's callbacks,
 * and worker mode disables deletion.
 */
package ir.solnevo.app.rentalcar.shop.sale;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.SaleItemCategory;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Locale;

public class SaleItemAdapter extends AbstractShopCarAdapter<SaleItemJDto> {

    public SaleItemAdapter(OnItemClicked<SaleItemJDto> onItemClicked,
                           OnItemClicked<SaleItemJDto> onItemEditClicked,
                           OnItemClicked<SaleItemJDto> onItemDeleteClicked, int userRole, OnEndOfList onEndOfList) {
        super(onItemClicked, onItemEditClicked, onItemDeleteClicked, userRole, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the sale item layout; other types are built by the superclass.
        if (viewType == 0) {
            return new SaleItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sale_item_list_agency, parent, false));
        }
        return super.buildViewHolder(parent, viewType);
    }

    private class SaleItemViewHolder extends AbstractShopCarAdapter<SaleItemJDto>.ItemViewHolder {

        TextView itemName;
        TextView codeTextView;
        TextView barcodeTextView;
        TextView categoryTextView;
        TextView detailsTextView;
        TextView groupTextView;
        TextView priceTextView;
        ImageButton editImageBtn;
        ImageButton deleteImageBtn;
        LinearLayout rootCodeTextView;
        LinearLayout rootBarcode;
        LinearLayout rootDetailsTextView;
        LinearLayout rootGroupTextView;

        public SaleItemViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.itemTextView);
            codeTextView = (TextView) itemView.findViewById(R.id.codeTextView);
            barcodeTextView = (TextView) itemView.findViewById(R.id.barcodeTextView);
            categoryTextView = (TextView) itemView.findViewById(R.id.categoryTextView);
            detailsTextView = (TextView) itemView.findViewById(R.id.detailsTextView);
            groupTextView = (TextView) itemView.findViewById(R.id.groupTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            editImageBtn = (ImageButton) itemView.findViewById(R.id.editImageBtn);
            deleteImageBtn = (ImageButton) itemView.findViewById(R.id.deleteImageBtn);
            rootCodeTextView = itemView.findViewById(R.id.rootCodeTextView);
            rootBarcode = itemView.findViewById(R.id.root_barcode);
            rootDetailsTextView = itemView.findViewById(R.id.rootDetailsTextView);
            rootGroupTextView = itemView.findViewById(R.id.rootGroupTextView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Worker mode disables deleting any sale item.
            if (isWorkerMode()) {
                deleteImageBtn.setEnabled(false);
            }
            SaleItemJDto item = list.get(position);

            // A null name shows the unknown label; an empty name is shown as it is.
            if (item.getName() == null) {
                itemName.setText(itemView.getResources().getString(R.string.unknown));
            } else {
                itemName.setText(item.getName());
            }

            // Null and empty codes are treated alike: the text is cleared and its row hidden, so a
            // reused holder shows neither the old code nor an empty row.
            if (item.getCode() == null || item.getCode().isEmpty()) {
                codeTextView.setText("");
                rootCodeTextView.setVisibility(View.GONE);
            } else {
                rootCodeTextView.setVisibility(View.VISIBLE);
                codeTextView.setText(item.getCode());
            }

            // The barcode text is always set here, but whether its row is visible is decided
            // further down from the category.
            if (item.getBarcode() == null) {
                barcodeTextView.setText("");
            } else {
                barcodeTextView.setText(item.getBarcode());
            }

            // Details follow the same rule as the code: null or empty hides the row.
            if (item.getDetails() == null || item.getDetails().isEmpty()) {
                detailsTextView.setText("");
                rootDetailsTextView.setVisibility(View.GONE);
            } else {
                rootDetailsTextView.setVisibility(View.VISIBLE);
                detailsTextView.setText(item.getDetails());
            }

            // The group row needs both a group and a group name; a group without a name hides the
            // row just as a missing group does.
            if (item.getGroup() == null || item.getGroup().getName() == null) {
                groupTextView.setText("");
                rootGroupTextView.setVisibility(View.GONE);
            } else {
                groupTextView.setText(item.getGroup().getName());
                rootGroupTextView.setVisibility(View.VISIBLE);
            }

            // A null price is shown as zero. Both cases pass ',' as the separator to NumberHelper
            // and append the money unit after a space.
            if (item.getPrice() == null) {
                priceTextView.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(0L, ","),
                        itemView.getResources().getString(R.string.unit_money)));
            } else {
                priceTextView.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(item.getPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // the barcode row is shown only for stuff items
            if (item.getCategory() == null) {
                // A null category clears the category text and hides the barcode row, whatever
                // barcode text was set above.
                categoryTextView.setText("");
                rootBarcode.setVisibility(View.GONE);
            } else {
                // Otherwise the category text comes from the string resource that SaleItemCategory
                // maps the category to.
                categoryTextView.setText(SaleItemCategory.getStringResId(item.getCategory()));
                if (SaleItemCategory.isStuff(item.getCategory())) {
                    rootBarcode.setVisibility(View.VISIBLE);
                } else {
                    rootBarcode.setVisibility(View.GONE);
                }
            }

            // Callbacks are wired only when non-null; each lambda holds the bound item and calls
            // getCurrentPosition() only when clicked.
            if (onItemClicked != null) {
                itemView.setOnClickListener(v -> onItemClicked.onItemClicked(item, getCurrentPosition()));
            }
            if (onItemEditClicked != null) {
                editImageBtn.setOnClickListener(v -> onItemEditClicked.onItemClicked(item, getCurrentPosition()));
            }
            if (onItemDeleteClicked != null) {
                deleteImageBtn.setOnClickListener(v -> onItemDeleteClicked.onItemClicked(item, getCurrentPosition()));
            }
        }
    }
}
