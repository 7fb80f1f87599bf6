/*
 * Lists service shops for an admin on top of AbstractShopCarAdapter, which holds the shared list,
 * the click callback and the end-of-list paging input. buildViewHolder uses the admin agency row
 * for view type 0 and leaves every other type to the parent. Each row shows the shop's titles,
 * identifier code, blocked, activated and suspended flags, and the subscription expiry as a
 * Persian date with the time cut off. The logo loads through Glide in the background and is put
 * into the row on the main thread, only if the holder still shows the same position when the image
 * arrives.
 */
package ir.solnevo.app.rentalcar.admin;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.async.RecycleViewGlidRequestListener;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;

import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class AdminServiceShopsAdapter extends AbstractShopCarAdapter<ServiceShopJDto> {

    /**
     * The callback, page limit and end-of-list hook go to the parent; its second and third
     * arguments are passed as null.
     */
    public AdminServiceShopsAdapter(OnItemClicked<ServiceShopJDto> onItemClicked, int maxPage, OnEndOfList onEndOfList) {
        super(onItemClicked, null, null, maxPage, onEndOfList);
    }

    /**
     * View type 0 is the shop row; other types, whatever the parent uses them for, are built by
     * the parent.
     */
    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemServiceShopViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.admin_agency_list_item_main, parent, false)
            );
        } else {
            return super.buildViewHolder(parent, viewType);
        }
    }

    /**
     * Extends the parent's ItemViewHolder, whose onBind runs first and whose getCurrentPosition()
     * is used below to guard against recycled rows.
     */
    private class ItemServiceShopViewHolder extends ItemViewHolder {

        TextView agencyTitle, smallTitle, expireDate, agencyIdentifierCode;
        ImageView logoImageView;
        CheckBox blocked, activated, suspended;

        public ItemServiceShopViewHolder(View itemView) {
            super(itemView);

            agencyTitle = itemView.findViewById(R.id.agency_title);
            agencyIdentifierCode = itemView.findViewById(R.id.agency_identifier_code);
            smallTitle = itemView.findViewById(R.id.small_title);
            expireDate = itemView.findViewById(R.id.sub_expire_date);
            logoImageView = itemView.findViewById(R.id.logo_image_view);
            blocked = itemView.findViewById(R.id.blocked_check_box);
            activated = itemView.findViewById(R.id.activated_check_box);
            suspended = itemView.findViewById(R.id.suspended_check_box);
        }


        @Override
        public void onBind(int position) {
            super.onBind(position);

            ServiceShopJDto serviceShopJDto = list.get(position);
            agencyTitle.setText(serviceShopJDto.getTitle());
            smallTitle.setText(serviceShopJDto.getSmallTitle());
            agencyIdentifierCode.setText(serviceShopJDto.getIdentifierCode());
            // The three check boxes mirror the shop's flags on each bind.
            blocked.setChecked(serviceShopJDto.getBlocked());
            activated.setChecked(serviceShopJDto.getActivated());
            suspended.setChecked(serviceShopJDto.getSuspend());

            // Without a subscription account the expiry text is cleared.
            SubscribeAccount subscribeAccount = serviceShopJDto.getSubscribeAccount();
            if (subscribeAccount != null) {
                PersianDate persianDate = new PersianDate(subscribeAccount.getExpireDate());

                // keep only the date part, dropping the time
                String sub_expire_date = persianDate.toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim();
                // The split regex matches one or two digits, a colon, one or two digits, a colon
                // and one or more digits, so for text like "D 9:30:15" the first piece is "D " and
                // trim gives "D"; if no time matches, the whole text is kept.
                expireDate.setText(String.format(Locale.getDefault(), "%s", sub_expire_date));

            } else {
                expireDate.setText(null);
            }
            SImageJDto logo = serviceShopJDto.getLogo();
            // A logo is loaded only when it has an id; otherwise the empty-image drawable is
            // shown.
            if (logo != null && logo.getId() != null) {
                // The placeholder goes in first so a recycled row does not keep the previous
                // shop's logo while the new one loads.
                logoImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));
                // submit() loads with no view target, so the image reaches the ImageView only
                // through the listener; the MediaStoreSignature built from the logo's updatedAt
                // time changes the cache key whenever the logo is updated, so an older cached
                // image is not reused.
                Glide.with(itemView.getContext())
                        .load(GlidUrlHelper.build(logo.getImageUri()))
                        .listener(new RecycleViewGlidRequestListener<Drawable>(this, position) {
                            // Glide can call this off the main thread, so the view work is posted
                            // to the main looper.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // executed on main thread
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    // viewHolder is the holder handed to the listener; if it now
                                    // shows another position, the row was recycled while loading
                                    // and this image is dropped.
                                    if (viewHolder.getCurrentPosition() == position) { // in case where the view has been recycled!
                                        Animation startAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_in);
                                        startAnimation.setDuration(400);
                                        logoImageView.startAnimation(startAnimation);
                                        logoImageView.setImageDrawable(resource);
                                    }
                                });
                                // Returning true tells Glide this listener handled the resource.
                                return true;
                            }

                            // Returning false lets Glide go on with its normal failure handling;
                            // the row keeps the placeholder.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .signature(new MediaStoreSignature(null, logo.getUpdatedAt().getTime(), 0))
                        .submit();
            } else {
                logoImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));
            }

            // The clicked shop is the one captured at bind time, while the position sent with it
            // is read when the tap happens.
            if (onItemClicked != null) {
                itemView.setOnClickListener(view -> onItemClicked.onItemClicked(serviceShopJDto, getCurrentPosition()));
            }
        }
    }

}
