/*
 * Lists purchasable items and filters what is added through a set of accepted PurchaseItemType
 * values, so only the chosen kinds appear. Callers register the accepted types with
 * addSupportedType before adding items, because both addItem overrides drop anything whose type
 * string is not one of them. Each row shows a name and the discounted price, plus the undiscounted
 * price struck through when it is positive. A tap passes the item to the click callback.
 */
package ir.solnevo.app.rentalcar.shop;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseItemAdapter extends AbstractShopCarAdapter<PurchaseItemJDto> {

    /**
     * Accepted item types. The set starts empty, so every item is rejected until at least one type
     * is registered.
     */
    private List<PurchaseItemType> supportTypes;
    public PurchaseItemAdapter(OnItemClicked<PurchaseItemJDto> onItemClicked, int emptyStringResourceId) {
        // Only a click callback is used; the edit callback, the third callback and the end-of-list
        // listener are passed as null.
        super(onItemClicked, null, null, emptyStringResourceId, null);
        supportTypes = new ArrayList<>();
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemPurchaseViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.purchase_item, parent, false));
        }

        return super.buildViewHolder(parent, viewType);
    }

    /**
     * Duplicates are ignored and the adapter itself is returned, so several types can be chained
     * right after construction.
     */
    public PurchaseItemAdapter addSupportedType(PurchaseItemType type) {
        if (!supportTypes.contains(type))
            this.supportTypes.add(type);
        return this;
    }

    @Override
    public void addItem(List<PurchaseItemJDto> items) {
        // Filters into a new list so the caller's list is left unchanged; unsupported entries are
        // dropped silently before the parent sees them.
        List<PurchaseItemJDto> list = new ArrayList<>();

        for (PurchaseItemJDto item : items) {
            if (isSupportedType(item))
                list.add(item);
        }

        super.addItem(list);
    }

    @Override
    public void addItem(PurchaseItemJDto item) {
        if (isSupportedType(item))
            super.addItem(item);
    }

    protected boolean isSupportedType(PurchaseItemJDto item) {
        try {
            // valueOf throws IllegalArgumentException when the type string matches no constant,
            // and that case is treated as unsupported.
            final PurchaseItemType type = PurchaseItemType.valueOf(item.getType());

            return supportTypes.contains(type);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected class ItemPurchaseViewHolder extends ItemViewHolder {

        ImageView itemIcon;
        TextView itemTitle;
        TextView itemPrice;
        TextView itemPriceNoCount;

        public ItemPurchaseViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.item_icon);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemPrice = itemView.findViewById(R.id.item_price);
            itemPriceNoCount = itemView.findViewById(R.id.item_price_no_count);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            final PurchaseItemJDto data = list.get(position);

            PurchaseItemType type;

            // Any failure to parse the type falls back to UNKNOWN_ITEM, which leads to the invalid
            // branch below.
            try {
                type = PurchaseItemType.valueOf(data.getType());
            } catch (Exception e) {
                type = PurchaseItemType.UNKNOWN_ITEM;
            }

            String name;
            String price;
            String originalPrice;
            boolean isInvalid = false;
            int priceReal;

            if (type == PurchaseItemType.SMS_ITEM) {
                name = data.getSmsItem().getNameFa();
                price = NumberHelper.numberReadBeautify(data.getSmsItem().getPrice(), ",");
                priceReal = data.getSmsItem().getPriceNoDiscount();
            } else if (type == PurchaseItemType.SUBSCRIBE_ITEM) {
                name = data.getSubscribeItem().getNameFa();
                price = NumberHelper.numberReadBeautify(data.getSubscribeItem().getPrice(), ",");
                priceReal = data.getSubscribeItem().getPriceNoDiscount();
            } else if (type == PurchaseItemType.REGISTER_ITEM) {
                name = data.getSubscribeItem().getNameFa();
                if (data.getSmsItem() != null) {
                    name += "\n";
                    name += data.getSmsItem().getNameFa();
                }

                price = NumberHelper.numberReadBeautify(data.getSubscribeItem().getPrice(), ",");
                priceReal = data.getSubscribeItem().getPriceNoDiscount();
            } else {
                isInvalid = true;
                price = "0";
                name = "";
                priceReal = 0;
            }

            // Invalid rows get no title, no price and no click listener.
            if (!isInvalid) {
                originalPrice = price + " " + itemView.getResources().getString(R.string.unit_money);
                itemTitle.setText(name);
                itemPrice.setText(originalPrice);

                // The undiscounted price is shown struck through only when it is positive. For
                // example, priceReal 0 hides it, while 50000 shows that amount formatted with ","
                // separators and followed by the money unit.
                if (priceReal <= 0) {
                    itemPriceNoCount.setVisibility(View.GONE);
                } else {
                    originalPrice = NumberHelper.numberReadBeautify(Integer.valueOf(priceReal), ",") + " " + itemView.getResources().getString(R.string.unit_money);
                    itemPriceNoCount.setPaintFlags(itemPriceNoCount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    itemPriceNoCount.setText(originalPrice);
                    itemPriceNoCount.setVisibility(View.VISIBLE);
                }
            }


            // The click callback receives the position captured at bind time.
            if (onItemClicked != null && !isInvalid)
                itemView.setOnClickListener(v -> onItemClicked.onItemClicked(data, position));
        }
    }

}
