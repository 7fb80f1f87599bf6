/*
 * Shows vehicle images in a RecyclerView, drawing each row as a loading spinner until a drawable
 * is stored for its item. Binding a loading row calls the load listener. applyLoadedItem records a
 * drawable in mapDrawable and posts a change notice for that position. After that, getItemViewType
 * returns the image type and an ImageViewHolder shows the drawable. The list given to the
 * constructor is held, not copied, so clearAndNotify empties the caller's list along with the
 * stored drawables.
 */
package ir.solnevo.app.rentalcar.vedit;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleImageAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_TYPE_IMAGE = 1;
    private static final int VIEW_TYPE_LOADING = 0;
    /**
     * The map is keyed by the item itself, so lookups follow ImageJDto equality and equal items
     * share one drawable. A missing or null drawable means the item is not loaded yet.
     */
    Map<ImageJDto, Drawable> mapDrawable = new HashMap<>();
    List<ImageJDto> imageList;
    OnItemClicked<ImageJDto> clickListener;
    OnLoadItem<ImageJDto> loadListener;

    public VehicleImageAdapter(List<ImageJDto> imageList, OnItemClicked<ImageJDto> clickListener, OnLoadItem<ImageJDto> loadListener) {
        this.imageList = imageList;
        this.clickListener = clickListener;
        this.loadListener = loadListener;
    }

    public void clearAndNotify() {
        imageList.clear();
        mapDrawable.clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the image type gets the loading layout.
        if (viewType != VIEW_TYPE_IMAGE)
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_circle_general_wrap_width, parent, false));
        return new ImageViewHolder((LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehicle_edit_layout, parent, false)));
    }

    @Override
    public int getItemViewType(int position) {
        Drawable drawable = mapDrawable.get(imageList.get(position));
        if (drawable == null)
            return VIEW_TYPE_LOADING;
        return VIEW_TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    private class ImageViewHolder extends BaseViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.vehicleImage);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Drawable drawable = mapDrawable.get(imageList.get(position));
            imageView.setImageDrawable(drawable);
            if (clickListener != null)
                imageView.setOnClickListener(view -> clickListener.onItemClicked(imageList.get(position),
                        position));
        }

        @Override
        protected void clear() {

        }
    }

    private class LoadingViewHolder extends BaseViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            ImageJDto imageJDto = imageList.get(position);
            // No holder view is passed, only this adapter, and loadListener must be non-null here.
            // Each rebind of a row that is still loading calls the listener again, so one item can
            // be requested more than once.
            loadListener.onLoadItem(imageJDto, position, null, VehicleImageAdapter.this);
        }

        @Override
        protected void clear() {

        }
    }

    public void applyLoadedItem(ImageJDto item, int position, Drawable drawable) {
        // The drawable is stored under the item currently at position, so position must still
        // index the list.
        mapDrawable.put(imageList.get(position), drawable);
        // new Handler() uses the calling thread's Looper, so this must run on a thread that has
        // one. Posting defers notifyItemChanged until the current pass ends, so a call made
        // directly from onLoadItem during binding does not notify in the middle of layout.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }
}
