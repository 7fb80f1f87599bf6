/*
 * Shows admins a paged, searchable list of service shops, loaded through spiceManager requests
 * into a RecyclerView. Pull-to-refresh, a submitted search and an OK return from the edit screen
 * all go through doRefresh, which clears the list and requests page 0. Reaching the end of the
 * list requests the next page through onEndOfList. A search sets at most one of three filters, and
 * a filtered request replaces paging with a single unpaged one. requestGeneration is bumped on
 * each refresh and captured by each listener, so answers to older requests are dropped.
 */
package ir.solnevo.app.rentalcar.admin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ServiceShopRequest;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

public class AdminServicecarAgencyActivity extends BaseAppCompatActivity {

    public static final String TAG = "servicecar-agencies";
    /**
     * Used both as the requested page size and as the short-page threshold in onRequestSuccess.
     */
    private final int PAGE_SIZE = 20;

    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Set by a short or filtered response; it blocks onEndOfList until doRefresh resets it.
     */
    private boolean isReachToLastPage;
    private AdminServiceShopsAdapter shopsAdapter;
    private SearchView searchView;

    /**
     * performServiceShopsRequest checks these filters in the order identifier code, title, mobile,
     * so the first non-null one wins.
     */
    private String filterUserMobile = null;
    private String filterTitle = null;
    private String filterIdentifierCode = null;
    /**
     * Each listener copies this value when it is created; a mismatch at callback time means a
     * newer refresh has started.
     */
    private int requestGeneration = 0;

