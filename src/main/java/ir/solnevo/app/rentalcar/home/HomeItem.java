/*
 * Base type for the cards on the home menu. It holds the icon, title, description and type name,
 * the fragment the item sits in and the fragment it leads to, and gives the adapter hooks to
 * update the card on bind and to react to taps. Subclasses override onBind to change the title,
 * description or expandable body before the adapter reads them, and override isClickable to
 * disable the card.
 */
package ir.solnevo.app.rentalcar.home;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;

import java.util.Objects;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class HomeItem {
    protected Drawable icon;
    protected final String typeName;
    // Title and description are mutable so subclasses can change them during onBind.
    protected String title;
    protected String description;
    protected BaseFragment fragment;
    protected final BaseFragment attachedFragment;

    public HomeItem(BaseFragment attachedFragment, String typeName, Drawable icon, String title, String description, BaseFragment target) {
        this.attachedFragment = attachedFragment;
        this.typeName = typeName;
        this.icon = icon;
        this.title = title;
        this.description = description;
        fragment = target;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getIconBackground() {
        return DrawableHelper.getSupportDrawable(R.drawable.circle_background_accent);
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public BaseFragment getTargetFragment() {
        return fragment;
    }

    public BaseFragment getAttachedFragment() {
        return attachedFragment;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getKey() {
        return typeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality needs the same concrete class and an identical, case-sensitive type name, so
        // HomeMenuAdapter.add skips a second item of the same class and type name.
        if (o == null || getClass() != o.getClass()) return false;
        HomeItem homeItem = (HomeItem) o;
        return Objects.equals(typeName, homeItem.typeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeName);
    }

    public boolean isClickable() {
        return true;
    }

    public void onClick(View view, LinearLayout body) {

    }

    public void onBind(View view, LinearLayout body) {

    }

}
