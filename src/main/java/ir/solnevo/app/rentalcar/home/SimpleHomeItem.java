/*
 * A concrete home item that keeps every default of HomeItem: it is always clickable, its bind and
 * click do nothing, and it uses the accent icon background.
 */
package ir.solnevo.app.rentalcar.home;

import android.graphics.drawable.Drawable;

import ir.solnevo.app.rentalcar.fragment.BaseFragment;

@SuppressWarnings("unused")
public class SimpleHomeItem extends HomeItem {
    public SimpleHomeItem(BaseFragment attachedFragment, String typeName, Drawable icon, String title, String description, BaseFragment target) {
        super(attachedFragment, typeName, icon, title, description, target);
    }
}
