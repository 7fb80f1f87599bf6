/*
 * Lists service shops, using its own row layout for view type 0 and leaving every other view type
 * to the base shop adapter. Each row shows the shop title, the state text of the city or an
 * unknown label, and a blue-tag badge, then loads the logo with Glide. Rows are recycled, so the
 * loaded logo is applied only if the holder still shows the position it was bound for. The load's
 * cache signature follows the logo's update time, so a changed logo is fetched again.
 */
package ir.solnevo.app.rentalcar.ejaroo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.async.RecycleViewGlidRequestListener;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;

public class EjarooServiceShopsAdapter extends AbstractShopCarAdapter<ServiceShopJDto> {

    public EjarooServiceShopsAdapter(OnItemClicked<ServiceShopJDto> onItemClicked, int layoutType, OnEndOfList onEndOfList) {
        // The two middle arguments are passed as null; the others go straight to the base adapter.
        super(onItemClicked, null, null, layoutType, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemServiceShopViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.auto_ejaroo_list_item_servicecar, parent, false)
            );
        }
        return super.buildViewHolder(parent, viewType);
    }

    private class ItemServiceShopViewHolder extends ItemViewHolder {

        TextView agencyTitle;
        TextView cityName;
        ImageView logoImageView;
        ImageView optionImageView0;
        TextView autoServiceTextBtn;

        public ItemServiceShopViewHolder(View itemView) {
            super(itemView);
            this.agencyTitle = itemView.findViewById(R.id.agency_title);
            this.cityName = itemView.findViewById(R.id.city_name);
            this.logoImageView = itemView.findViewById(R.id.logoImageView);
            this.optionImageView0 = itemView.findViewById(R.id.optionImageView0);
            this.autoServiceTextBtn = itemView.findViewById(R.id.autoServiceTextBtn);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // list comes from the base adapter and is indexed by the adapter position passed to
            // onBind.
            ServiceShopJDto serviceShopJDto = list.get(position);
            this.agencyTitle.setText(serviceShopJDto.getTitle());
            // Without an address the row shows the unknown string; otherwise the text comes from
            // getState() on the address's city.
            if (serviceShopJDto.getAddress() != null)
                this.cityName.setText(serviceShopJDto.getAddress().getCity().getState());
            else
                this.cityName.setText(itemView.getResources().getString(R.string.unknown));
            // The tag is a Boolean, so null counts as false and hides the badge.
            if (serviceShopJDto.getBlueTag() != null && serviceShopJDto.getBlueTag()) {
                optionImageView0.setVisibility(View.VISIBLE);
            } else {
                optionImageView0.setVisibility(View.GONE);
            }
            SImageJDto sImageJDto = serviceShopJDto.getLogo();
            // A logo with no object or no id gets the empty-image drawable without any load,
            // posted so it is set after this bind returns.
            if (sImageJDto == null || sImageJDto.getId() == null) {
                new Handler(Looper.getMainLooper())
                        .post(() -> logoImageView.setImageDrawable(DrawableHelper.getDrawable(itemView.getContext(), R.drawable.ic_image_empty_512dp)));
            } else {

                // Until this load completes, the row shows the empty-image drawable instead of
                // the logo from its previous binding.
                logoImageView.setImageDrawable(DrawableHelper.getDrawable(itemView.getContext(), R.drawable.ic_image_empty_512dp));
                // The request's cache key includes the logo's update time through
                // MediaStoreSignature, so a newer updatedAt misses the cache and reloads;
                // getUpdatedAt() must be non-null on this path.
                Glide.with(itemView.getContext())
                        .load(GlidUrlHelper.build(sImageJDto.getImageUri()))
                        .listener(new RecycleViewGlidRequestListener<Drawable>(this, position) {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                new Handler(Looper.getMainLooper())
                                        .post(() -> {
                                            // viewHolder and position come from the listener,
                                            // which was built with this holder and the bind
                                            // position. If the holder has since been rebound to
                                            // another row, the late logo is dropped instead of
                                            // being shown in the wrong row.
                                            if (viewHolder.getCurrentPosition() == position) {
                                                Animation animation = AnimationUtils.loadAnimation(ItemServiceShopViewHolder.this.itemView.getContext(), R.anim.fade_in);
                                                // The fade-in lasts 400 ms whatever duration the
                                                // animation resource declares.
                                                animation.setDuration(400);
                                                logoImageView.startAnimation(animation);
                                                logoImageView.setImageDrawable(resource);
                                            } else {
                                                Log.i("Glid-async", "viewHolder reused!");
                                            }
                                        });
                                // True marks the resource as handled, so Glide does not also hand
                                // it to the submitted future target.
                                return true;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // False hands the failure to Glide, and the placeholder set before
                                // the load stays in place.
                                return false;
                            }
                        })
                        .signature(new MediaStoreSignature(null, sImageJDto.getUpdatedAt().getTime(), 0))
                        .submit();
            }
            if (onItemClicked != null) {
                // The position is read at click time through getCurrentPosition rather than taken
                // from the bind-time value; when there is no callback, no listener is set.
                itemView.setOnClickListener(v -> onItemClicked.onItemClicked(serviceShopJDto, getCurrentPosition()));
            }
        }
    }
}
