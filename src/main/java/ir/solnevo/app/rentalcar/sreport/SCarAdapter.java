/*
 * Turns a list of SCarJDto into rows: buildViewHolder gives ITEM_TYPE rows an ItemCarViewHolder
 * and leaves every other view type to the parent adapter, and onBind fills each row from the
 * inherited list at its position. The three setters only store state that the next bind reads.
 * Highlighting needs both highlight and a non-blank highlightText, so a caller sets the two and
 * then refreshes the list itself. setText and normalize run inside the holder, so they read
 * whatever these fields hold at bind time.
 */
package ir.solnevo.app.rentalcar.sreport;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;
import ir.solnevo.app.rentalcar.util.CarHelper;
import ir.solnevo.app.rentalcar.util.cmp.IranLicensePlate;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.List;
import java.util.Locale;

/**
 * Search result list of the shop's cars. Each row shows model, track id, owner, mobile, plate and
 * (when enabled) the group tag, and has a quick oil service button. The text searched for can be
 * highlighted in the track id, owner name and mobile. There is no paging, edit or delete.
 */
public class SCarAdapter extends AbstractShopCarAdapter<SCarJDto> {

    /**
     * When null, the quick oil button is hidden on every row and never gets a listener.
     */
    private final OnItemClicked<SCarJDto> onQuickOilClicked;
    /**
     * Both flags start off, so a new adapter shows no group tags and marks no text.
     */
    private boolean showGroup = false;
    private boolean highlight = false;
    private String highlightText;

    public SCarAdapter(OnItemClicked<SCarJDto> onItemClicked,
                       OnItemClicked<SCarJDto> onQuickOilClicked,
                       @StringRes int emptyStringResourceId) {
        // The parent gets the item callback and the empty-list text; the null arguments are passed
        // on as they stand.
        super(onItemClicked, null, null, emptyStringResourceId, null);
        this.onQuickOilClicked = onQuickOilClicked;
    }

    /**
     * Shows the car's group tag on rows whose car has a group. No notify is sent.
     */
    public void setShowGroup(boolean showGroup) {
        this.showGroup = showGroup;
    }

