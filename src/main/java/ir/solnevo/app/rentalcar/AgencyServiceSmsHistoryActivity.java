/*
 * Shows a paged, filterable list of SMS history records for the current service shop, loaded
 * through RoboSpice requests. onCreate wires up the list, pull-to-refresh and search box, can
 * pre-fill a mobile filter from the launching intent, and then calls doRefresh. doRefresh resets
 * paging and asks for page 0, and onEndOfList, called by the adapter, asks for later pages until a
 * short page marks the end. Each response listener captures requestGeneration when it is created,
 * so replies to requests made before the latest refresh are dropped, and every request reads the
 * shared filters and currentShop at the moment it is built.
 */
package ir.solnevo.app.rentalcar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsHistoryJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsHistoryRequest;
import ir.solnevo.app.rentalcar.shop.SmsHistoryAdapter;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

public class AgencyServiceSmsHistoryActivity extends BaseAppCompatActivity {
    private static final String TAG = "sms-settings";
    /**
     * Used both as the request size and as the end-of-data test: a reply holding fewer than 100
     * items sets isReachToLastPage.
     */
    private final int PAGE_SIZE = 100;

    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SmsHistoryAdapter smsHistoryAdapter;

    private String filterUserMobile;
    private String filterOwnerName;
    private ServiceShopJDto currentShop;
    private boolean isReachToLastPage;
    /**
     * Incremented by every doRefresh; listeners compare their captured copy with it to ignore
     * replies to requests made before the latest refresh.
     */
    private int requestGeneration;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sms_history);
        setTitle(R.string.sms_history);

        searchView = (SearchView) findViewById(R.id.searchView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // The adapter passes its zero-based page to onEndOfList when the end of the list is
        // reached, which is what loads later pages.
        smsHistoryAdapter = new SmsHistoryAdapter(R.string.empty_screen, this::onEndOfList);
        smsHistoryAdapter.setPage(0); // initial page for first show
        recyclerView.setAdapter(smsHistoryAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        currentShop = this.getCurrentServiceShop();
        // This check has to come before doRefresh, because every request reads
        // currentShop.getId(); with no shop the activity closes instead of loading.
        if (currentShop == null) {
            Log.e(TAG, "service shops not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        searchView.setSubmitButtonEnabled(true);
        SearchByListener searchByListener = new SearchByListener();
        searchView.setOnQueryTextListener(searchByListener);

        Intent intent = getIntent();
        if (intent != null) {
            CarOwnerJDto carOwnerJDto = (CarOwnerJDto) intent.getSerializableExtra("carOwnerJDtoKey");
            if (carOwnerJDto != null) {
                filterOwnerName = null;
                filterUserMobile = carOwnerJDto.getMobileNo();
                // Passing false sets the text without submitting it, so the mobile filter stays as
                // set here; the query is then non-empty, so doRefresh keeps it.
                searchView.setQuery(filterUserMobile, false);

            } else if(isLogEnable()) {
                Log.w(TAG, "car owner key not set in bundle!");
            }
        }

        doRefresh();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the snackbar message by connectivity: no connection gives the internet message,
     * otherwise the server message.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, 0).show();
        } else {
            // server is down
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, 0).show();
        }
        dismissDialog();
    }

    void performSmsHistoryRequest(long shopId, final int page, final int pageSize) {
        // A request with the same cache key inside this window, 1 second with caching off and 30
        // seconds otherwise, can be answered from the RoboSpice cache.
        long cacheExpireTime = isCacheOff() ? 1000L : 30000L;
        SmsHistoryRequest smsHistoryRequest = new SmsHistoryRequest(shopId, page, pageSize);
        smsHistoryRequest.addFilterOwnerName(filterOwnerName);
        smsHistoryRequest.addFilterMobileNo(filterUserMobile);
        spiceManager.execute(smsHistoryRequest, smsHistoryRequest.createCacheKey(), cacheExpireTime, new SmsHistoryResponseListener());
    }

    private void doRefresh() {

        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }

        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // The generation is bumped before the list is cleared, so a late reply for an older page
        // cannot append stale rows to the fresh list.
        requestGeneration++;
        smsHistoryAdapter.clearItems();
        smsHistoryAdapter.setPage(0); // initial page for first show
        isReachToLastPage = false;

        // check search query is empty or not
        String query = searchView.getQuery().toString().trim();
        // An empty box clears both filters, while non-empty text keeps the filters set by a submit
        // or by the intent. For example, if a user erases an intent-supplied mobile number and
        // then pulls to refresh, the full list is loaded.
        if (query.isEmpty()) {
            filterUserMobile = null;
            filterOwnerName = null;
        }

        smsHistoryAdapter.updateEmptyItem(R.string.loading);

        performSmsHistoryRequest(currentShop.getId(), 0, PAGE_SIZE);
    }

    private class SmsHistoryResponseListener implements RequestListener<SmsHistoryJDtoList> {
        /**
         * Captured when performSmsHistoryRequest creates the listener, not when the reply arrives.
         */
        private final int generation = requestGeneration;

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            if (generation != requestGeneration) {
                return;
            }
            triggerServerError();
            // Steps the page back so the failed page is requested again: if page 3 fails, the
            // adapter holds 2, and the next end-of-list call asks for 3 again. The page never goes
            // below 0.
            int page = smsHistoryAdapter.getPage();
            page--;
            if (page < 0) {
                page = 0;
            }
            smsHistoryAdapter.setPage(page);
            swipeRefreshLayout.setRefreshing(false);
            if (smsHistoryAdapter.isEmpty()) {
                smsHistoryAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }

        @Override
        public void onRequestSuccess(SmsHistoryJDtoList smsHistoryJDtoList) {
            if (generation != requestGeneration) {
                return;
            }
            if(isLogEnable()) {
                Log.i(TAG, "list size:" + smsHistoryJDtoList.size());
            }

            // For example, 100 items means more may exist, while 37 marks the last page. A total
            // that is an exact multiple of 100 costs one extra request, which returns 0 items.
            if (smsHistoryJDtoList.size() < PAGE_SIZE) {
                // a short page means the server has no more items
                isReachToLastPage = true;
            }

            smsHistoryAdapter.addItem(smsHistoryJDtoList);
            smsHistoryAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

            if (smsHistoryAdapter.isEmpty()) {
                // list is empty
                smsHistoryAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }
    }

    /**
     *
     * @param position
     * @param page holder keep zero index list
     */
    public void onEndOfList(int position, int page) {
        // next page
        page++;

        if (isLogEnable()) {
            Log.i(TAG, "refreshing for page: " + page);
        }

        // The refresh indicator also works as an in-flight guard, so no next-page request starts
        // while one is still showing progress, and none starts after the last page.
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            // The page is stored before the request so that onRequestFailure can step it back.
            smsHistoryAdapter.setPage(page);
            performSmsHistoryRequest(currentShop.getId(), page, PAGE_SIZE);
        } else {
            if (isLogEnable()) {
                Log.i(TAG, "ignore!! refreshing for page: " + page);
            }
        }
    }

    private class SearchByListener implements SearchView.OnQueryTextListener, View.OnClickListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Both filters are cleared first, so one submit applies at most one filter.
            filterUserMobile = null;
            filterOwnerName = null;

            if (query.isEmpty()) {
                // clear search filter
                doRefresh();
                return true;
            } else {
                String trimmedQuery = query.trim();
                query = trimmedQuery.replaceAll("\\s+", "");

                query = NumberHelper.numbersConvertToUsLocale(query);
                if (isLogEnable()) {
                    Log.i(TAG, "query: " + query);
                }

                // For example, " 0912 345 " becomes "0912345" after whitespace removal and
                // NumberHelper conversion, matches the digits-only pattern, and becomes the mobile
                // filter, while "blue   car" does not match.
                if (query.matches("^[0-9]\\d*")) {
                    filterUserMobile = query;
                } else {
                    // The name is built from trimmedQuery, not the converted string, so it keeps
                    // its original characters and only collapses runs of whitespace, turning "blue
                    // car" into "blue car".
                    query = trimmedQuery.replaceAll("\\s+", " "); // collapse spaces between words
                    filterOwnerName = query;
                }
                doRefresh();
                return true;
            }
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView's default handling, so filtering
            // happens only on submit.
            return false;
        }


        @Override
        public void onClick(View v) {
            // Sends the current box text through the same path as a keyboard submit, so a click
            // applies the same filter rules.
            String query = searchView.getQuery().toString();
            onQueryTextSubmit(query);
        }
    }
}
