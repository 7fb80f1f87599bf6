/*
 * Base RecyclerView adapter over a list of T that shows one placeholder row, carrying a string
 * resource, while the list is empty, so getItemCount never drops below 1. Subclasses override
 * buildViewHolder to create the item holder; the base builds only the empty holder and returns
 * null for ITEM_TYPE. The refresh methods change the list and then send matching notifications,
 * falling back to notifyDataSetChanged when the list leaves or enters the empty state, because row
 * 0 switches between placeholder and item. Binding the last real item posts the OnEndOfList
 * callback with the page value that callers keep through setPage.
 */
package ir.solnevo.app.rentalcar.shop;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.OnEndOfList;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractShopCarAdapter<T>
    extends RecyclerView.Adapter<BaseViewHolder> {

  /**
   * The only two values getItemViewType returns; buildViewHolder switches on them.
   */
  protected final int ITEM_TYPE = 0, EMPTY_TYPE = 1;
  protected OnItemClicked<T> onItemClicked;
  protected final OnItemClicked<T> onItemEditClicked, onItemDeleteClicked;
  protected final OnEndOfList endOfList;
  protected List<T> list;
  protected int emptyStringResourceId;
  /**
   * Only stored here and handed to endOfList; this class never advances it.
   */
  private int page = 0;
  private boolean workerMode = false;

  public AbstractShopCarAdapter(OnItemClicked<T> click, OnItemClicked<T> edit, OnItemClicked<T> delete, int emptyStrId, OnEndOfList endOfList) {
    this.onItemClicked = click;
    this.onItemEditClicked = edit;
    this.onItemDeleteClicked = delete;
    this.emptyStringResourceId = emptyStrId;
    this.endOfList = endOfList;
    list = new ArrayList<>();
  }

  public void setWorkerMode(boolean enable) {
    workerMode = enable;
  }

  public boolean isWorkerMode() {
    return workerMode;
  }


  public int size() {
    return list.size();
  }

  /**
   * Duplicates are found through T.equals. No notification is sent, so callers must notify after
   * adding.
   */
  public void addItem(T data) {
    if (!list.contains(data)) {
      list.add(data);
    }
  }

  /**
   * The parameter shadows the list field; each element goes through the single-item addItem, so
   * duplicates are skipped.
   */
  public void addItem(List<T> list) {
    for (T data : list) {
      addItem(data);
    }
  }

  /**
   * Reports the row removed at index, or, when the list is now empty, the empty row that takes
   * the last row's place (the count stays 1).
   */
  protected void notifyRemovedAt(int index) {
    if (list.isEmpty()) notifyItemChanged(0);
    else notifyItemRemoved(index);
  }


  /**
   * Does not replace the stored element; it only rebinds the row holding an equal element. An item
   * not in the list is ignored.
   */
  public void updateItem(T item) {
    int index = list.indexOf(item);
    if (index == -1) {
      return;
    }
    notifyItemChanged(index);
  }

  /**
   * Replaces the element in place and rebinds that row. An index at or past the end is ignored;
   * the index must not be negative.
   */
  public void refreshUpdateItem(T item, int index) {
    if (list.size() <= index) {
      return;
    }
    list.remove(index);
    list.add(index, item);
    notifyItemChanged(index);
  }

  public void refreshAddItemTop(T item) {
    // Read before the insert: if the list was empty, row 0 was the placeholder, so a full refresh
    // replaces it instead of inserting a row beside it.
    boolean isEmpty = isEmpty();
    if (list.contains(item)) {
      return;
    }
    list.add(0, item);
    if (isEmpty) {
      notifyDataSetChanged();
    } else {
      notifyItemInserted(0);
    }
  }

  /**
   * Returns the last index even when the item was a duplicate and nothing changed. For example, a
   * duplicate added to 3 items returns 2 with no notification, and a first item added to an empty
   * list returns 0 with a full refresh.
   */
  public int refreshAddItemBottom(T item) {
    boolean wasEmpty = isEmpty();
    int oldSize = list.size();
    addItem(item);
    if (wasEmpty) {
      notifyDataSetChanged();
    } else if (list.size() > oldSize) {
      notifyItemInserted(list.size() - 1);
    }
    return list.size() - 1;
  }

  /**
   * An index at or past the end is ignored. If this removal empties the list, a full refresh lets
   * the placeholder take row 0.
   */
  public void refreshRemoveItem(int index) {
    if (list.size() <= index) {
      return;
    }
    list.remove(index);
    if (list.isEmpty()) {
      notifyDataSetChanged();
      return;
    }
    notifyItemRemoved(index);
    // Rebinds the rows from index onward so that holders whose click handlers captured positions
    // pick up their shifted positions.
    notifyItemRangeChanged(index, getItemCount());
  }

  /**
   * Unlike refreshAddItemBottom, this does not check for duplicates.
   */
  public void refreshAddItem(T item, boolean addToTop) {
    if (list.isEmpty()) {
      list.add(item);
      notifyDataSetChanged();
    } else {
      int addAt = 0;
      if (addToTop) {
        list.add(0, item);
      } else {
        list.add(item);
        // Computed after the add, so a list of 3 gives addAt 3.
        addAt = list.size() - 1;
      }
      notifyItemInserted(addAt);
      notifyItemRangeChanged(addAt, getItemCount());
    }

  }

  public void updateEmptyItem(int resId) {
    this.emptyStringResourceId = resId;
    // Position 0 is EMPTY_TYPE only while the list is empty. clearItems then forces a rebind so
    // the placeholder shows the new text.
    if (getItemViewType(0) == EMPTY_TYPE) {
      clearItems();
    }
  }

  public boolean isEmpty() {
    return list.size() == 0;
  }

  public void clearItems() {
    list.clear();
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
    return buildViewHolder(parent, viewType);
  }

  /**
   * The end-of-list callback fires only for item holders bound at the last list index. It is
   * posted to the current thread's looper, so the listener runs after the bind finishes rather
   * than during layout.
   */
  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position) {
    holder.onBind(position);
    if (endOfList == null) {
      return;
    }
    RecyclerView.ViewHolder viewHolder = holder;
    if (viewHolder instanceof AbstractShopCarAdapter.ItemViewHolder) {
      if (list.size() - 1 == position) {
        new Handler().post(() -> {
          endOfList.onEndOfList(position, page);
        });
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The position is ignored: every row is an item, or the single row is the placeholder.
    return list.size() > 0 ? ITEM_TYPE : EMPTY_TYPE;
  }

  @Override
  public int getItemCount() {
    return list.size() == 0 ? 1 : list.size();
  }

  /**
   * Returns a detached copy. listOfItems below returns the live list, and changes made through it
   * send no notifications.
   */
  public List<T> copyListOfItems() {
    return new ArrayList<>(list);
  }

  public List<T> listOfItems() {
    return list;
  }

  // Subclasses create the item view holder; only the empty view is built here.
  protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case ITEM_TYPE:
        break;
      default:
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.car_list_item_empty, parent, false));
    }
    return null;
  }

  public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(@NonNull View iv) {
      super(iv);
    }

    @Override
    protected void clear() {

    }
  }


  /**
   * Reads emptyStringResourceId on every bind, so updateEmptyItem takes effect on the next rebind.
   */
  protected class EmptyViewHolder extends BaseViewHolder {

    TextView message;

    public EmptyViewHolder(@NonNull View itemView) {
      super(itemView);
      message = itemView.findViewById(R.id.tv_message);
      // TextView.setTextSize(float) is in sp units.
      message.setTextSize(20);
    }

    @Override
    public void onBind(int position) {
      super.onBind(position);
      message.setText(emptyStringResourceId);
    }

    @Override
    protected void clear() {

    }
  }


}
