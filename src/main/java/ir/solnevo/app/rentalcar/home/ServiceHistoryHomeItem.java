/*
 * A simple home item with a fixed icon, the service booklet title and a fixed description string,
 * while its type name and target fragment come from the caller. Its only change from the base is a
 * pink icon background.
 */
package ir.solnevo.app.rentalcar.home;

import android.graphics.drawable.Drawable;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;

public class ServiceHistoryHomeItem extends SimpleHomeItem {

    public ServiceHistoryHomeItem(BaseFragment attachedFragment, String typeName, BaseFragment targetFragment) {
        super(attachedFragment, typeName, DrawableHelper.getDrawable(R.drawable.ic_build_white), attachedFragment.getString(R.string.service_booklet), attachedFragment.getString(R.string.msg_user_service_desc), targetFragment);
    }

    @Override
    public Drawable getIconBackground() {
        return DrawableHelper.getDrawable(R.drawable.circle_background_accentpink);
    }
}
