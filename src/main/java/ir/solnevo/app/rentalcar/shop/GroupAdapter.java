/*
 * Manages a list of groups, where each row shows a name plus edit and delete buttons. Each of the
 * three callbacks gets the clicked GroupJDto and the holder's position at click time. updateItem
 * and removeItem change the list by position. addItem puts a single group at the top, while the
 * list form appends groups not yet present. Rows of viewType 0 come from group_list_item_agency.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;

import java.util.List;

public class GroupAdapter extends AbstractShopCarAdapter<GroupJDto> {
    public GroupAdapter(OnItemClicked<GroupJDto> onItemClicked, OnItemClicked<GroupJDto> onItemEditClicked, OnItemClicked<GroupJDto> onItemDeleteClicked, int emptyLayoutId, OnEndOfList onEndOfList) {
        super(onItemClicked, onItemEditClicked, onItemDeleteClicked, emptyLayoutId, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new GroupItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item_agency, parent, false)
            );
        } else {
            return super.buildViewHolder(parent, viewType);
        }
    }

    public void updateItem(GroupJDto item, int position) {
        // Positions at or past the end of the list are ignored, so a stale position after the list
        // shrank does nothing.
        if (list.size() <= position) {
            return;
        }

        // Removing and then adding at the same index replaces the element without shifting the
        // others, so one notifyItemChanged covers it.
        list.remove(position);
        list.add(position, item);
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        if (list.size() <= position) {
            return;
        }

        list.remove(position);
        notifyItemRemoved(position);
        // Later rows move up by one. For example, removing position 2 of five items shifts items 3
        // and 4 to positions 2 and 3, and this call rebinds from position 2 onward.
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    public void addItem(GroupJDto item) {
        // An empty list is refreshed in full instead of getting an insert notice. Otherwise the
        // group goes in at index 0 and the rows from there on are rebound.
        if (list.isEmpty()) {
            list.add(item);
            notifyDataSetChanged();
        }
        else {
            list.add(0, item);
            notifyItemInserted(0);
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public void addItem(List<GroupJDto> items) {
        // Only groups not already in the list by equals are appended, which also drops repeats
        // within items. No change notice is sent, so the caller must refresh the view.
        for (GroupJDto item : items) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    private class GroupItemViewHolder extends ItemViewHolder {
        TextView groupName;
        ImageButton editImageBtn, deleteImageBtn;

        public GroupItemViewHolder(View view) {
            super(view);

            groupName = view.findViewById(R.id.groupTextView);
            editImageBtn = view.findViewById(R.id.editImageBtn);
            deleteImageBtn = view.findViewById(R.id.deleteImageBtn);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            if (isWorkerMode()) {
                deleteImageBtn.setEnabled(false);
            }

            final GroupJDto groupJDto = list.get(position);

            if (groupJDto.getName() == null) {
                groupName.setText(itemView.getResources().getString(R.string.unknown));
            } else {
                groupName.setText(groupJDto.getName());
            }

            // Each listener is attached only when its callback was given, and it reads
            // getCurrentPosition at click time rather than the bind position.
            if (onItemClicked != null) {
                itemView.setOnClickListener(view -> {
                    onItemClicked.onItemClicked(groupJDto, getCurrentPosition());
                });
            }

            if (onItemEditClicked != null) {
                editImageBtn.setOnClickListener(view -> {
                    onItemEditClicked.onItemClicked(groupJDto, getCurrentPosition());
                });
            }

            if (onItemDeleteClicked != null) {
                deleteImageBtn.setOnClickListener(view -> {
                    onItemDeleteClicked.onItemClicked(groupJDto, getCurrentPosition());
                });
            }
        }
    }

}
