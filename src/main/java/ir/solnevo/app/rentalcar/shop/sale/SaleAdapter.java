/*
 * Lists sales in a shop-car list, binding each SaleJDto into a row built for view type 0 and
 * leaving other view types to the superclass. A bind fills the creation date, tracking code,
 * creator or editor name, buyer, number of sold items, optional details and paid price. Missing
 * values become an empty string, "--", zero or a hidden row. Row, edit and delete clicks hand the
 * bound sale and the position read at click time to the constructor's callbacks, and worker mode
 * disables deletion.
 */
package ir.solnevo.app.rentalcar.shop.sale;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.DateHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Locale;

public class SaleAdapter extends AbstractShopCarAdapter<SaleJDto> {

    public SaleAdapter(OnItemClicked<SaleJDto> onItemClicked,
                       OnItemClicked<SaleJDto> onItemEditClicked,
                       OnItemClicked<SaleJDto> onItemDeleteClicked,
                       int userRole,
                       OnEndOfList onEndOfList) {
        super(onItemClicked, onItemEditClicked, onItemDeleteClicked, userRole, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the sale row layout; any other type is built by the superclass.
        if (viewType == 0) {
            return new SaleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sale_list_agency, parent, false));
        }
        return super.buildViewHolder(parent, viewType);
    }

    private class SaleViewHolder extends AbstractShopCarAdapter<SaleJDto>.ItemViewHolder {

        TextView titleTextView;
        TextView trackingCodeTextView;
        TextView createdByLabelTextView;
        TextView createdByTextView;
        TextView buyerTextView;
        TextView saleItemCountTextView;
        TextView detailsTextView;
        TextView priceTextView;
        ImageButton editImageBtn;
        ImageButton deleteImageBtn;
        LinearLayout rootDetails;

        public SaleViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            trackingCodeTextView = (TextView) itemView.findViewById(R.id.trackingCodeTextView);
            createdByLabelTextView = (TextView) itemView.findViewById(R.id.createdByLabelTextView);
            createdByTextView = (TextView) itemView.findViewById(R.id.createdByTextView);
            buyerTextView = (TextView) itemView.findViewById(R.id.buyerTextView);
            saleItemCountTextView = (TextView) itemView.findViewById(R.id.saleItemCountTextView);
            detailsTextView = (TextView) itemView.findViewById(R.id.detailsTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            editImageBtn = (ImageButton) itemView.findViewById(R.id.editImageBtn);
            deleteImageBtn = (ImageButton) itemView.findViewById(R.id.deleteImageBtn);
            rootDetails = itemView.findViewById(R.id.root_details);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // In worker mode the delete button is disabled for every sale row.
            if (isWorkerMode()) {
                deleteImageBtn.setEnabled(false);
            }
            SaleJDto item = list.get(position);

            // The title shows the creation time through DateHelper. A missing time clears the
            // title, so a reused row does not keep the previous sale's date.
            if (item.getCreatedAt() != null) {
                titleTextView.setText(DateHelper.persianDateTimeClip(item.getCreatedAt()));
            } else {
                titleTextView.setText("");
            }

            if (item.getTrackingCode() != null) {
                // %s turns the tracking code into text whatever its type; "--" marks a sale
                // without one.
                trackingCodeTextView.setText(String.format(Locale.getDefault(), "%s", item.getTrackingCode()));
            } else {
                trackingCodeTextView.setText("--");
            }

            // When an editor is present it replaces the creator: the label switches to edited by,
            // and the editor's first and last names are shown joined by a space.
            if (item.getTechnicianEditedBy() != null) {
                createdByLabelTextView.setText(itemView.getResources().getText(R.string.edited_by));
                TechnicianJDto technicianJDto = item.getTechnicianEditedBy();
                createdByTextView.setText(String.format("%s %s", technicianJDto.getFirstName(),
                        technicianJDto.getLastName()));
            } else {
                createdByLabelTextView.setText(itemView.getResources().getText(R.string.created_by));
                // Without an editor, the creator is read with no null check, so every sale bound
                // here needs a creator.
                TechnicianJDto technicianJDto = item.getTechnicianCreatedBy();
                createdByTextView.setText(String.format("%s %s", technicianJDto.getFirstName(),
                        technicianJDto.getLastName()));
            }

            if (item.getBuyerName() != null) {
                buyerTextView.setText(item.getBuyerName());
            } else {
                buyerTextView.setText("");
            }

            // The count is the size of soldItems, and null counts as 0. %d under the default
            // locale prints the digits in that locale's form.
            int saleItemsCount = 0;
            if (item.getSoldItems() != null) {
                saleItemsCount = item.getSoldItems().size();
            }
            saleItemCountTextView.setText(String.format(Locale.getDefault(), "%d", saleItemsCount));

            // Only a null details value hides the row; an empty string still shows the details row
            // with no text.
            if (item.getDetails() != null) {
                rootDetails.setVisibility(View.VISIBLE);
                detailsTextView.setText(item.getDetails());
            } else {
                rootDetails.setVisibility(View.GONE);
            }


            // A null paid price is shown as zero. Both branches pass ',' as the separator argument
            // to NumberHelper and append the money unit after a space.
            if (item.getPaidPrice() == null) {
                priceTextView.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(0L, ","),
                        itemView.getResources().getString(R.string.unit_money)));
            } else {
                priceTextView.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(item.getPaidPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // Listeners are attached only for non-null callbacks; each lambda keeps the bound sale
            // but asks getCurrentPosition() at click time.
            if (onItemClicked != null) {
                itemView.setOnClickListener(v ->
                        onItemClicked.onItemClicked(item, getCurrentPosition()));
            }
            if (onItemEditClicked != null) {
                editImageBtn.setOnClickListener(v ->
                        onItemEditClicked.onItemClicked(item, getCurrentPosition()));
            }
            if (onItemDeleteClicked != null) {
                deleteImageBtn.setOnClickListener(v ->
                        onItemDeleteClicked.onItemClicked(item, getCurrentPosition()));
            }
        }
    }
}
