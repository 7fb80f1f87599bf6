/*
 * Home menu card for the auto service shop. On each bind it looks up the boss service shop held in
 * memory and, depending on whether that shop is blocked, not activated, suspended or past its
 * subscription, fills the card's expandable body with a notice. Except in the blocked case, the
 * notice has a button that opens AgencyServicePurchaseActivity. The purchase mode and the
 * clickable flag are fields set during onBind and read later when the user taps. Tapping the card
 * itself saves this item's shop id as currentserviceshop_id.
 */
package ir.solnevo.app.rentalcar.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.AgencyServicePurchaseActivity;
import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.Locale;

public class AutoServiceHomeItem extends HomeItem {

    /**
     * Recomputed on every onBind; the adapter reads it for the card's enabled state and again when
     * the card is tapped.
     */
    private boolean clickable = true;
    private final ServiceShopJDto serviceShop;
    /**
     * Set by onBind and read by the purchase button's listener only when tapped, so the launched
     * screen gets the value from the latest bind.
     */
    private PurchaseItemType purchaseItemType = PurchaseItemType.SUBSCRIBE_ITEM;

    public AutoServiceHomeItem(BaseFragment attachedFragment, BaseFragment targetFragment, ServiceShopJDto serviceShop) {
        super(attachedFragment, ShopType.AUTO_SERVICE.value, DrawableHelper.getSupportDrawable(R.drawable.oil_tool), attachedFragment.getString(R.string.auto_service), attachedFragment.getString(R.string.service_agency_menu), targetFragment);
        this.serviceShop = serviceShop;
    }

    @Override
    public String getKey() {
        // A fixed key, unlike the base class, which returns the type name.
        return "frag_home_agency_menu";
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public Drawable getIconBackground() {
        return DrawableHelper.getSupportDrawable(R.drawable.circle_background_yellow);
    }

    void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View view, LinearLayout body) {
        super.onClick(view, body);
        // Saves this item's own shop id, not the boss shop's, before the adapter's outer click
        // listener runs.
        Settings.put(ConfigApplication.getAppContext(), "currentserviceshop_id", serviceShop.getId().longValue());

    }

    @Override
    public void onBind(View view, LinearLayout body) {
        super.onBind(view, body);

        // Reset first so a recycled item that was disabled last time becomes tappable again unless
        // a check below disables it.
        clickable = true;

        ServiceShopJDto bossServiceShop = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        // Returning here leaves the body hidden, because the adapter sets it to GONE before
        // calling onBind.
        if (bossServiceShop == null)
            return;
        // The boss title replaces the current one only when it is at least as long, compared with
        // the title as last set; e.g. a 12-character boss title replaces a 10-character title, but
        // an 8-character one does not.
        if (bossServiceShop.getTitle() != null && bossServiceShop.getTitle().length() >= title.length())
            setTitle(bossServiceShop.getTitle());

        Resources resources = view.getResources();

        // Missing flags default to activated, not suspended and not blocked, so a shop with no
        // status data falls through to the subscription check.
        boolean activated = bossServiceShop.getActivated() != null ? bossServiceShop.getActivated() : true;
        boolean suspend = bossServiceShop.getSuspend() != null ? bossServiceShop.getSuspend() : false;
        boolean blocked = bossServiceShop.getBlocked() != null ? bossServiceShop.getBlocked() : false;

        // Checks run in priority order: blocked wins over not activated, which wins over
        // suspended, and only the blocked notice has no button.
        if (blocked) {
            String msg = resources.getString(R.string.msg_user_account_blocked);

            renderView(view, body, msg, null);
            clickable = false;
        } else if (!activated) {
            String msg = resources.getString(R.string.msg_user_account_not_activated);
            String buttonTitle = resources.getString(R.string.register_complete);
            purchaseItemType = PurchaseItemType.REGISTER_ITEM;

            renderView(view, body, msg, buttonTitle);
            clickable = false;
        } else if (suspend) {
            String msg = resources.getString(R.string.msg_user_account_deactivate);
            String buttonTitle = resources.getString(R.string.activate);
            purchaseItemType = PurchaseItemType.SUBSCRIBE_ITEM;

            renderView(view, body, msg, buttonTitle);
            clickable = false;
        } else {

            SubscribeAccount subscribeAccount = bossServiceShop.getSubscribeAccount();
            if (subscribeAccount == null)
                return;

            // Only an expired subscription with a nonzero day count shows a notice, and in this
            // branch the card stays clickable.
            boolean expired = subscribeAccount.getExpired();
            if (!expired)
                return;

            Long daysToExpire = subscribeAccount.getDayToExpire();
            if (daysToExpire == 0)
                return;

            // The absolute value is shown, so a day count of -5 appears as 5 between the two
            // strings.
            String msg = String.format(
                    Locale.getDefault(),
                    "%s %d %s",
                    resources.getString(R.string.from_subscribe_),
                    Math.abs(daysToExpire),
                    resources.getString(R.string.days_gone)
            );

            String buttonTitle = resources.getString(R.string.subscribe_extended);
            purchaseItemType = PurchaseItemType.SUBSCRIBE_ITEM;

            renderView(view, body, msg, buttonTitle);
        }

    }

    private void renderView(View view, LinearLayout body, String msg, String buttonTitle) {
        View rootView = LayoutInflater.from(view.getContext()).inflate(R.layout.notification_oil_agency_subscribe, null);
        TextView notificationTextView = rootView.findViewById(R.id.textView);
        Button participateButton = rootView.findViewById(R.id.submit);

        notificationTextView.setText(msg);
        if (buttonTitle != null) {
            participateButton.setText(buttonTitle);
            // The shop id is saved first, as in onClick. The purchase screen is started from the
            // attached fragment with request code 1100, so the result returns to that fragment.
            // Any exception is only printed.
            participateButton.setOnClickListener(v -> {
                try {
                    Settings.put(ConfigApplication.getAppContext(), "currentserviceshop_id", serviceShop.getId().longValue());

                    Intent intent = new Intent(getAttachedFragment().getActivity(), AgencyServicePurchaseActivity.class);
                    intent.putExtra("purchase_item_type", purchaseItemType.toString());
                    getAttachedFragment().startActivityForResult(intent, 1100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            // Without a button title the button is removed from the layout, leaving only the
            // message.
            participateButton.setVisibility(View.GONE);
        }

        // Clearing first keeps a rebound or recycled row from stacking several notices.
        body.removeAllViews();
        body.addView(rootView);
        body.setVisibility(View.VISIBLE);
    }
}
