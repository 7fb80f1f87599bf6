/*
 * Shows the current service shop's sale items as a searchable list that loads in pages. onCreate
 * wires the views, then doRefresh clears the adapter and requests page 0 through spiceManager.
 * Reaching the end of the list requests the next page, until a page comes back short. A counter
 * captured by each list listener makes replies from earlier refreshes be ignored. Typed or scanned
 * search text sets filterByName before a refresh, and add, edit and delete results update the
 * adapter in place and then drop the cached lists.
 */
package ir.solnevo.app.rentalcar.sale;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleItemJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.DeleteSaleItemRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.SaleItemRequest;
import ir.solnevo.app.rentalcar.shop.sale.SaleItemAdapter;
import ir.solnevo.app.rentalcar.util.CameraCaptureActivity;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

public class AgencyServiceSaleItemActivity extends BaseAppCompatActivity {

    private static final String TAG = "sale-item";

    /**
     * onActivityResult uses these request codes to tell an added item from an edited one.
     */
    private static final int RQ_ITEM_ADD = 1000;
    private static final int RQ_ITEM_EDIT = 1001;

    /**
     * Also the last-page threshold: a reply with fewer rows than this means there is nothing more
     * to load.
     */
    private final int PAGE_SIZE = 50;

    private SearchView searchView;
    private SearchByListener searchByListener;

    private ImageView barcodeReaderView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private SaleItemAdapter saleItemAdapter;

    private LinearLayout addItemLayoutBtn;
    private ServiceShopJDto currentShop;

    /**
     * Set when a page comes back short, which stops onEndOfList from requesting more; doRefresh
     * resets it.
     */
    private boolean isReachToLastPage;
    /**
     * Bumped on each doRefresh, and each SaleItemRequestListener keeps the value current at its
     * creation. A slow reply from an older search then finds a different value and is dropped
     * instead of appending to the new list.
     */
    private int refreshGeneration;

