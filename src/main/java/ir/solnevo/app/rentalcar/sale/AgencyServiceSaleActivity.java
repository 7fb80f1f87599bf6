/*
 * Shows the current service shop's sales as a paged list that can be pulled to refresh, searched,
 * added to, edited, deleted from and opened in a detail sheet. onCreate builds the list, checks
 * that a shop is loaded, wires up search and calls doRefresh. doRefresh resets paging and bumps
 * refreshGeneration, then performSaleRequest sends a cached request through spiceManager.
 * SaleRequestListener appends each page only if no newer refresh has started, and onEndOfList asks
 * for the following page. Add and edit run AddOrUpdateSaleActivity and patch the list in
 * onActivityResult, while delete confirms first, calls the server and removes the row; both then
 * clear the cached lists.
 */
package ir.solnevo.app.rentalcar.sale;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SoldItemJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.DeleteSaleRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.SaleRequest;
import ir.solnevo.app.rentalcar.shop.sale.SaleAdapter;
import ir.solnevo.app.rentalcar.util.adapter.CustomSaleItemAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

import org.joda.time.DateTime;

public class AgencyServiceSaleActivity extends BaseAppCompatActivity {


    private final static String TAG = "sale";

    /**
     * Request codes that let onActivityResult tell whether a returned sale is new or edited.
     */
    private static final int RQ_ITEM_ADD = 1000;
    private static final int RQ_ITEM_EDIT = 1001;
    
    /**
     * A response with fewer rows than this is taken as the last page.
     */
    private final int PAGE_SIZE = 50;

        private ServiceShopJDto currentShop;


    private SaleAdapter saleAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAddBtn;
    private SearchView searchView;
    /**
     * Set when a page comes back short, which stops onEndOfList from asking for more; doRefresh
     * sets it back to false.
     */
    private boolean isReachToLastPage;
    /**
     * Increased by each doRefresh; every SaleRequestListener keeps the value it saw when it was
     * built, so responses to requests made before a newer refresh are ignored.
     */
    private int refreshGeneration;

