/*
 * Shows the daily income of the boss's auto-service shop for the last 30 days in a pull-to-refresh
 * list. On view creation the shop is looked up in memory. Without one, a toast is shown, the host
 * is told the fragment failed, and nothing is requested. doRefresh clears the adapter and asks for
 * statistics over the 30-day range, and FinancialRequestListener appends the reply's income list.
 * The whole range comes in one reply, so there is no paging: onEndOfList does nothing and every
 * success marks the last page.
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
import ir.solnevo.app.rentalcar.data.holder.SumJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatisticsJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.rest.client.servicecar.StatisticsRequest;
import ir.solnevo.app.rentalcar.shop.DailyIncomeAdapter;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.Date;

import org.joda.time.DateTime;

public class FinanceGeneralInfoFragment extends BaseFragment {
    private static final String TAG = "finance-general-frag";
    private final int PAGE_SIZE = 30;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private boolean isReachToLastPage;
    private DailyIncomeAdapter dailyIncomeAdapter;
    /**
     * The shop whose figures are shown; doRefresh reads its id, so it must be set before any
     * refresh.
     */
    private ServiceShopJDto currentShop;

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new FinanceGeneralInfoFragment();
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
        return inflater.inflate(R.layout.fragment_agency_finance_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The page counter stays at 0 here; only the reset in doRefresh and the rollback in the
        // failure handler touch it.
        dailyIncomeAdapter = new DailyIncomeAdapter(R.string.empty_screen, this::onEndOfList);
        dailyIncomeAdapter.setPage(0);
        recyclerView.setAdapter(dailyIncomeAdapter);

        //refresh view
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);
        // Only a shop already held in memory is used; no request is made to find one.
        currentShop = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (currentShop == null) {
            Toast.makeText(baseContext, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
            baseContext.fragmentFailInCreate();
            // Returning here skips the first load, leaving the adapter's empty state on screen.
            return;
        }
        doRefresh();

    }

    /**
     * Checks attachment itself before touching the snackbar; the message depends on connectivity,
     * and any open dialog is dismissed either way.
     */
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

    void performRequestForStatistics(long shopId, DateTime startDate, DateTime endDate) {
        long cachingTime = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_MINUTE;
        // Date fields are joined with no zero padding, so month 3 day 5 gives "-3-5" rather than
        // "-03-05".
        String start = startDate.getYear() + "-" + startDate.getMonthOfYear() + "-" + startDate.getDayOfMonth();
        String end = endDate.getYear() + "-" + endDate.getMonthOfYear() + "-" + endDate.getDayOfMonth();
        // Only the shop id, the two range strings and one flag are set; the other arguments are
        // left null.
        StatisticsRequest statisticsRequest = new StatisticsRequest(shopId, null, null, null, null, true, start, end);
        spiceManager.execute(statisticsRequest, statisticsRequest.createCacheKey(), cachingTime, new FinancialRequestListener());
    }

    private void doRefresh() {
        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        dailyIncomeAdapter.clearItems();
        dailyIncomeAdapter.setPage(0);
        isReachToLastPage = false;
        dailyIncomeAdapter.updateEmptyItem(R.string.loading);
        // The range ends at the current moment and starts 30 calendar days earlier, in the default
        // time zone that DateTime(Date) uses.
        DateTime now = new DateTime(new Date());
        performRequestForStatistics(currentShop.getId(), now.minusDays(30), now);
    }

    /**
     * Left empty because one reply holds the whole range, so there is nothing further to load.
     */
    public void onEndOfList(int idx, int page) {

    }

    private class FinancialRequestListener implements RequestListener<StatisticsJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (isAdded() && !isDetached()) {
                spiceException.printStackTrace();
                triggerServerError();
                // The page is never raised above 0 here, so this rollback leaves it at 0.
                int p = dailyIncomeAdapter.getPage() - 1;
                if (p < 0) p = 0;
                dailyIncomeAdapter.setPage(p);
                swipeRefreshLayout.setRefreshing(false);
                if (dailyIncomeAdapter.isEmpty()) {
                    dailyIncomeAdapter.updateEmptyItem(R.string.empty_screen);
                }
            }
        }

        @Override
        public void onRequestSuccess(StatisticsJDto statisticsJDto) {
            if (isAdded() && !isDetached()) {
                if (isLogEnable()) {
                    Log.i(TAG, "onRequestSuccess: " + statisticsJDto.toString());
                }
                SumJDtoList list = statisticsJDto.getIncomeService();
                // A missing income list becomes an empty one, so addItem still gets a list and the
                // empty-screen text below still appears.
                if (list == null) list = new SumJDtoList();
                // Set on every success because the reply already covers the whole range.
                isReachToLastPage = true;
                dailyIncomeAdapter.addItem(list);
                dailyIncomeAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                if (dailyIncomeAdapter.isEmpty()) {
                    dailyIncomeAdapter.updateEmptyItem(R.string.empty_screen);
                }
            }
        }
    }
}
