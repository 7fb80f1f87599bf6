/*
 * Shows a list of car images in a RecyclerView and picks each row's view type from a drawable
 * cache keyed by image id. A row whose image is not yet cached binds a loading holder, which
 * starts a Glide load of the large image. When the image arrives, the drawable is cached and the
 * row is re-notified, so getItemViewType now answers the image type and an image holder binds the
 * cached drawable. The cache is read and written only on the main thread.
 */
package ir.solnevo.app.rentalcar.details;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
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

public class CarImageAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type codes; onCreateViewHolder treats any code other than VIEW_TYPE_IMAGE as loading.
     */
    private final static int VIEW_TYPE_LOADING = 0;
    private final static int VIEW_TYPE_IMAGE = 1;

    /**
     * The constructor stores the caller's list by reference, so changes the caller makes to it
     * show up in getItemCount and binding.
     */
    List<ImageJDto> imageDtos;
    /**
     * Loaded drawables by image id. Entries are added here and never removed, so a row that has
     * loaded once stays an image row for the adapter's life, and rows sharing an id share one
     * entry.
     */
    Map<Long, Drawable> mapDrawable = new HashMap<>();

    public CarImageAdapter(List<ImageJDto> list) {
        this.imageDtos = list;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_IMAGE) {
            return new LoadingViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.vehicle_image_list_loading, parent, false)
            );
        }
        return new ImageViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.vehicle_image_list_item, parent, false)
        );
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with ids 7, 8 and 9 and only 8 cached, positions 0 and 2 answer
        // VIEW_TYPE_LOADING and position 1 answers VIEW_TYPE_IMAGE.
        ImageJDto imageDto = imageDtos.get(position);
        Drawable drawable = mapDrawable.get(imageDto.getId());
        if (drawable == null)
            return VIEW_TYPE_LOADING;
        return VIEW_TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Each holder type does its own binding and reads imageDtos at the given position.
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return imageDtos.size();
    }

    private class LoadingViewHolder extends BaseViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Each bind of a loading row submits a fresh request, because nothing records an
            // earlier one.
            ImageJDto imageDto = imageDtos.get(position);
            Glide.with(itemView.getContext())
                    .load(GlidUrlHelper.build(imageDto.getUri(ImageDimension.LARGE)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide and makes no cache
                            // entry, so the row keeps its loading view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The drawable must be cached before the change is notified, or the
                            // rebind would still choose the loading view type. Both happen on the
                            // main thread, where the cache is read.
                            // Notifies on the main thread with the position captured at bind time.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                mapDrawable.put(imageDto.getId(), resource);
                                notifyItemChanged(position);
                            });
                            // Returning true marks the resource as handled, so Glide does not also
                            // deliver it to the submitted future target.
                            return true;
                        }
                    })
                    .submit();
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
            // This holder is created only for positions whose id getItemViewType found in the
            // cache.
            Drawable drawable = mapDrawable.get(imageDto.getId());
            imageView.setImageDrawable(drawable);
        }

        @Override
        protected void clear() {

        }
    }
}