    private static final int RQ_AGENCY_EDIT = 1100;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_servicecar_agency);
        mSwipRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        searchView = findViewById(R.id.searchView);

        mSwipRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipRefreshLayout.setOnRefreshListener(this::doRefresh);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter calls onEndOfList when its end is reached and onItemClicked on a tap.
        shopsAdapter = new AdminServiceShopsAdapter(this::onItemClicked , R.string.empty_screen , this::onEndOfList);
        mRecyclerView.setAdapter(shopsAdapter);

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchByListener());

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
            getSnackbar(mSwipRefreshLayout, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(mSwipRefreshLayout, R.string.msg_error_server_connection, 0).show();
        }
        dismissDialog();
    }

    private void doRefresh() {

        if (isLogEnable()) Log.i(TAG, "refreshing from scratch....");

        // A swipe gesture has already turned the indicator on; a search or edit result has not.
        if (!mSwipRefreshLayout.isRefreshing())
            mSwipRefreshLayout.setRefreshing(true);

        // Bumping before the clear makes any in-flight listener stale, so an old page is not
        // appended to the emptied list.
        requestGeneration++;
        shopsAdapter.clearItems();
        shopsAdapter.setPage(0);
        isReachToLastPage = false;
        // An empty search box drops the filters, so a pull after clearing the text returns to
        // unfiltered paging; with text present, the filters from the last submit are kept.
        if(searchView.getQuery().toString().trim().isEmpty()){
            filterIdentifierCode = null;
            filterTitle = null;
            filterUserMobile = null;
        }

        shopsAdapter.updateEmptyItem(R.string.loading);
        performServiceShopsRequest(0, PAGE_SIZE);
    }


    public void onEndOfList(int position, int current_page) {

        // For example, current_page 2 requests page 3.
        int nextPage = current_page + 1;

        if (isLogEnable()) Log.i(TAG, "refreshing for page: " + nextPage);

        // The refreshing flag also acts as an in-flight guard, so repeated end-of-list calls
        // during a load do not request the same page twice.
        if (!mSwipRefreshLayout.isRefreshing() && !isReachToLastPage) {
            mSwipRefreshLayout.setRefreshing(true);
            // The page advances before the request; onRequestFailure rolls it back.
            shopsAdapter.setPage(nextPage);

            performServiceShopsRequest(nextPage, PAGE_SIZE);
        }
    }

    private void onItemClicked(ServiceShopJDto serviceShopJDto, int position) {
        if (isLogEnable()) Log.i(TAG, "select item in position " + position);

        Intent intent = new Intent(this, AdminServicecarAgencyEditActivity.class);
        intent.putExtra("serviceShopJDtoKey", serviceShopJDto);
        intent.putExtra("trackingSerializeData", position);
        startActivityForResult(intent, RQ_AGENCY_EDIT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (isLogEnable())
            Log.i(TAG, String.format("onActivityResult requestCode:%d, resultCode:%d", requestCode, resultCode));

        // Only an OK result reloads; a cancelled edit leaves the list as it is.
        if (requestCode == RQ_AGENCY_EDIT && RESULT_OK == resultCode) {
            doRefresh();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void performServiceShopsRequest(int page, int size) {
        final ServiceShopRequest request ;
        // A filtered request is built without page or size.
        if (filterIdentifierCode != null) {
            request = new ServiceShopRequest(filterIdentifierCode , null , null);
        } else if (filterTitle != null) {
            request = new ServiceShopRequest(null , filterTitle , null);
        } else if (filterUserMobile != null) {
            request = new ServiceShopRequest(null , null , filterUserMobile);
        } else {
            request = new ServiceShopRequest(page, size);
        }

        // RoboSpice may answer from a cached result under this key if it is at most 1000 ms old.
        spiceManager.execute(request, request.createCacheKey(), 1000L, new ServiceShopsRequestListener());

    }

    private class ServiceShopsRequestListener implements RequestListener<ServiceShopJDtoList> {

        /**
         * Initialized when the listener is created in performServiceShopsRequest.
         */
        private final int generation = requestGeneration;

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // The stack trace prints even for stale requests; only the UI handling is skipped.
            if (generation != requestGeneration) return;
            triggerServerError();
            // Undoes the advance made by onEndOfList. For example, a failed page 3 sets the page
            // back to 2, so the next end-of-list retries page 3. A failed page 0 stays at 0.
            int pg = shopsAdapter.getPage() - 1;
            if (pg < 0) pg = 0;
            shopsAdapter.setPage(pg);
            mSwipRefreshLayout.setRefreshing(false);
            if(shopsAdapter.isEmpty()) {
                shopsAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList response) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess result size:" + response.size());
            if (isLogEnable()) Log.i(TAG, response.toString());
            // Logging runs before this check, so stale responses are still logged.
            if (generation != requestGeneration) return;

            // A short page ends paging: 20 items may mean more, 13 means none. A last page of
            // exactly 20 costs one more request that returns nothing. Filtered results are
            // unpaged, so they always end paging.
            if (response.size() < PAGE_SIZE || filterIdentifierCode != null
                    || filterTitle != null || filterUserMobile != null) {
                isReachToLastPage = true;
            }

            // Appends rather than replaces, since doRefresh already cleared the list for page 0.
            shopsAdapter.addItem(response);
            shopsAdapter.notifyDataSetChanged();
            mSwipRefreshLayout.setRefreshing(false);
            if(shopsAdapter.isEmpty()) {
                shopsAdapter.updateEmptyItem(R.string.empty_screen);
            }

        }
    }

    private class SearchByListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {

            // All filters are cleared first; an empty submit then returns without refreshing, so
            // the filters are gone but the shown list is unchanged.
            filterUserMobile = null;
            filterTitle = null;
            filterIdentifierCode = null;

            if (query.isEmpty()) {
                return true;
            }

            String queryOriginal = query;

            query = query.trim();
            // Removing all whitespace and converting digits to US digits lets input with spaces or
            // non-Latin digits match the number patterns below.
            query = query.replaceAll("\\s+", "");
            query = NumberHelper.numbersConvertToUsLocale(query);
            if (isLogEnable()) Log.i(TAG, "query: " + query);
            // Eleven digits starting with 09, such as 09123456789, count as a mobile; this must
            // come before the numeric rule, which would also match.
            if (query.matches("^(09)(\\d{9})$")){
                filterUserMobile = query;
                doRefresh();
            }else if (query.matches("^[0-9]\\d*")) { // numeric identifier code
                filterIdentifierCode = query;
                doRefresh();
            } else {
                // The title keeps the original text, with runs of whitespace collapsed to one
                // space and no digit conversion.
                queryOriginal = queryOriginal.trim();
                queryOriginal = queryOriginal.replaceAll("\\s+", " ");
                filterTitle = queryOriginal;
                doRefresh();
            }

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling; a search runs
            // only on submit.
            return false;
        }
    }
}
