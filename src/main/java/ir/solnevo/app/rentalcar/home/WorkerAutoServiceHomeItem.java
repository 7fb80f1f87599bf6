/*
 * Home menu card for a service shop where the user works as a co-worker. Each bind rebuilds the
 * title with a co-worker suffix. When the shop or the user's technician record blocks use, it
 * disables the card and replaces the description with a status message, rather than showing a
 * notice in the body. Tapping an enabled card saves the shop id as currentserviceshop_id.
 */
package ir.solnevo.app.rentalcar.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.Locale;

public class WorkerAutoServiceHomeItem extends HomeItem {

    private final ServiceShopJDto serviceShop;
    private boolean clickable = true;

    public WorkerAutoServiceHomeItem(BaseFragment attachedFragment, BaseFragment targetFragment, ServiceShopJDto serviceShop) {
        // Appending the shop id to the type name makes each shop's item distinct for equals, add
        // and delete. For example, shop 42 gets frag_home_worker_menu_42, which is also its key
        // because getKey is not overridden.
        super(attachedFragment, "frag_home_worker_menu_" + serviceShop.getId(), DrawableHelper.getDrawable(R.drawable.oil_tool), attachedFragment.getString(R.string.auto_service_worker), attachedFragment.getString(R.string.service_agency_worker_menu), targetFragment);
        this.serviceShop = serviceShop;
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public Drawable getIconBackground() {
        return DrawableHelper.getDrawable(R.drawable.circle_background_blue);
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void onClick(View view, LinearLayout body) {
        super.onClick(view, body);
        Settings.put(ConfigApplication.getAppContext(), "currentserviceshop_id", serviceShop.getId().longValue());

    }

    @Override
    public void onBind(View view, LinearLayout body) {
        super.onBind(view, body);

        // Reset on each bind so a card disabled earlier can be enabled again once its status
        // clears.
        clickable = true;
        Resources resources = view.getResources();

        // The title is rebuilt from the shop title on each bind, so the suffix is never added twice.
        if (serviceShop.getTitle() != null) {
            String modifiedTitle = String.format(Locale.getDefault(), "%s(%s)", serviceShop.getTitle(), resources.getString(R.string.co_worker));
            setTitle(modifiedTitle);
        }


        // Missing flags mean activated and not suspended. The shop checks come first, then the
        // worker record, then the subscription.
        boolean activated = serviceShop.getActivated() != null ? serviceShop.getActivated() : true;
        boolean suspend = serviceShop.getSuspend() != null ? serviceShop.getSuspend() : false;

        if (!activated) {
            String msg = resources.getString(R.string.msg_user_agency_account_not_activated);
            setDescription(msg);
            clickable = false;
        } else if (suspend) {
            String msg = resources.getString(R.string.msg_user_agency_account_deactivate);
            setDescription(msg);
            clickable = false;
        } else {

            // A missing worker record is treated like a deleted worker and shows the same message.
            TechnicianJDto worker = ServiceShopHelper.getWorkerOfServiceShop(serviceShop);

            if (worker == null) {
                String msg = resources.getString(R.string.worker_deleted);
                setDescription(msg);
                clickable = false;
            } else {
                // Deleted is checked before deactive, so a worker with both flags shows the
                // deleted message.
                if (PropertyHelper.pars(worker.getDeleted(), false)) {
                    String msg = resources.getString(R.string.worker_deleted);
                    setDescription(msg);
                    clickable = false;
                } else if (PropertyHelper.pars(worker.getDeactive(), false)) {
                    String msg = resources.getString(R.string.worker_deactivate);

                    setDescription(msg);
                    clickable = false;
                } else {
                    // With no subscription data, or a subscription that has not expired, the
                    // description is left unchanged.
                    SubscribeAccount subscribeAccount = serviceShop.getSubscribeAccount();
                    if (subscribeAccount == null)
                        return;

                    boolean expired = subscribeAccount.getExpired();
                    if (!expired)
                        return;

                    // An expired subscription only changes the description, and the card stays
                    // clickable.
                    String msg = resources.getString(R.string.subscribe_agency_expire_soon);
                    setDescription(msg);

                }
            }


        }


    }
}
