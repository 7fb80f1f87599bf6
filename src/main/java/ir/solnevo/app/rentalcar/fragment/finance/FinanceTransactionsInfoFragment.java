/*
 * Shows the services recorded for the boss's auto-service shop as a pull-to-refresh list loaded 20
 * at a time. On view creation the shop is looked up in memory. Without one, a toast is shown, the
 * host is told the fragment failed, and nothing is loaded. doRefresh resets the adapter and asks
 * for page 0, and the adapter calls onEndOfList at the end of the list to ask for the next page.
 * ServiceRequestListener appends each reply or rolls the page back on failure, and a showing
 * spinner keeps onEndOfList from overlapping a load.
 */
package ir.solnevo.app.rentalcar.fragment.finance;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ServiceRequest;
import ir.solnevo.app.rentalcar.shop.DailyTransactionAdapter;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

public class FinanceTransactionsInfoFragment extends BaseFragment {
    private static final String TAG = "finance-trans-frag";
    /**
     * Rows per page; a shorter reply is taken as the last page.
     */
    private final int PAGE_SIZE = 20;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set by a short reply and cleared only by doRefresh; while set, onEndOfList loads nothing.
     */
    private boolean isReachToLastPage;
    private DailyTransactionAdapter dailyTransactionAdapter;
    /**
     * Both doRefresh and onEndOfList read its id, so every request is scoped to this one shop.
     */
    private ServiceShopJDto currentShop;

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new FinanceTransactionsInfoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable
                                     ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agency_finance_transactions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        dailyTransactionAdapter = new DailyTransactionAdapter(R.string.empty_screen,
                this::onEndOfList);
        dailyTransactionAdapter.setPage(0);
        recyclerView.setAdapter(dailyTransactionAdapter);

        //refresh view
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);
        currentShop = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (currentShop == null) {
            Toast.makeText(baseContext, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
            baseContext.fragmentFailInCreate();
            // Returning here skips the first load, leaving the adapter's empty state on screen.
            return;
        }
        doRefresh();

    }

    void triggerServerError() {
        if (isAdded() && !isDetached()) {
            if (!this.baseContext.isInternetConnected()) {
                baseContext.getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
            } else {
                baseContext.getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
            }
            dismissDialog();
        }
    }

    private void doRefresh() {
        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }
        // A swipe has already shown the spinner; this covers the call from onViewCreated.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        dailyTransactionAdapter.clearItems();
        dailyTransactionAdapter.setPage(0);
        isReachToLastPage = false;
        dailyTransactionAdapter.updateEmptyItem(R.string.loading);
        // Items, page counter and end flag were reset first so old rows cannot mix with the new
        // page 0.
        performServiceRequest(currentShop.getId(), 0, PAGE_SIZE);
    }

    public void onEndOfList(int idx, int page) {
        // The adapter passes its current page, so page 1 leads to a request for page 2. The page
        // is stored before the request so a failure can step it back.
        int nextPage = page + 1;
        if (isLogEnable()) {
            Log.i(TAG, "refreshing for page: " + nextPage);
        }
        // Skips the call while a load is showing its spinner or after the last page.
        if (swipeRefreshLayout.isRefreshing() || isReachToLastPage)
            return;
        swipeRefreshLayout.setRefreshing(true);
        dailyTransactionAdapter.setPage(nextPage);
        performServiceRequest(currentShop.getId(), nextPage, PAGE_SIZE);
    }

    void performServiceRequest(long serviceShopId, int page, int size) {
        // One second with caching off, one minute otherwise; a repeat with the same cache key
        // younger than this may come from RoboSpice's cache.
        long cachingTime = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_MINUTE;
        // Passes the shop id and its own flag values; page and size come from the caller.
        ServiceRequest serviceRequest = new ServiceRequest(page, size, false, null,
                serviceShopId, null,
                true, false, true);
        spiceManager.execute(serviceRequest, serviceRequest.createCacheKey(), cachingTime, new ServiceRequestListener());
    }

    private class ServiceRequestListener implements RequestListener<ServiceJDtoList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (isAdded() && !isDetached()) {
                spiceException.printStackTrace();
                triggerServerError();
                // If page 2 failed the counter returns to 1, so the next end-of-list asks for 2
                // again; a failed page 0 stays at 0.
                int p = dailyTransactionAdapter.getPage() - 1;
                if (p < 0) p = 0;
                dailyTransactionAdapter.setPage(p);
                swipeRefreshLayout.setRefreshing(false);
                if (dailyTransactionAdapter.isEmpty()) {
                    dailyTransactionAdapter.updateEmptyItem(R.string.empty_screen);
                }
            }
        }

        @Override
        public void onRequestSuccess(ServiceJDtoList serviceJDtoList) {
            if (isAdded() && !isDetached()) {
                if (isLogEnable()) {
                    Log.i(TAG, "onRequestSuccess: " + serviceJDtoList.toString());
                }
                // With 20 per page, 7 rows ends paging and exactly 20 leaves it open, so a total
                // that is a multiple of 20 costs one extra empty request.
                if (serviceJDtoList.size() < PAGE_SIZE) {
                    isReachToLastPage = true;
                }
                // The end flag is updated above before the spinner goes off, since clearing the
                // spinner is what lets onEndOfList run again.
                swipeRefreshLayout.setRefreshing(false);
                dailyTransactionAdapter.addItem(serviceJDtoList);
                dailyTransactionAdapter.notifyDataSetChanged();
                if (dailyTransactionAdapter.isEmpty()) {
                    dailyTransactionAdapter.updateEmptyItem(R.string.empty_screen);
                }
            }
        }
    }
}
