/*
 * Shows a read-only history of SMS messages. Each row has the recipient's name and mobile, the
 * message text, the date of the last update and a colored delivery status. It passes no click
 * callbacks to AbstractShopCarAdapter, only the empty-message resource and the end-of-list
 * listener. View type 0 gets the history row layout and other types are built by the parent.
 */
package ir.solnevo.app.rentalcar.shop;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.SmsStatus;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsHistoryJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.ColorHelper;

import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class SmsHistoryAdapter extends AbstractShopCarAdapter<SmsHistoryJDto> {

    public SmsHistoryAdapter(int emptyStringResourceId, OnEndOfList endOfList) {
        super(null, null, null, emptyStringResourceId, endOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemSmsHistoryViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.sms_history_list_item_servicecar, parent,
                            false));
        }

        return super.buildViewHolder(parent, viewType);
    }

    private class ItemSmsHistoryViewHolder extends ItemViewHolder {

        TextView name, mobile, message, status, updatedAt;

        public ItemSmsHistoryViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.nameTextView);
            this.mobile = itemView.findViewById(R.id.mobileTextView);
            this.status = itemView.findViewById(R.id.statusTextView);
            this.message = itemView.findViewById(R.id.messageTextView);
            this.updatedAt = itemView.findViewById(R.id.updateAtTextView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final Resources resources = itemView.getResources();

            final SmsHistoryJDto smsHistoryJDto = list.get(position);

            // The update time is turned into a Persian-calendar string by PersianDate.
            PersianDate persianDate = new PersianDate(smsHistoryJDto.getUpdatedAt());
            // The split pattern matches an h:m:s time with one- or two-digit hours and minutes,
            // and the text before its first match is kept and trimmed. For example, "X 9:5:30 Y"
            // becomes "X", and text with no time in it is kept whole.
            String dateString = persianDate.toString();
            // keep only the date part, dropping the time
            dateString = dateString.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim();

            updatedAt.setText(String.format(Locale.getDefault(), "%s", dateString));


            // Without an owner, name and mobile are not set here. An owner with a null or empty
            // name shows the unknown string.
            if (smsHistoryJDto.getOwner() != null) {

                String owner = smsHistoryJDto.getOwner().getOwnerName();
                if (owner == null || owner.isEmpty())
                    owner = resources.getString(R.string.unknown);

                name.setText(owner);
                mobile.setText(smsHistoryJDto.getOwner().getMobileNo());

            }

            // The numeric status is mapped through SmsStatus.getByOrdinal. WAIT, PENDING and RETRY
            // share the dark blue waiting label, SUCCESS is dark green and FAIL is dark red. A
            // null result shows the unknown string without setting a color.
            SmsStatus smsStatus = SmsStatus.getByOrdinal(smsHistoryJDto.getStatus());

            if (smsStatus != null)
                switch (smsStatus) {
                    case WAIT:
                    case PENDING:
                    case RETRY:
                        status.setTextColor(ColorHelper.getColor(R.color.colorBlueDark));
                        status.setText(resources.getString(R.string.sms_status_wait));
                        break;
                    case SUCCESS:
                        status.setTextColor(ColorHelper.getColor(R.color.colorGreenDark));
                        status.setText(resources.getString(R.string.sms_status_sent));
                        break;
                    case FAIL:
                        status.setTextColor(ColorHelper.getColor(R.color.colorRedDark));
                        status.setText(resources.getString(R.string.sms_status_fail));
                        break;

                }
            else
                status.setText(resources.getString(R.string.unknown));

            message.setText(smsHistoryJDto.getMessage());
        }

        @Override
        protected void clear() {

        }
    }
}
