/*
 * Shows a paged list of shop cars in a RecyclerView, with one placeholder row carrying a
 * configurable message whenever the list is empty. Items come in through addItem, which skips
 * duplicates by equality or by id. updateItem and deleteItem find rows by id and notify only the
 * affected position. Binding the last real row posts an end-of-list callback with the current
 * page, and the caller loads more data and sets the next page through setPage. Each car row shows
 * model, tracking id, owner, first owner's mobile, group and formatted plate, with click, edit,
 * delete, post and dial actions.
 */
package ir.solnevo.app.rentalcar.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.CarHelper;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.cmp.IranLicensePlate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopCarAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type values returned by getItemViewType: ITEM_TYPE while the list has entries, and
     * EMPTY_TYPE for the single placeholder row otherwise.
     */
    private final int ITEM_TYPE = 0;
    private final int EMPTY_TYPE = 1;
    private final int emptyStringResourceId;
    private final OnEndOfList endOfList;
    private List<SCarJDto> list;
    /**
     * Page number handed to the end-of-list callback. This class never changes it; the caller
     * does, through setPage.
     */
    private int page = 0;

    private OnItemClicked<SCarJDto> onItemClicked;
    private final OnItemClicked<SCarJDto> onItemEditClicked;
    private final OnItemClicked<SCarJDto> onItemDeleteClicked;
    private final OnItemClicked<SCarJDto> onItemPostClicked;
    private boolean workerMode = false;

    public ShopCarAdapter(OnItemClicked<SCarJDto> onItemClicked,
                          OnItemClicked<SCarJDto> onItemClickedEdit,
                          OnItemClicked<SCarJDto> onItemClickedDelete,
                          OnItemClicked<SCarJDto> onItemClickedPost,
                          int emptyStringResourceId, OnEndOfList endOfList) {
        this.onItemClicked = onItemClicked;
        this.onItemEditClicked = onItemClickedEdit;
        this.onItemDeleteClicked = onItemClickedDelete;
        this.onItemPostClicked = onItemClickedPost;
        this.emptyStringResourceId = emptyStringResourceId;
        this.endOfList = endOfList;
        this.list = new ArrayList<>();
    }

    public void setWorkerMode(boolean workerMode) {
        this.workerMode = workerMode;
    }

    public boolean isWorkerMode() {
        return workerMode;
    }

    public int size() {
        return list.size();
    }

    public void addItem(SCarJDto carJDto) {
        // A car is skipped if an equal object is already listed or if any listed car has the same
        // id, so a fresh copy of a listed car is not added twice. Both ids must be non-null,
        // because longValue is called on them. No notify call is made here, so the caller must
        // notify the adapter after adding.
        if (!list.contains(carJDto)) {
            boolean iExist = false;

            for (SCarJDto item : list) {
                if (item.getId().longValue() == carJDto.getId().longValue()) {
                    iExist = true;
                    break;
                }
            }

            if (!iExist)
                list.add(carJDto);
        }
    }


    /**
     * Adds each car in turn with the same duplicate checks, keeping the incoming order.
     */
    public void addItem(SCarJDtoList carJDtoList) {
        for (SCarJDto carJDto : carJDtoList)
            addItem(carJDto);
    }

    /**
     * Matches by id rather than by object, replaces the entry at the same index and rebinds only
     * that row. A car whose id is not listed is ignored.
     */
    public void updateItem(SCarJDto item) {
        int foundedItem = -1;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().longValue() == item.getId().longValue()) {
                foundedItem = i;
                break;
            }
        }

        if (foundedItem == -1)
            return;

        list.remove(foundedItem);
        list.add(foundedItem, item);
        notifyItemChanged(foundedItem);
    }

    public void deleteItem(long id) {
        int foundedItem = -1;

        for (int i = 0; i < list.size(); i++) {
            // Comparing the Long id with the long argument unboxes it, so values are compared
            // rather than references.
            if (list.get(i).getId() == id) {
                foundedItem = i;
                break;
            }
        }

        if (foundedItem == -1)
            return;

        list.remove(foundedItem);
        // When the last car is removed, the item count stays at 1 because the placeholder takes
        // its place. For example, deleting the only car keeps position 0 but changes its view
        // type, so it is reported as changed rather than removed.
        if (list.isEmpty())
            notifyItemChanged(0);
        else
            notifyItemRemoved(foundedItem);

    }

    public void clearItems() {
        this.list.clear();
        notifyDataSetChanged();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE) {
            return new ItemViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.car_list_item_serviceshop, parent,
                            false));
        }

        return new EmptyViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.car_list_item_empty, parent, false));

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
        if (holder instanceof ItemViewHolder) {
            // Only a real car row at the last index triggers the callback; for example, with 20
            // cars, binding position 19 does. Posting through a Handler runs the callback after
            // the current bind, so a listener that adds items and notifies the adapter does not do
            // so while the RecyclerView is laying out.
            if (list.size() - 1 == position) {
                // provide load next page data
                new Handler().post(() -> endOfList.onEndOfList(position, page));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (list.size() > 0)
            return ITEM_TYPE;
        else
            return EMPTY_TYPE;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so that the placeholder can show.
        return list.size() == 0 ? 1 : list.size();
    }

    private class ItemViewHolder extends BaseViewHolder {

        LinearLayout rootGroup;
        LinearLayout rootPlate;

        TextView model;
        TextView trackId;
        ImageButton deleteBtn;
        ImageButton editBtn;
        ImageButton postBtn;
        ImageButton callBtn;
        TextView ownerName;
        TextView mobile;
        TextView plate;
        TextView groupName;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rootGroup = itemView.findViewById(R.id.root_group);
            rootPlate = itemView.findViewById(R.id.root_plate);

            model = itemView.findViewById(R.id.model_name);
            trackId = itemView.findViewById(R.id.car_trackId);
            ownerName = itemView.findViewById(R.id.car_owner);
            mobile = itemView.findViewById(R.id.mobile_no);
            plate = itemView.findViewById(R.id.plate);
            groupName = itemView.findViewById(R.id.group_name);
            editBtn = itemView.findViewById(R.id.editImageBtn);
            deleteBtn = itemView.findViewById(R.id.deleteImageBtn);
            postBtn = itemView.findViewById(R.id.postImageBtn);
            callBtn = itemView.findViewById(R.id.callImageBtn);

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Worker mode disables edit and delete; their listeners are still attached below.
            if (isWorkerMode()) {
                editBtn.setEnabled(false);
                deleteBtn.setEnabled(false);
            }

            final SCarJDto carJDto = list.get(position);

            model.setText(CarHelper.modelNameResolver(carJDto.getCarType()));

            trackId.setText(carJDto.getTrackId());

            if (carJDto.getOwnerName() == null || carJDto.getOwnerName().isEmpty()) {
                ownerName.setText(itemView.getResources()
                        .getString(R.string.unknown));
            } else
                ownerName.setText(carJDto.getOwnerName());

            // Only the first owner's mobile is shown and dialed. With no owners, the post button
            // is disabled and the call button is made invisible, so it still takes up space.
            final List<CarOwnerJDto> carOwnerJDtoList = carJDto.getCarOwners();
            if (carOwnerJDtoList == null || carOwnerJDtoList.isEmpty()) {
                mobile.setText(itemView.getResources().getString(R.string.unknown));
                postBtn.setEnabled(false);
                callBtn.setVisibility(View.INVISIBLE);
            } else {
                final CarOwnerJDto owner = carOwnerJDtoList.get(0);
                mobile.setText(String.format(Locale.getDefault(), "%s", owner.getMobileNo()));
                callBtn.setOnClickListener(l -> {
                    if (owner.getMobileNo() == null)
                        return;
                    String call = "tel:" + owner.getMobileNo();
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(call));
                    itemView.getContext().startActivity(callIntent);
                });
                postBtn.setEnabled(true);
                callBtn.setVisibility(View.VISIBLE);
            }

            GroupJDto groupJDto = carJDto.getGroup();
            if (groupJDto != null) {
                rootGroup.setVisibility(View.VISIBLE);
                groupName.setText(groupJDto.getName());
            } else {
                rootGroup.setVisibility(View.GONE);
            }

            // When formatPlate returns null, the plate is shown as stored.
            if (carJDto.getPlate() != null) {
                rootPlate.setVisibility(View.VISIBLE);
                String format = IranLicensePlate.formatPlate(Locale.getDefault(), carJDto.getPlate(), true);
                plate.setText(format != null ? format : carJDto.getPlate());
            } else {
                rootPlate.setVisibility(View.GONE);
            }


            // Listeners read getCurrentPosition() at tap time; a null callback leaves its view
            // without a listener.
            try {

                if (onItemClicked != null)
                    itemView.setOnClickListener(l -> onItemClicked.onItemClicked(carJDto, getCurrentPosition()));

                if (onItemEditClicked != null)
                    editBtn.setOnClickListener(l -> onItemEditClicked.onItemClicked(carJDto, getCurrentPosition()));

                if (onItemDeleteClicked != null)
                    deleteBtn.setOnClickListener(l -> onItemDeleteClicked.onItemClicked(carJDto, getCurrentPosition()));

                if (onItemPostClicked != null) {
                    postBtn.setOnClickListener(l -> onItemPostClicked.onItemClicked(carJDto, getCurrentPosition()));
                }
            } catch (IndexOutOfBoundsException e) {
                // If an IndexOutOfBoundsException reaches here, a full refresh is posted to run
                // later instead of during the bind.
                new Handler().post(() -> ShopCarAdapter.this.notifyDataSetChanged());
            }
        }

        @Override
        protected void clear() {

        }
    }

    private class EmptyViewHolder extends BaseViewHolder {

        TextView message;

        public EmptyViewHolder(View view) {
            super(view);
            this.message = view.findViewById(R.id.tv_message);
            // setTextSize with a bare float uses scaled pixels, so the message size follows the
            // user's font scale.
            this.message.setTextSize(20);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // Shows the message resource passed to the constructor.
            message.setText(emptyStringResourceId);
        }

        @Override
        protected void clear() {
        }

    }
}
