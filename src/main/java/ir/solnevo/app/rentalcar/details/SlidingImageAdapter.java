/*
 * Feeds car images to a ViewPager and builds a new page view for each position it instantiates,
 * then starts a Glide load of that image's large version. The page's root view serves both as the
 * key the pager tracks and as the lookup key into holders. destroyItem uses that lookup to cancel
 * the page's request and drop its cached drawable. When a load finishes, the drawable is cached by
 * image id, and on the main thread the page swaps its progress bar for the image. No adapter state
 * is kept across saveState and restoreState.
 */
package ir.solnevo.app.rentalcar.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.ImageDimension;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlidingImageAdapter extends PagerAdapter {

    private final static int VIEW_TYPE_LOADING = 0;
    private final static int VIEW_TYPE_IMAGE = 1;

    List<ImageJDto> imageDtos;
    Map<Long, Drawable> mapDrawable = new HashMap<>();
    /**
     * Live pages by root view; instantiateItem adds entries and destroyItem removes them.
     */
    private final Map<View, LoadingViewHolder> holders = new HashMap<>();
    /**
     * Used to inflate each page; kept for the adapter's lifetime.
     */
    private final Context context;

    public SlidingImageAdapter(Context context, List<ImageJDto> list) {
        this.context = context;
        this.imageDtos = list;
    }

    @Override
    public int getCount() {
        return imageDtos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself, so the key and the view
        // are the same instance.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Looks up the holder by the same view that instantiateItem stored; a view that was never
        // stored yields null, and then only the view is removed.
        LoadingViewHolder holder = holders.remove(object);
        if (holder != null && holder.request != null) {
            // Evicting the drawable means a page re-created for this position loads its image
            // again.
            mapDrawable.remove(holder.imageId);
            // Clearing the future target cancels a load still in flight and releases its resource.
            Glide.with(holder.getItemView().getContext()).clear(holder.request);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LoadingViewHolder holder = new LoadingViewHolder(
                LayoutInflater
                        .from(context)
                        .inflate(R.layout.vehicle_image_slide_item, container, false)
        );
        // Binding sets the image id and request that destroyItem needs later, so it must happen
        // before the page is registered and shown.
        holder.onBind(position);
        holders.put(holder.getItemView(), holder);
        container.addView(holder.getItemView(), 0);
        return holder.getItemView();
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {

    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returns null, so the pager has no state to pass back, and restoreState ignores its input
        // anyway.
        return null;
    }

    private class LoadingViewHolder extends BaseViewHolder {

        private ImageView imageView;
        private ProgressBar progressBar;
        /**
         * The pending load, kept so destroyItem can clear it.
         */
        private FutureTarget<Drawable> request;
        private Long imageId;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vehicleImage);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            ImageJDto imageDto = imageDtos.get(position);
            // The spinner shows until a load succeeds, and a failed load leaves it visible with no
            // image.
            progressBar.setVisibility(View.VISIBLE);
            imageId = imageDto.getId();
            request = Glide.with(itemView.getContext())
                    .load(GlidUrlHelper.build(imageDto.getUri(ImageDimension.LARGE)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // False hands the failure to Glide; the page keeps its progress bar.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The map and view changes are posted to the main thread. The captured
                            // views belong to this page even if it has since been destroyed.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                mapDrawable.put(imageDto.getId(), resource);
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageDrawable(resource);
                            });
                            // True stops Glide from also passing the resource to the submitted
                            // future target.
                            return true;
                        }
                    })
                    .submit();
        }

        protected View getItemView() {
            return itemView;
        }

        @Override
        protected void clear() {

        }
    }

    private class ImageViewHolder extends BaseViewHolder {

        private ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vehicleImage);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            ImageJDto imageDto = imageDtos.get(position);
            // Reads the cache that the loading holder fills; an id that is not cached sets a null
            // drawable, which clears the view.
            Drawable drawable = mapDrawable.get(imageDto.getId());
            imageView.setImageDrawable(drawable);
        }

        protected View getItemView() {
            return itemView;
        }

        @Override
        protected void clear() {

        }
    }
}
