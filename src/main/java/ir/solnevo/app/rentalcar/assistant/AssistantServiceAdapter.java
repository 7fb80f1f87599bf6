/*
 * Shows the assistant's suggested suppliers as a list of category rows, each holding its own
 * vertical list of supplier lines. addItem(AssistantJDto) turns the engine-oil and gear-oil lists
 * of one response into Holder rows tagged by key. ItemCategoryViewHolder maps that key to a title
 * and builds a nested SupplierTopAdapter over the row's suppliers. Each supplier line shows a
 * composed name and up to three stars chosen by its count.
 */
package ir.solnevo.app.rentalcar.assistant;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.AssistantJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierTopJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.shop.AbstractShopCarAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssistantServiceAdapter extends AbstractShopCarAdapter<AssistantServiceAdapter.Holder> {

    /**
     * Only the empty-message resource is given; the other base-class arguments are passed as null.
     */
    public AssistantServiceAdapter(int emptyMessageResource) {
        super(null, null, null, emptyMessageResource, null);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
        // View type 0 inflates a category row; any other type is built by the base adapter.
        switch (i) {
            case 0: {
                return new ItemCategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_assistant_service_info, viewGroup, false));
            }
            default: {
                return super.buildViewHolder(viewGroup, i);
            }
        }
    }

    /**
     * Adds at most two rows, engine oil before gear oil. A null list skips its row, while an empty
     * but non-null list still gets a row. Rows are appended, so calling this again adds further
     * rows after the existing ones. If the adapter is still empty afterwards, the empty item is
     * switched to the no-info message.
     */
    public void addItem(AssistantJDto item) {
        List<SupplierTopJDto> engineOilTopList = item.getEngineOilTopList();
        if (engineOilTopList != null) {
            Holder viewHolder = new Holder();
            viewHolder.key = "engineOilTopList";
            viewHolder.suppliers.addAll(engineOilTopList);
            addItem(viewHolder);
        }

        List<SupplierTopJDto> gearOilTopList = item.getGearOilTopList();
        if (gearOilTopList != null) {
            Holder viewHolder = new Holder();
            viewHolder.key = "gearOilTopList";
            viewHolder.suppliers.addAll(gearOilTopList);
            addItem(viewHolder);
        }

        if (isEmpty()) {
            updateEmptyItem(R.string.msg_user_there_is_no_info);
        }
    }

    /**
     * One category row: key selects the title in onBind, and suppliers feeds the nested list.
     */
    public static class Holder {
        public String key = "-10mahqeo00";
        public List<SupplierTopJDto> suppliers = new ArrayList<>();
    }

    private class ItemCategoryViewHolder extends ItemViewHolder {

        TextView categoryName;
        RecyclerView recyclerView;

        public ItemCategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.textView1);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Holder viewHolder = list.get(position);

            // Only the two keys set in addItem are recognised. For any other key, the key is
            // logged when logcat is on, and the title and nested list are not set.
            if (viewHolder.key.equals("engineOilTopList")) {
                categoryName.setText(R.string.engine_oil_suggested);
            } else if (viewHolder.key.equals("gearOilTopList")) {
                categoryName.setText(R.string.gear_oil_suggested);
            } else {
                if (Settings.isLogCatEnable()) {
                    Log.e("ASSISTANT", "unknown key:" + viewHolder.key);
                }
                return;
            }

            // A fresh layout manager and adapter are made on every bind, so a recycled row never
            // shows suppliers left over from the row it last held.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(itemView.getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            SupplierTopAdapter adapter = new SupplierTopAdapter();
            recyclerView.setAdapter(adapter);

            adapter.addItem(viewHolder.suppliers);
            adapter.notifyDataSetChanged();

        }
    }

    private class SupplierTopAdapter extends AbstractShopCarAdapter<SupplierTopJDto> {

        public SupplierTopAdapter() {
            super(null, null, null, R.string.empty_screen, null);
        }

        @Override
        protected BaseViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
            switch (i) {
                case 0: {
                    return new ItemSupplierViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_assistant_supplier, viewGroup, false));
                }

                default: {
                    return super.buildViewHolder(viewGroup, i);
                }
            }
        }

        /**
         * A null list is ignored; otherwise each supplier is added one by one through the
         * single-item addItem.
         */
        @Override
        public void addItem(List<SupplierTopJDto> item) {
            if (item != null) {
                for (SupplierTopJDto item1 : item) {
                    addItem(item1);
                }
            }
        }

        private class ItemSupplierViewHolder extends ItemViewHolder {

            TextView supplierName;

            ImageView star1, star2, star3;

            public ItemSupplierViewHolder(View itemView) {
                super(itemView);
                supplierName = (TextView) itemView.findViewById(R.id.textView1);
                star1 = (ImageView) itemView.findViewById(R.id.star_1);
                star2 = (ImageView) itemView.findViewById(R.id.star_2);
                star3 = (ImageView) itemView.findViewById(R.id.star_3);
            }

            @Override
            public void onBind(int position) {
                super.onBind(position);
                SupplierTopJDto viewHolder = list.get(position);

                String viscosityName = viewHolder.getViscosityName();
                String apiName = viewHolder.getApiName();
                // A null API or viscosity name becomes an empty string, which leaves a double
                // space: name A, API null and viscosity B give "A  B". A null getNameFa() value
                // prints as the text null.
                String fullName2 = String.format(Locale.getDefault(), "%s %s %s", viewHolder.getNameFa(),
                        apiName == null ? "" : apiName, viscosityName == null ? "" : viscosityName);
                supplierName.setText(fullName2);
                // Each star is set to either visible or gone, so a recycled row drops stars from
                // its previous item. The thresholds stack: a count of 120 shows star1 and star2
                // but hides star3, which needs 500.
                if (viewHolder.getCount() >= 50) {
                    star1.setVisibility(View.VISIBLE);
                } else {
                    star1.setVisibility(View.GONE);
                }

                if (viewHolder.getCount() >= 100) {
                    star2.setVisibility(View.VISIBLE);
                } else {
                    star2.setVisibility(View.GONE);
                }

                if (viewHolder.getCount() >= 500) {
                    star3.setVisibility(View.VISIBLE);
                } else {
                    star3.setVisibility(View.GONE);
                }

            }
        }
    }
}
