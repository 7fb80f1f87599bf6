/*
 * Shows an admin a pull-to-refresh, paged list of car services, with three tappable areas that
 * open the register, agency and add-car screens. doRefresh wipes the adapter and asks for page 0.
 * The adapter calls onEndOfList at the end of the list to ask for the next page.
 * ServiceRequestListener appends each reply, or rolls the page back on failure. The adapter's page
 * counter, isReachToLastPage and the swipe spinner are shared by these paths, and a showing
 * spinner is what stops onEndOfList from starting another load.
 */
package ir.solnevo.app.rentalcar.fragment.admin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.admin.AdminServicecarAddCarActivity;
import ir.solnevo.app.rentalcar.admin.AdminServicecarAgencyActivity;
import ir.solnevo.app.rentalcar.admin.AdminServicecarRegisterActivity;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ServiceRequest;
import ir.solnevo.app.rentalcar.shop.CarServiceAdapter;

public class AdminServicecarFragment extends BaseFragment {
    private static final String TAG = "servicecar-frag";
    /**
     * Rows asked for per page; a reply shorter than this is taken as the last page.
     */
    private final int PAGE_SIZE = 20;
    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerView mRecyclerView;
    private CarServiceAdapter serviceAdapter;
    private LinearLayout registerLinearLayout;
    private LinearLayout agencyLinearLayout;
    private LinearLayout rootAddCarLinearLayout;
    /**
     * Set when a reply is shorter than PAGE_SIZE and cleared only by doRefresh; while set,
     * onEndOfList asks for nothing more.
     */
    private boolean isReachToLastPage;

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new AdminServicecarFragment();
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
        return inflater.inflate(R.layout.fragment_admin_servicecar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // A failure to set the title is only printed, so the rest of the view setup still runs.
        try {
            baseContext.setTitle(R.string.servicecar_panel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        registerLinearLayout = (LinearLayout) findViewById(R.id.registerLinearLayout);
        agencyLinearLayout = (LinearLayout) findViewById(R.id.agencyLinearLayout);
        rootAddCarLinearLayout = (LinearLayout) findViewById(R.id.rootAddCar);

        mSwipRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipRefreshLayout.setOnRefreshListener(this::doRefresh);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The three configure callbacks hide buttons on each row, onEndOfList drives paging, and
        // R.string.empty_screen is the text shown when the adapter has no rows.
        serviceAdapter = new CarServiceAdapter(this::onParentViewConfigure, null,
                this::onSubDeleteViewConfigure, null,
                this::onSubEditViewConfigure, null, R.string.empty_screen, this::onEndOfList);
        mRecyclerView.setAdapter(serviceAdapter);
        serviceAdapter.setAgencyMode(false);

        registerLinearLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AdminServicecarRegisterActivity.class);
            this.startActivity(intent);
        });

        agencyLinearLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AdminServicecarAgencyActivity.class);
            this.startActivity(intent);
        });

        rootAddCarLinearLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AdminServicecarAddCarActivity.class);
            this.startActivity(intent);
        });
        // Runs last because it uses both the swipe layout and the adapter assigned above.
        doRefresh();
    }

    /**
     * With no connection it reports the internet problem, otherwise it blames the server; any open
     * dialog is dismissed either way.
     */
    void triggerServerError() {
        if (!this.baseContext.isInternetConnected()) {
            baseContext.getSnackbar(mSwipRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            baseContext.getSnackbar(mSwipRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }


    /**
     * Hides this button on every parent row, whatever the service, so the admin list shows no
     * action there.
     */
    public void onParentViewConfigure(Button button, ServiceJDto serviceJDto) {
        if (isLogEnable()) {
            Log.i(TAG, "onDeleteViewConfigure:" + serviceJDto);
        }
        button.setVisibility(View.GONE);
    }

    public void onSubDeleteViewConfigure(Button button, SubService subService) {
        if (isLogEnable()) {
            Log.i(TAG, "onSubDeleteViewConfigure:" + subService);
        }
        button.setVisibility(View.GONE);
    }

    public void onSubEditViewConfigure(Button button, SubService subService) {
        if (isLogEnable()) {
            Log.i(TAG, "onSubEditViewConfigure:" + subService);
        }
        button.setVisibility(View.GONE);
    }

    private void doRefresh() {
        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }
        // A swipe gesture has already turned the spinner on before calling this, so it is only set
        // here for the call from onViewCreated.
        if (!mSwipRefreshLayout.isRefreshing())
            mSwipRefreshLayout.setRefreshing(true);
        serviceAdapter.clearItems();
        serviceAdapter.setPage(0);
        isReachToLastPage = false;
        serviceAdapter.updateEmptyItem(R.string.loading);
        performServicesRequest(0, PAGE_SIZE);
    }

    /**
     * The adapter passes its current page, so at page 2 this asks for page 3. The page is stored
     * before the request so a failure can step it back.
     */
    public void onEndOfList(int idx, int page) {
        int nextPage = page + 1;
        if (isLogEnable()) {
            Log.i(TAG, "refreshing for page: " + nextPage);
        }
        // The spinner doubles as an in-flight flag, so reaching the end during a load or after the
        // last page does nothing.
        if (mSwipRefreshLayout.isRefreshing() || isReachToLastPage)
            return;
        mSwipRefreshLayout.setRefreshing(true);
        serviceAdapter.setPage(nextPage);
        performServicesRequest(nextPage, PAGE_SIZE);
    }

    private void performServicesRequest(int page, int size) {
        // One second when caching is off, one minute otherwise; RoboSpice may answer a repeat with
        // the same cache key from its cache while the entry is younger than this.
        long cachingTime = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_MINUTE;
        ServiceRequest serviceRequest = new ServiceRequest(page, size, null,
                null, null, null,
                true, true, true);

        spiceManager.execute(serviceRequest, serviceRequest.createCacheKey(), cachingTime, new ServiceRequestListener());
    }

    private class ServiceRequestListener implements RequestListener<ServiceJDtoList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Replies can arrive after the fragment has left its activity; the UI work is skipped
            // then.
            if (isAdded() && !isDetached()) {
                spiceException.printStackTrace();
                triggerServerError();
                // Undoes the step taken by onEndOfList: if page 3 failed the counter goes back to
                // 2, so the next end-of-list asks for 3 again; a failed page 0 stays at 0.
                int p = serviceAdapter.getPage() - 1;
                if (p < 0) p = 0;
                serviceAdapter.setPage(p);
                mSwipRefreshLayout.setRefreshing(false);
                if (serviceAdapter.isEmpty()) {
                    serviceAdapter.updateEmptyItem(R.string.empty_screen);
                }
            }
        }

        @Override
        public void onRequestSuccess(ServiceJDtoList userJDtos) {
            if (isAdded() && !isDetached()) {
                if (isLogEnable()) {
                    Log.i(TAG, userJDtos.toString());
                }
                // With 20 per page, 13 rows closes paging and 20 leaves it open, so a total that
                // is a multiple of 20 costs one extra request that returns no rows.
                if (userJDtos.size() < PAGE_SIZE) {
                    isReachToLastPage = true;
                }
                // Rows are appended; only the clearItems call in doRefresh keeps a refresh from
                // duplicating them.
                serviceAdapter.addItem(userJDtos);
                serviceAdapter.notifyDataSetChanged();
                mSwipRefreshLayout.setRefreshing(false);
                // Replaces the loading text set by doRefresh when nothing came back.
                if (serviceAdapter.isEmpty()) {
                    serviceAdapter.updateEmptyItem(R.string.empty_screen);
                }
            }
        }
    }
}