    /**
     * Sent as the name filter with every list request, where null means unfiltered;
     * onQueryTextSubmit sets it and doRefresh clears it when the search box is blank.
     */
    String filterByName = null;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sale_item);
        setTitle(R.string.sale_items);

        searchView = findViewById(R.id.searchView);
        barcodeReaderView = findViewById(R.id.barcode_reader_ImageView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        addItemLayoutBtn = findViewById(R.id.addSaleItemLayoutBtn);

        // The adapter starts with no list; onEndOfList is its callback for loading more pages.
        saleItemAdapter = new SaleItemAdapter(null, this::onItemEditClicked,
                this::onItemDeletedClicked, R.string.empty_screen, this::onEndOfList);
        saleItemAdapter.setPage(0);
        if (!isBossMode())
            saleItemAdapter.setWorkerMode(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(saleItemAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        addItemLayoutBtn.setOnClickListener(v -> startActivityForResult(
                new Intent(this, AddOrUpdateSaleItemActivity.class),
                RQ_ITEM_ADD));


        // Checked before search and the first load, because doRefresh and every page request read
        // currentShop.getId(); the return stops onCreate so no request is made without a shop.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        searchView.setSubmitButtonEnabled(true);
        searchByListener = new SearchByListener();
        searchView.setOnQueryTextListener(searchByListener);
        searchView.setOnSearchClickListener(searchByListener);

        barcodeReaderView.setOnClickListener(v -> scanBarcode());

        doRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }

    /**
     * Registered as a field initializer, which is before the activity starts, as
     * registerForActivityResult requires. A non-empty scan is put in the search box with submit
     * set to true, so it runs onQueryTextSubmit and a filtered reload. The listener check skips
     * this when onCreate returned early.
     */
    ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                if (result.getContents() != null && !result.getContents().isEmpty()) {
                    if (searchByListener != null) {
                        searchView.setQuery(result.getContents(), true);
                    }
                }
            });

    private void scanBarcode() {

        ScanOptions options = new ScanOptions();
        // Accepts only one-dimensional barcode formats, uses camera 0 and locks the orientation.
        options.setDesiredBarcodeFormats(ScanOptions.ONE_D_CODE_TYPES)
                .setPrompt(getString(R.string.hint_barcode_camera_flash_by_volume))
                .setCameraId(0)  // Use a specific camera of the device
                .setBeepEnabled(true)
                .setOrientationLocked(true)
                .setCaptureActivity(CameraCaptureActivity.class);
        barcodeLauncher.launch(options);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens change nothing; add and edit both return the item under
        // "saleItemJDtoKey".
        if (resultCode == RESULT_OK) {
            SaleItemJDto saleItem = (SaleItemJDto) data.getSerializableExtra("saleItemJDtoKey");
            if (saleItem == null) {
                logWarn(TAG, "back saleItem is null from Activity RESULT_OK");
                return;
            }

            if (requestCode == RQ_ITEM_ADD)
                saleItemAdapter.refreshAddItem(saleItem, true);
            else if (requestCode == RQ_ITEM_EDIT) {
                // The adapter position sent in onItemEditClicked comes back here, or -1 if it is
                // absent.
                int trackingSerializeData = data.getIntExtra("trackingSerializeData", -1);
                saleItemAdapter.refreshUpdateItem(saleItem, trackingSerializeData);
            }

            // Cached pages no longer match the edited list, so they are removed to make the next
            // request fetch fresh data.
            clearCache();
        }

    }

    private void doRefresh() {

        if (isLogEnable()) Log.i(TAG, "refreshing from scratch....");

        // Leaves the spinner alone when the swipe gesture has already started it.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        saleItemAdapter.clearItems();
        saleItemAdapter.setPage(0);
        isReachToLastPage = false;

        // A filter is kept across refreshes unless the box is blank, for example after the text
        // was cleared without submitting.
        if (searchView.getQuery().toString().trim().isEmpty()) {
            filterByName = null;
        }

        saleItemAdapter.updateEmptyItem(R.string.loading);
        // Incremented before the request so the new listener captures the new value.
        refreshGeneration++;
        performSaleItemRequest(0, PAGE_SIZE, currentShop.getId());
    }

    /**
     * Example: with currentPage 2, page 3 is requested. The spinner doubles as a busy flag, so no
     * page is requested while another load runs or after the last page. The page is set first so a
     * failure can roll it back.
     */
    public void onEndOfList(int totalItemCount, int currentPage) {
        int refreshCurrentPage = currentPage + 1;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + refreshCurrentPage);

        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            //refresh the items from server-side
            swipeRefreshLayout.setRefreshing(true);
            saleItemAdapter.setPage(refreshCurrentPage);
            performSaleItemRequest(refreshCurrentPage, PAGE_SIZE, currentShop.getId());

        }
    }

    private class SearchByListener implements SearchView.OnQueryTextListener, View.OnClickListener {


        @Override
        public boolean onQueryTextSubmit(String query) {
            filterByName = null;
            // filterByName was already reset, so an empty submit reloads the full list.
            if (query.isEmpty()) {
                doRefresh();
                return true;
            }

            String queryNormalized = query.trim();
            String queryUsLocale = NumberHelper.numbersConvertToUsLocale(queryNormalized);
            if (isLogEnable()) Log.i(TAG, "query: " + queryUsLocale);

            // A query of digits only, such as a barcode, is sent with ASCII digits. Runs of
            // whitespace become one space, so "a   b" is searched as "a b". A query of spaces only
            // ends up blank, and doRefresh then clears the filter.
            String queryWithOneSpaceOnly = (queryUsLocale.matches("^[0-9]\\d*") ? queryUsLocale : queryNormalized).replaceAll("\\s+", " ");
            filterByName = queryWithOneSpaceOnly;

            doRefresh();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the default handling; nothing is searched until
            // submit.
            return false;
        }

        @Override
        public void onClick(View v) {
            // Tapping the search icon submits whatever text the box already holds.
            onQueryTextSubmit(searchView.getQuery().toString());
        }
    }

    void performSaleItemRequest(int page, int maxSize, long shopId) {
        // Cache lifetime in milliseconds: 1 s when caching is off, otherwise 60 s. The key comes
        // from the request, which carries the shop, page, size and filter.
        final long dtl = isCacheOff() ? 1000L : 60000L;

        SaleItemRequest saleItemRequest = new SaleItemRequest(shopId, page, maxSize, filterByName, null);
        String key = saleItemRequest.createCacheKey();
        spiceManager.execute(saleItemRequest, key, dtl, new SaleItemRequestListener());
    }

    private class SaleItemRequestListener implements RequestListener<SaleItemJDtoList> {

        /**
         * Captured when performSaleItemRequest creates the listener.
         */
        private final int generation = refreshGeneration;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (generation != refreshGeneration)
                return;
            spiceException.printStackTrace();
            triggerServerError();
            // Rolls back the page set by onEndOfList so the next scroll retries it; for example, a
            // failed page 3 resets to 2 and page 3 is asked for again. The clamp keeps a failed
            // page 0 at 0.
            int updatePage = saleItemAdapter.getPage() - 1;
            if (updatePage < 0) updatePage = 0;
            saleItemAdapter.setPage(updatePage);
            swipeRefreshLayout.setRefreshing(false);
            if (saleItemAdapter.isEmpty()) {
                saleItemAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }

        @Override
        public void onRequestSuccess(SaleItemJDtoList accountJDtoList) {
            if (generation != refreshGeneration)
                return;
            if (isLogEnable()) Log.i(TAG, "list size:" + accountJDtoList.size());
            // Example: 50 rows leave paging open and 12 rows end it; a last page of exactly 50
            // costs one more request that returns no rows.
            if (accountJDtoList.size() < PAGE_SIZE) {
                isReachToLastPage = true;
            }
            saleItemAdapter.addItem(accountJDtoList);
            saleItemAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

            // Replaces the loading placeholder with the empty-screen message when nothing came
            // back.
            if (saleItemAdapter.isEmpty()) {
                saleItemAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }
    }

    public void onItemDeletedClicked(SaleItemJDto saleItemJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "delete click position:" + position + ", item:" + saleItemJDto.toString());

        // Only the positive button deletes; cancel and dismiss leave the item as it is.
        DialogHelper.getCustomizedDialog(this,
                R.string.final_confirm, R.string.msg_warn_operation_not_rollback)
                .setIcon(R.drawable.ic_warning).setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (d12, which) -> {
                    performDeleteSaleItemRequest(saleItemJDto.getId(), position);
                }).create()
                .show();
    }

    void performDeleteSaleItemRequest(long id, int position) {
        // The dialog is closed on success, or by triggerServerError on failure.
        showLoadingDialog(false);
        DeleteSaleItemRequest deleteSaleItemRequest = new DeleteSaleItemRequest(id);
        spiceManager.execute(deleteSaleItemRequest, new DeleteSaleItemRequestListener(position));
    }

    private class DeleteSaleItemRequestListener implements RequestListener<VoidJDto> {

        /**
         * The adapter position at click time, used to remove the row once the server confirms.
         */
        int position;

        public DeleteSaleItemRequestListener(int position) {
            this.position = position;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(VoidJDto o) {
            logInfo(TAG, "deleted sale item in position " + position);
            dismissDialog();
            // Removes by the position captured at click, with no new server load.
            saleItemAdapter.refreshRemoveItem(position);
            clearCache();
        }
    }

    public void onItemEditClicked(SaleItemJDto saleItemJDto, int position) {

        if (isLogEnable())
            Log.i(TAG, "edit click position:" + position + ", item:" + saleItemJDto.toString());

        // The item, its position and the edit flag are passed on; the position comes back with the
        // result for refreshUpdateItem.
        Intent intent = new Intent(this, AddOrUpdateSaleItemActivity.class);
        intent.putExtra("saleItemJDtoKey", saleItemJDto);
        intent.putExtra("trackingSerializeData", position);
        intent.putExtra("editKey", true);
        startActivityForResult(intent, RQ_ITEM_EDIT);
    }

    /**
     * Drops every cached SaleItemJDtoList, whatever its page or filter.
     */
    void clearCache() {
        spiceManager.removeDataFromCache(SaleItemJDtoList.class);
    }


}
