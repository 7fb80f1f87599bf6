/*
 * Shows SMS group panel entries. Each row has the message and a count as its title, a review state
 * as its description and a delete button. Only the delete callback is passed to the base adapter,
 * and it receives the entry and the holder's position at click time. Rows of viewType 0 come from
 * list_item_general_type_1, and other view types are built by the base adapter.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.AdminState;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.helper.StringHelper;

import java.util.Locale;

public class ListItemGeneralTyp1Adapter extends AbstractShopCarAdapter<SmsGroupPanelJDto> {
    public ListItemGeneralTyp1Adapter(OnItemClicked<SmsGroupPanelJDto> onItemDeleteClicked) {
        super(null, null, onItemDeleteClicked, R.string.empty_screen, null);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SmsGroupPanelViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_general_type_1, parent, false)
            );
        } else {
            return super.buildViewHolder(parent, viewType);
        }
    }

    private class SmsGroupPanelViewHolder extends ItemViewHolder {
        TextView title;
        TextView description;
        ImageButton deleteImageBtn;

        public SmsGroupPanelViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.titleTextView);
            description = view.findViewById(R.id.descriptionTextView);
            deleteImageBtn = view.findViewById(R.id.deleteImageBtn);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            if (isWorkerMode()) {
                deleteImageBtn.setEnabled(false);
            }

            final SmsGroupPanelJDto smsGrpJDto = list.get(position);
            // The count suffix defaults to the localized "all" text in parentheses. The number
            // replaces it only when maxCount is set and above zero: maxCount 50 gives "(50)",
            // while null or 0 keeps the "all" text.
            String countStr = "(" + itemView.getResources().getString(R.string.all) + ")";

            if (smsGrpJDto.getMaxCount() != null && smsGrpJDto.getMaxCount() > 0) {
                countStr = String.format(Locale.getDefault(), "(%d)", smsGrpJDto.getMaxCount());
            }

            // Without a message, the title is the unknown text alone and the count suffix is not
            // shown. Otherwise the title is the message, a line break and the suffix.
            if (smsGrpJDto.getMessage() == null) {
                title.setText(itemView.getResources().getString(R.string.unknown));
            } else {
                final String desc = String.format(Locale.getDefault(), "%s\n%s", smsGrpJDto.getMessage(), countStr);
                title.setText(desc);
            }

            // The state label comes from the resource id that StringHelper maps the admin state
            // to. For a REJECTED entry with a cause, the cause is added on a new line in
            // parentheses; a REJECTED entry without a cause shows the label alone.
            String stateStr = itemView.getContext().getString(
                    StringHelper.getAdminStateResId(smsGrpJDto.getAdminState())
            );
            if (smsGrpJDto.getAdminState() == AdminState.REJECTED) {
                if (smsGrpJDto.getRejectCause() != null) {
                    final String cause = smsGrpJDto.getRejectCause();
                    stateStr = stateStr + "\n(" + cause + ")";
                }
            }
            description.setText(stateStr);

            // Published entries cannot be deleted. This call sets the final enabled state, and it
            // keeps the worker-mode restriction above.
            if (smsGrpJDto.getAdminState() == AdminState.PUBLISHED) {
                deleteImageBtn.setEnabled(false);
            } else {
                deleteImageBtn.setEnabled(!isWorkerMode());
            }

            if (onItemDeleteClicked != null) {
                deleteImageBtn.setOnClickListener(view -> {
                    onItemDeleteClicked.onItemClicked(smsGrpJDto, getCurrentPosition());
                });
            }
        }
    }
}
