/*
 * Shows car owners as list rows, each with a name, a mobile number, two SMS-preference checkboxes,
 * and edit, call and add-to-contact buttons. It builds on AbstractShopCarAdapter, which holds the
 * shared list and the click and edit callbacks, and adds its own callback for adding an owner to
 * contacts. View type 0 gets the owner row layout and other types are built by the parent.
 * updateItem swaps one owner in place so that only that row is rebound.
 */
package ir.solnevo.app.rentalcar.shop;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

public class OwnerAdapter extends AbstractShopCarAdapter<CarOwnerJDto> {

    /**
     * Called with the owner and its current row position when the add-to-contact button is tapped;
     * when null, that button gets no listener.
     */
    OnItemClicked<CarOwnerJDto> onItemAddToContact;

    public OwnerAdapter(OnItemClicked<CarOwnerJDto> onItemClicked,
                        OnItemClicked<CarOwnerJDto> onItemClickedEdit
            , OnItemClicked<CarOwnerJDto> onItemAddToContact
            , int emptyStringResourceId, OnEndOfList endOfList) {
        // The parent's third callback slot gets null, so this adapter uses only the click, edit
        // and add-to-contact callbacks.
        super(onItemClicked, onItemClickedEdit, null, emptyStringResourceId, endOfList);
        this.onItemAddToContact = onItemAddToContact;
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new OwnerItemViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.owner_list_item_agency, parent,
                                    false));
        }

        return super.buildViewHolder(parent, viewType);
    }

    public void updateItem(CarOwnerJDto item, int position) {

        // Positions at or past the end are ignored; for example, with 3 owners, position 3 does
        // nothing. The old entry is replaced at the same index, so the row keeps its place and
        // only notifyItemChanged is needed.
        if (list.size() <= position)
            return;
        list.remove(position);
        list.add(position, item);
        notifyItemChanged(position);
    }

    private class OwnerItemViewHolder extends ItemViewHolder {

        ImageButton editImageBtn;
        ImageButton callImageBtn;
        Button addToContactBtn;

        TextView carOwner, mobile;
        CheckBox receiveGroupSms;
        CheckBox receiveCelebrateSms;

        public OwnerItemViewHolder(View itemView) {
            super(itemView);

            carOwner = itemView.findViewById(R.id.carOwnerTextView);
            mobile = itemView.findViewById(R.id.mobileTextView);
            receiveGroupSms = itemView.findViewById(R.id.receive_group_sms);
            receiveCelebrateSms = itemView.findViewById(R.id.receive_celebrate_sms);
            editImageBtn = itemView.findViewById(R.id.editImageBtn);
            callImageBtn = itemView.findViewById(R.id.callImageBtn);
            addToContactBtn = itemView.findViewById(R.id.addToContactBtn);

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // In worker mode the edit button is disabled, though its listener is still attached
            // below.
            if (isWorkerMode()) {
                editImageBtn.setEnabled(false);
            }

            final CarOwnerJDto carOwner = list.get(position);

            // A null name or mobile number shows the shared unknown string instead of an empty
            // field.
            if (carOwner.getOwnerName() == null)
                this.carOwner.setText(itemView.getResources()
                        .getString(R.string.unknown));
            else
                this.carOwner.setText(carOwner.getOwnerName());

            if (carOwner.getMobileNo() == null)
                this.mobile.setText(itemView.getResources()
                        .getString(R.string.unknown));
            else
                this.mobile.setText(carOwner.getMobileNo());

            this.receiveCelebrateSms.setChecked(PropertyHelper.pars(carOwner.getReceiveCelebrateSms()));
            this.receiveGroupSms.setChecked(PropertyHelper.pars(carOwner.getReceiveGroupSms()));

            // Each listener reads getCurrentPosition() when tapped rather than capturing the bound
            // position, so the reported index follows later inserts or removals. A null callback
            // leaves its view without a listener.
            if (onItemClicked != null)
                itemView.setOnClickListener(l -> onItemClicked.onItemClicked(carOwner, getCurrentPosition()));

            if (onItemEditClicked != null)
                editImageBtn.setOnClickListener(l -> onItemEditClicked.onItemClicked(carOwner, getCurrentPosition()));

            if (onItemAddToContact != null)
                addToContactBtn.setOnClickListener(l -> onItemAddToContact.onItemClicked(carOwner, getCurrentPosition()));

            // ACTION_DIAL opens the phone dialer with the number filled in but does not place the
            // call. For an owner with no mobile number, the tap does nothing.
            callImageBtn.setOnClickListener(l -> {
                if (carOwner.getMobileNo() == null)
                    return;
                String call = "tel:" + carOwner.getMobileNo();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(call));
                itemView.getContext().startActivity(callIntent);
            });

        }

    }
}
