/*
 * Lists car owners with name, mobile number and a send button; a press passes the owner to the
 * click callback and disables that button. The disabled state is kept per owner in
 * sendBtnClickedMap, so rebinding a recycled holder restores it. clearClicks re-enables every
 * button on its next bind, and deleteItem drops the owner's entry. Duplicates are rejected both by
 * equals and by numeric id, and updateItem matches by id.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarOwnerAdapter extends AbstractShopCarAdapter<CarOwnerJDto> {

  /**
   * Keyed by owner object, so lookups use CarOwnerJDto equals and hashCode. The value is always
   * true; only whether a key is present matters.
   */
  private Map<CarOwnerJDto, Boolean> sendBtnClickedMap;

  public CarOwnerAdapter(OnItemClicked<CarOwnerJDto> onItemClicked,
                         int emptyStrId,
                         OnEndOfList endOfList) {
    super(onItemClicked, null, null, emptyStrId, endOfList);
    sendBtnClickedMap = new HashMap<>();
  }

  @Override
  protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case ITEM_TYPE:
        return new ItemOwnerViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.sms_owner_list_item_agency_service, parent, false));
      default:
        return super.buildViewHolder(parent, viewType);
    }
  }

  @Override
  public void addItem(CarOwnerJDto data) {
    // Rejects both an equal object and a different object with the same id: two owners with id 7
    // keep only the first. Ids must be non-null because longValue() is called on them.
    if (!list.contains(data)) {
      for (CarOwnerJDto ownerJDto : list) {
        if (ownerJDto.getId().longValue() == data.getId().longValue()) {
          return;
        }
      }
      list.add(data);
    }
  }

  @Override
  public void addItem(@NonNull List<CarOwnerJDto> arrayList) {
    for (CarOwnerJDto car : arrayList) {
      addItem(car);
    }
  }

  @Override
  public void updateItem(CarOwnerJDto item) {
    // Matches by id, swaps in the new object at the same index and rebinds it. An unknown id is
    // ignored.
    int index = -1;
    for (int i = 0; i < list.size(); i++) {
      CarOwnerJDto item1 = (CarOwnerJDto) list.get(i);
      if (item1.getId().longValue() == item.getId().longValue()) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      return;
    }
    list.remove(index);
    list.add(index, item);
    notifyItemChanged(index);
  }

  public void deleteItem(long id) {
    int index = -1;
    for (int i = 0; i < list.size(); i++) {
      CarOwnerJDto item = (CarOwnerJDto) list.get(i);
      // The Long id is unboxed here, so the comparison is by numeric value.
      if (item.getId() == id) {
        index = i;
        // Drops the send state of the owner being deleted, so the map keeps no entry for a removed
        // row.
        sendBtnClickedMap.remove(item);
        break;
      }
    }
    if (index == -1) {
      return;
    }
    list.remove(index);
    notifyRemovedAt(index);
  }

  /**
   * Sends no notification; buttons already on screen re-enable only when their rows are next
   * bound.
   */
  public void clearClicks() {
    sendBtnClickedMap.clear();
  }

  protected class ItemOwnerViewHolder extends ItemViewHolder {

    TextView carOwner;
    TextView mobile;
    Button sendBtn;

    public ItemOwnerViewHolder(@NonNull View iv) {
      super(iv);
      carOwner = iv.findViewById(R.id.carOwnerTextView);
      mobile = iv.findViewById(R.id.mobileTextView);
      sendBtn = iv.findViewById(R.id.sendSmsBtn);
    }

    @Override
    public void onBind(int position) {
      super.onBind(position);

      CarOwnerJDto ownerItem = (CarOwnerJDto) list.get(position);
      if (ownerItem.getName() == null) {
        carOwner.setText(itemView.getResources().getString(R.string.unknown));
      } else {
        carOwner.setText(ownerItem.getName());
      }

      if (ownerItem.getMobileNo() == null) {
        mobile.setText(itemView.getResources().getString(R.string.unknown));
      } else {
        mobile.setText(ownerItem.getMobileNo());
      }

      // Only the presence of an entry is checked, so a clicked owner stays disabled across
      // rebinds.
      if (sendBtnClickedMap.get(ownerItem) != null) {
        sendBtn.setEnabled(false);
      } else {
        sendBtn.setEnabled(true);
      }

      if (CarOwnerAdapter.this.onItemClicked != null) {
        sendBtn.setOnClickListener(v -> {
          // The position passed is the holder's current adapter position.
          CarOwnerAdapter.this.onItemClicked.onItemClicked(ownerItem, getAdapterPosition());
          // Disabled right after the callback and recorded in the map, so the same owner cannot be
          // sent twice before clearClicks is called.
          v.setEnabled(false);
          sendBtnClickedMap.put(ownerItem, true);
        });
      }

    }

  }


}
