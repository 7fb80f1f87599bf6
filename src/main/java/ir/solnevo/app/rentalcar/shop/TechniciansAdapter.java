/*
 * Shows technicians in a shop-car list, building technician rows for view type 0 and leaving other
 * view types to the superclass. Each bind fills the name and mobile fields, then applies the boss,
 * deleted and deactivated flags, in that order, to the edit and delete buttons and to the shown
 * text. Row and button clicks pass the bound item and the position read at click time to the
 * constructor's callbacks. updateItem lets a caller swap one edited technician in place.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class TechniciansAdapter extends AbstractShopCarAdapter<TechnicianJDto> {

    public TechniciansAdapter(OnItemClicked<TechnicianJDto> onItemClicked,
                              OnItemClicked<TechnicianJDto> onItemEditClicked,
                              OnItemClicked<TechnicianJDto> onItemDeleteClicked, int userRole, OnEndOfList onEndOfList) {
        super(onItemClicked, onItemEditClicked, onItemDeleteClicked, userRole, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 gets the technician layout; any other type is built by the superclass.
        if (viewType == 0) {
            return new TechnicianItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.technician_list_item_agency, parent, false));
        }
        return super.buildViewHolder(parent, viewType);
    }

    /**
     * Replaces the technician at position and redraws only that row; a position at or past the
     * end, e.g. 3 in a list of 3, is ignored. Removing and then adding at the same index keeps
     * every other row in its place.
     */
    public void updateItem(TechnicianJDto item, int position) {
        if (list.size() <= position)
            return;
        list.remove(position);
        list.add(position, item);
        notifyItemChanged(position);
    }

    private class TechnicianItemViewHolder extends AbstractShopCarAdapter<TechnicianJDto>.ItemViewHolder {

        TextView firstName;
        TextView lastName;
        TextView mobileNo;
        ImageButton editImageBtn;
        ImageButton deleteImageBtn;

        public TechnicianItemViewHolder(View itemView) {
            super(itemView);
            firstName = (TextView) itemView.findViewById(R.id.firstNameTextView);
            lastName = (TextView) itemView.findViewById(R.id.lastNameTextView);
            mobileNo = (TextView) itemView.findViewById(R.id.mobileTextView);
            editImageBtn = (ImageButton) itemView.findViewById(R.id.editImageBtn);
            deleteImageBtn = (ImageButton) itemView.findViewById(R.id.deleteImageBtn);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Both buttons are re-enabled (delete stays disabled in worker mode) before any
            // per-item rule is applied, because a reused holder keeps the previous row's state.
            deleteImageBtn.setEnabled(!isWorkerMode());
            editImageBtn.setEnabled(true);
            TechnicianJDto item = list.get(position);

            if (item.getFirstName() != null) {
                firstName.setText(item.getFirstName());
            } else {
                firstName.setText(itemView.getResources().getString(R.string.unknown));
            }

            if (item.getLastName() != null) {
                lastName.setText(item.getLastName());
            } else {
                lastName.setText(itemView.getResources().getString(R.string.unknown));
            }

            if (item.getMobileNo() != null) {
                mobileNo.setText(item.getMobileNo());
            }

            // A boss can't be deleted, and the mobile field is overwritten with the boss label, so
            // this check must stay after the mobile number is set.
            if (PropertyHelper.pars(item.getBoss(), false)) {
                deleteImageBtn.setEnabled(false);
                mobileNo.setText(itemView.getResources().getString(R.string.boss));
            }

            // A deleted technician locks both buttons and skips the deactivated check entirely, so
            // deleted takes precedence over deactivated.
            if (PropertyHelper.pars(item.getDeleted(), false)) {
                deleteImageBtn.setEnabled(false);
                editImageBtn.setEnabled(false);
            } else {
                if (PropertyHelper.pars(item.getDeactive(), false)) {
                    editImageBtn.setEnabled(false);
                    // The local variable shadows the field, hence the qualified access. The text
                    // is read back from the view, so the suffix is added to whatever is shown,
                    // e.g. the unknown label followed by the deactivate label in parentheses when
                    // the first name is null.
                    String firstName = TechnicianItemViewHolder.this.firstName.getText().toString();
                    String s = String.format(Locale.getDefault(), "%s(%s)",
                            firstName, itemView.getResources().getString(R.string.deactivate));
                    TechnicianItemViewHolder.this.firstName.setText(s);
                }
            }

            // Each listener is set only when its callback is non-null; the lambda captures the
            // bound item but calls getCurrentPosition() when clicked.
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