    // filters
    String filterByTrackingCode = null;
    /**
     * Set by a non-numeric search and passed to SaleRequest together with filterByTrackingCode.
     */
    String filterByBuyerName = null;
    DateTime filterByFromAt = null;
    DateTime filterByByToAt = null;


    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sale);

        setTitle(R.string.sale);

        searchView = findViewById(R.id.searchView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        fabAddBtn = findViewById(R.id.fab_add);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter calls back into this activity for tap, edit and delete, and calls
        // onEndOfList when the user scrolls to the end; when not in boss mode it is switched to
        // worker mode.
        saleAdapter = new SaleAdapter(this::onItemClicked, this::onItemEditClicked, this::onItemDeletedClicked
                , R.string.empty_screen, this::onEndOfList);
        saleAdapter.setPage(0);
        if (!isBossMode())
            saleAdapter.setWorkerMode(true);
        recyclerView.setAdapter(saleAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        // The new sale comes back through onActivityResult under RQ_ITEM_ADD.
        fabAddBtn.setOnClickListener((view) -> startActivityForResult(new Intent(this, AddOrUpdateSaleActivity.class), RQ_ITEM_ADD));

        // Every list request needs the shop id, so without a shop the screen closes before search
        // is wired up or anything is loaded.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        // setup search view
        searchView.setSubmitButtonEnabled(true);

        final SearchByListener searchByListener = new SearchByListener();
        searchView.setOnQueryTextListener(searchByListener);
        searchView.setOnSearchClickListener(searchByListener);

        doRefresh();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picks the internet or server message depending on connectivity, then dismisses the loading
     * dialog that a delete may have shown.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // Reads the same extra key that onItemEditClicked uses to send the sale to the editor.
            SaleJDto backSale = (SaleJDto) intent.getSerializableExtra("saleJDtoKey");
            if (backSale == null) {
                logWarn(TAG, "back sale is null from Activity RESULT_OK");
                return;
            }
            if (requestCode == RQ_ITEM_ADD) {
                // A new sale goes into the adapter and the list scrolls to the top so it can be
                // seen.
                saleAdapter.refreshAddItem(backSale, true);
                recyclerView.scrollToPosition(0);

            } else if (requestCode == RQ_ITEM_EDIT) {
                // The row position that onItemEditClicked sent out comes back here, so the adapter
                // updates that row; it is -1 if the extra is missing.
                int positionOfTrackingData = intent.getIntExtra("trackingSerializeData", -1);
                saleAdapter.refreshUpdateItem(backSale, positionOfTrackingData);
            }
            // Drops cached list responses so the next load does not serve data from before this
            // change.
            clearCache();
        }
    }

    private void doRefresh() {
        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        saleAdapter.clearItems();
        saleAdapter.setPage(0);
        isReachToLastPage = false;

        // Search filters last only while the search box has text, so an emptied box followed by a
        // refresh lists every sale.
        if (searchView.getQuery().toString().trim().isEmpty()) {
            filterByTrackingCode = null;
            filterByBuyerName = null;
        }
        saleAdapter.updateEmptyItem(R.string.loading);
        // Bumped before the request is sent, so that request's listener carries the new generation
        // and answers to earlier ones are dropped.
        refreshGeneration++;
        performSaleRequest(0, PAGE_SIZE, currentShop.getId());
    }

    /**
     * Takes the adapter's last loaded page and adds one, so after page 0 it asks for page 1. The
     * refresh indicator also marks that a request is in flight, so no second load starts while one
     * is running.
     */
    public void onEndOfList(int position, int page) {
        page += 1;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + page);
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            saleAdapter.setPage(page);
            performSaleRequest(page, PAGE_SIZE, currentShop.getId());
        }
    }


    public void onItemDeletedClicked(final SaleJDto item, final int position) {
        if (isLogEnable())
            Log.i(TAG, "delete click position:" + position + ", item:" + item.toString());

        // The delete request is sent only after the user confirms in this dialog.
        DialogHelper
                .getCustomizedDialog(this, R.string.final_confirm, R.string.msg_warn_operation_not_rollback)
                .setIcon(R.drawable.ic_warning)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog1, which) -> {
                    performDeleteSaleRequest(item.getId(), position);
                }).create()
                .show();
    }

    public void onItemClicked(final SaleJDto item, final int position) {
        if (isLogEnable())
            Log.i(TAG, "click position:" + position + ", item:" + item.toString());

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_bottom_sheet_sale_details);

        final RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        final TextView totalPriceTextView = dialog.findViewById(R.id.totalPriceTextView);
        final TextView discountTextView = dialog.findViewById(R.id.discountTextView);
        final TextView payPriceTextView = dialog.findViewById(R.id.payPriceTextView);


        // A read-only adapter with no callbacks and with clicking and deleting turned off, used
        // only to show the sold items.
        final CustomSaleItemAdapter adapter = new CustomSaleItemAdapter(null, null, R.string.empty_screen, null);
        adapter.setPage(0);
        adapter.setDeleteEnable(false);
        adapter.setClickEnable(false);
        adapter.setWorkerMode(!isBossMode());

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        long allItemsPrice = 0;
        if (item.getSoldItems() != null) {
            for (SoldItemJDto soldItemJDto : item.getSoldItems()) {
                // negative id marks an item built only for display
                int simulateItemId = soldItemJDto.getId().intValue() * -1;

                SaleItemJDto saleItemJDto = new SaleItemJDto();
                saleItemJDto.setId(Long.valueOf(simulateItemId));
                saleItemJDto.setName(soldItemJDto.getName());
                saleItemJDto.setPrice(soldItemJDto.getPrice());
                saleItemJDto.setCount(soldItemJDto.getCount());

                adapter.addItem(saleItemJDto);

                // Each line adds price times count, where a missing price counts as 0 and the
                // count goes through PropertyHelper.pars with 1 as fallback; price 20000 with
                // count 3 adds 60000.
                allItemsPrice += (saleItemJDto.getPrice() != null ? saleItemJDto.getPrice().longValue() : 0) * PropertyHelper.pars(saleItemJDto.getCount(), 1);
            }
        }
        totalPriceTextView.setText(NumberHelper.numberReadBeautify(allItemsPrice, ","));
        // The discount is the absolute gap between the item total and the paid price: a total of
        // 60000 with 55000 paid shows 5000, and overpayment also shows as a positive number.
        discountTextView.setText(NumberHelper.numberReadBeautify(
                Math.abs(allItemsPrice - PropertyHelper.pars(item.getPaidPrice(), 0L)), ","));


        payPriceTextView.setText(String.format(Locale.getDefault(), "%s   %s",
                NumberHelper.numberReadBeautify(PropertyHelper.pars(item.getPaidPrice(), 0L), ","),
                getString(R.string.unit_toman)));

        adapter.notifyDataSetChanged();

        dialog.setOnDismissListener((diag) -> {
        });

        dialog.show();
    }


    public void onItemEditClicked(final SaleJDto item, final int position) {
        if (isLogEnable())
            Log.i(TAG, "edit click position:" + position + ", item:" + item.toString());
        Intent addOrUpdateIntent = new Intent(this, AddOrUpdateSaleActivity.class);
        addOrUpdateIntent.putExtra("saleJDtoKey", item);
        addOrUpdateIntent.putExtra("trackingSerializeData", position);
        addOrUpdateIntent.putExtra("editKey", true);
        startActivityForResult(addOrUpdateIntent, RQ_ITEM_EDIT);
    }

    void performSaleRequest(int page, int pageSize, long shopId) {
        // Cached results live for one second when caching is off and one minute otherwise, stored
        // under the key the request builds for itself.
        long cacheTime = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_MINUTE;

        SaleRequest request = new SaleRequest(page, pageSize, shopId, filterByTrackingCode, filterByBuyerName, null, null);
        String cacheKey = request.createCacheKey();
        spiceManager.execute(request, cacheKey, cacheTime, new SaleRequestListener());
    }


    void performDeleteSaleRequest(long id, int position) {
        // The loading dialog is closed by DeleteSaleRequestListener on success, or by
        // triggerServerError on failure.
        showLoadingDialog(false);
        DeleteSaleRequest request = new DeleteSaleRequest(id);
        spiceManager.execute(request, new DeleteSaleRequestListener(position));
    }

    void clearCache() {
        // Removes every cached SaleJDtoList entry, whatever page or filter it was stored for.
        spiceManager.removeDataFromCache(SaleJDtoList.class);
    }

    private class SaleRequestListener implements RequestListener<SaleJDtoList> {

        /**
         * Captured when performSaleRequest builds this listener, and compared with the current
         * generation when the response arrives.
         */
        private final int generation = refreshGeneration;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (generation != refreshGeneration)
                return;
            spiceException.printStackTrace();
            triggerServerError();

            //recover last page because it failed
            int failPage = saleAdapter.getPage() - 1;
            if (failPage < 0)
                failPage = 0;
            saleAdapter.setPage(failPage);

            swipeRefreshLayout.setRefreshing(false);
            if (saleAdapter.isEmpty())
                saleAdapter.updateEmptyItem(R.string.empty_screen);
        }

        @Override
        public void onRequestSuccess(SaleJDtoList items) {
            if (generation != refreshGeneration)
                return;
            if (isLogEnable())
                Log.i(TAG, "list size:" + items.size());
            // A short page means the server has no more rows, so further end-of-list calls stop.
            if (items.size() < PAGE_SIZE) {
                isReachToLastPage = true;
            }
            saleAdapter.addItem(items);
            saleAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

            if (saleAdapter.isEmpty())
                saleAdapter.updateEmptyItem(R.string.empty_screen);
        }
    }

    private class DeleteSaleRequestListener implements RequestListener<VoidJDto> {

        /**
         * The adapter row to remove once the server confirms the delete.
         */
        int position;

        public DeleteSaleRequestListener(int position) {
            this.position = position;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(VoidJDto voidJDto) {
            logInfo(TAG, "deleted sale in position " + position);
            dismissDialog();
            saleAdapter.refreshRemoveItem(position);
            clearCache();
        }
    }


    private class SearchByListener implements SearchView.OnQueryTextListener, View.OnClickListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Both filters are cleared first so that at most one of them is set for the new
            // search.
            filterByTrackingCode = null;
            filterByBuyerName = null;
            if (query.isEmpty()) {
                doRefresh();
                return true;
            }
            query = query.trim();
            // clear spaces
            String usQuery = NumberHelper.numbersConvertToUsLocale(query.replaceAll("\\s+", " "));
            if (isLogEnable())
                Log.i(AgencyServiceSaleActivity.TAG, "query: " + usQuery);

            // A query made only of digits counts as a tracking code, so "1234" filters by tracking
            // code, while "12 34" still has a space and is searched as a buyer name.
            if (usQuery.matches("^[0-9]\\d*")) {
                filterByTrackingCode = usQuery;
            } else {
                // The buyer name keeps the trimmed original text with collapsed spaces, not the
                // digit-converted form.
                query = query.replaceAll("\\s+", " ");
                if (currentShop != null)
                    filterByBuyerName = query;

            }
            doRefresh();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false means typing alone never starts a search; only a submit or a tap on
            // the search icon does.
            return false;
        }


        @Override
        public void onClick(View v) {
            // A tap on the search icon submits whatever text is already in the box.
            onQueryTextSubmit(searchView.getQuery().toString());
        }

    }

}