    /**
     * No notify is sent; the caller refreshes the list.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    /**
     * Read only at bind time; it is trimmed there, and a null or blank value leaves every row
     * unmarked even when highlight is on.
     */
    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Any other view type is built by the parent adapter.
        if (viewType == ITEM_TYPE) {
            return new ItemCarViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.car_list_item_servicecar, parent, false));
        }
        return super.buildViewHolder(parent, viewType);
    }

    private class ItemCarViewHolder extends ItemViewHolder {

        LinearLayout plateLayout;
        TextView model;
        TextView trackId;
        TextView ownerName;
        TextView mobile;
        TextView plate;
        ImageView blueTagImage;
        TextView tagTextView;
        TextView btnQuick;

        public ItemCarViewHolder(@NonNull View iv) {
            super(iv);
            plateLayout = iv.findViewById(R.id.plateLayout);
            model = iv.findViewById(R.id.model_name);
            trackId = iv.findViewById(R.id.car_trackId);
            ownerName = iv.findViewById(R.id.car_owner);
            mobile = iv.findViewById(R.id.mobile_no);
            plate = iv.findViewById(R.id.plate);
            blueTagImage = iv.findViewById(R.id.blueTagImage);
            tagTextView = iv.findViewById(R.id.tagTextView);
            btnQuick = iv.findViewById(R.id.btnQuickTextView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // list is the parent's list, so position must be below its size when the holder is
            // bound.
            final SCarJDto carJDto = list.get(position);

            model.setText(CarHelper.modelNameResolver(carJDto.getCarType()));
            // A null track id clears the view rather than leaving the text of a recycled row.
            setText(trackId, carJDto.getTrackId());

            // A null or empty owner name shows the "unknown" text, which is never highlighted.
            if (carJDto.getOwnerName() == null || carJDto.getOwnerName().isEmpty()) {
                ownerName.setText(R.string.unknown);
            } else {
                setText(ownerName, carJDto.getOwnerName());
            }

            // Only the first owner's number is shown.
            final List<CarOwnerJDto> owners = carJDto.getCarOwners();
            // An empty owner list, or a first owner without a number, shows "unknown"; later
            // owners are not looked at.
            if (owners == null || owners.isEmpty() || owners.get(0).getMobileNo() == null) {
                mobile.setText(R.string.unknown);
            } else {
                setText(mobile, String.format(Locale.getDefault(), "%s", owners.get(0).getMobileNo()));
            }

            if (carJDto.getPlate() != null && !carJDto.getPlate().isEmpty()) {
                plateLayout.setVisibility(View.VISIBLE);
                // When formatPlate returns null, the raw plate is shown, so a plate it cannot
                // format still appears.
                String format = IranLicensePlate.formatPlate(Locale.getDefault(), carJDto.getPlate(), true);
                plate.setText(format != null ? format : carJDto.getPlate());
            } else {
                plateLayout.setVisibility(View.GONE);
            }

            GroupJDto group = carJDto.getGroup();
            // The tag needs all three: showGroup on, a group, and a group name; otherwise tag and
            // icon are both hidden.
            if (showGroup && group != null && group.getName() != null) {
                tagTextView.setText(group.getName());
                tagTextView.setVisibility(View.VISIBLE);
                blueTagImage.setVisibility(View.VISIBLE);
            } else {
                tagTextView.setVisibility(View.GONE);
                blueTagImage.setVisibility(View.GONE);
            }

            // Visibility is set on every bind, since a recycled holder may come from an adapter
            // state with another callback.
            btnQuick.setVisibility(onQuickOilClicked != null ? View.VISIBLE : View.GONE);

            // getCurrentPosition is called on click, not here, so a click reports the row's
            // position at that moment. An IndexOutOfBoundsException is answered by posting a full
            // refresh: posting runs it after the current pass, as RecyclerView rejects notify
            // calls made while it computes a layout.
            try {
                if (onItemClicked != null) {
                    itemView.setOnClickListener(v ->
                            onItemClicked.onItemClicked(carJDto, getCurrentPosition()));
                }
                if (onQuickOilClicked != null) {
                    btnQuick.setOnClickListener(v ->
                            onQuickOilClicked.onItemClicked(carJDto, getCurrentPosition()));
                }
            } catch (IndexOutOfBoundsException e) {
                new Handler().post(SCarAdapter.this::notifyDataSetChanged);
            }
        }

        /**
         * Sets the text, marking the first match of the highlight text when highlighting is on.
         * Digits are compared in their US form and letters without case, so "۱۲" matches "12";
         * a query typed with spaces, such as "0912 345 6789", also matches without them.
         */
        private void setText(TextView view, String text) {
            if (text == null) {
                view.setText(null);
                return;
            }
            // With highlighting off or no query, the plain text is shown and no span is built.
            if (!highlight || highlightText == null || highlightText.trim().isEmpty()) {
                view.setText(text);
                return;
            }
            String haystack = normalize(text);
            String needle = normalize(highlightText.trim());
            // Example: text "09123456789" and query "0912 345". The spaced needle is not found, so
            // spaces are stripped to "0912345", which is found at 0; end is 0 + 7, and characters
            // 0 to 6 are marked.
            int start = haystack.indexOf(needle);
            if (start < 0) {
                needle = needle.replaceAll("\\s+", "");
                // Guards against an empty needle, which indexOf would find at index 0 and mark
                // nothing.
                start = needle.isEmpty() ? -1 : haystack.indexOf(needle);
            }
            if (start < 0) {
                view.setText(text);
                return;
            }
            // end uses the needle that matched, spaced or stripped, and the indexes hold in text
            // because normalize keeps the length.
            int end = start + needle.length();
            SpannableString spannable = new SpannableString(text);
            int color = ContextCompat.getColor(view.getContext(), R.color.colorAccent);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        }

        /**
         * Keeps the length, so indexes found here are valid in the original text.
         */
        private String normalize(String s) {
            String us = NumberHelper.numbersConvertToUsLocale(s);
            String lower = us.toLowerCase(Locale.US);
            // Lowercasing can lengthen a string (U+0130 becomes two characters), so that text
            // keeps its case and its match becomes case-sensitive.
            return lower.length() == us.length() ? lower : us;
        }

        /**
         * Nothing to release: onBind resets every view of the row.
         */
        @Override
        protected void clear() {
        }
    }
}
