/*
 * Shows auto service shops in a paged list of PAGE_SIZE rows, with a searchable state filter and a
 * choice of three orders. Setup wires the RecyclerView, the swipe refresh and both dialogs, then
 * requests the state list. Shop pages are fetched by doRefresh, started by a swipe, a new order or
 * a different state, and by onEndOfList, which asks for the next page. Both paths go through
 * performServiceShopsRequest, which builds the request from the current stateJDto and order flags.
 * The page number lives in the adapter; isReachToLastPage stops paging, and requestGeneration lets
 * the listeners drop replies sent before the latest refresh.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.AutoEjarooProfileActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.holder.StateJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.ejaroo.EjarooServiceShopsAdapter;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.StatesRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ServiceShopRequest;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link BaseFragment} subclass.
 * to show auto service shops, filtered by state and sorted by the chosen order
 */
public class AutoEjarooFragment extends BaseFragment {

    public AutoEjarooFragment() {
    }

    public final static String TAG = "autoEjaroo-frag";

    private EjarooServiceShopsAdapter shopsAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar stateProgressBar;
    private ChoiceSearchDialog stateDialog;
    StateJDto stateJDto = null;
    private ChoiceDialog orderDialog;
    /**
     * Also the threshold for the last page: a reply shorter than this ends paging.
     */
    private final int PAGE_SIZE = 20;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by a short page and cleared only by doRefresh; while it is true, onEndOfList sends
     * nothing.
     */
    private boolean isReachToLastPage;
    /**
     * Raised by doRefresh, so shop responses to requests sent before it are dropped.
     */
    private int requestGeneration = 0;
    /**
     * After the order dialog reports a choice, exactly one of these three is true and the others
     * are null; before that, all three are null.
     */
    private Boolean orderServiceSubmitWeekDesc = null;
    private Boolean orderServiceSubmit = null;
    private Boolean orderCreatedDesc = null;
    /**
     * False during the first setup, so an order choice reported then only sets the flags and does
     * not refresh.
     */
    private boolean initFlag = false;


    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new AutoEjarooFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_auto_ejaroo_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            baseContext.setTitle(R.string.auto_services);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        stateProgressBar = findViewById(R.id.stateProgressBar);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // A swipe calls doRefresh with the spinner already showing.
        mSwipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        // The adapter sends taps to onItemClick and calls onEndOfList with its item count and
        // current page, and it shows the empty_screen text when it has no items.
        shopsAdapter = new EjarooServiceShopsAdapter(this::onItemClick, R.string.empty_screen, this::onEndOfList);

        mRecyclerView.setAdapter(shopsAdapter);

        LinearLayout linearLayout = findViewById(R.id.root_state_filter);
        TextView textView = findViewById(R.id.state_filter_text_view);
        stateDialog = new ChoiceSearchDialog(getBaseContext(), linearLayout, textView);

        LinearLayout linearLayout1 = findViewById(R.id.root_order);
        TextView textView1 = findViewById(R.id.order_text_view);
        orderDialog = new ChoiceDialog(getBaseContext(), linearLayout1, textView1);

        List<String> list = new ArrayList<>();
        list.add(getString(R.string.order_by_most_active_week));
        list.add(getString(R.string.order_by_most_service_submit));
        list.add(getString(R.string.order_by_newest_auto_service));
        // Positions map to flags in list order: choosing 1 sets orderServiceSubmit true and clears
        // the other two. The dialog starts disabled and is enabled once a shop reply or failure
        // arrives.
        orderDialog.setList(list).setOnItemClicked((item, position) -> {


            orderServiceSubmitWeekDesc = position == 0 ? true : null;
            orderServiceSubmit = position == 1 ? true : null;
            orderCreatedDesc = position == 2 ? true : null;

            if (initFlag)
                doRefresh();
        }).setCheckItem(0).setEnabled(false);


        // States load first; their listener fills the state dialog, and a state selection there
        // can then trigger a shop refresh.
        clientPerformRequestForStates();

        initFlag = true;


    }


    @CallSuper
    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded() || isDetached())
            return;

        if (isLogEnable())
            Log.i(TAG, "request code is: " + requestCode + "result back is: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The message depends on connectivity: with no internet the connection message is shown,
     * otherwise the server-error one. The inherited progress dialog is dismissed even when the
     * fragment is no longer added.
     */
    private void triggerServerError() {

        if (isAdded()) {
            Snackbar mSnackbar;

            if (!baseContext.isInternetConnected()) {
                mSnackbar = baseContext.getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG);
                mSnackbar.show();
            } else {
                mSnackbar = baseContext.getSnackbar(mRecyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG);
                mSnackbar.show();
            }
        }
        // end progress
        if (dialog != null)
            dialog.dismiss();

    }


    private void doRefresh() {
        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");

        // A swipe already shows the spinner; a refresh started in code turns it on, which also
        // makes onEndOfList skip requests until a reply arrives.
        if (!mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(true);

        // Resetting items, page and the last-page flag starts paging again from page 0.
        shopsAdapter.clearItems();
        shopsAdapter.setPage(0);
        isReachToLastPage = false;
        // Listeners built before this increment now hold an older generation and ignore their
        // replies.
        requestGeneration++;
        shopsAdapter.updateEmptyItem(R.string.loading);

        performServiceShopsRequest(0, PAGE_SIZE, stateJDto != null ? stateJDto.getId() : null);
    }

    private class ServiceShopsRequestListener implements RequestListener<ServiceShopJDtoList> {

        /**
         * Captured when the listener is built, at request time, so page requests from onEndOfList
         * share the generation of the last refresh. Example: a refresh sends with generation 3, a
         * second refresh raises it to 4, and the first reply then fails the check and is dropped.
         */
        private final int generation = requestGeneration;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (!isAdded() || isDetached() || generation != requestGeneration)
                return;
            triggerServerError();
            // onEndOfList advanced the page before sending, so a failure steps it back: page 3
            // becomes 2, and the next end of list asks for page 3 again. A failed page 0 stays at
            // 0.
            int temp = shopsAdapter.getPage() - 1;
            if (temp < 0)
                temp = 0;
            shopsAdapter.setPage(temp);
            mSwipeRefreshLayout.setRefreshing(false);
            // The empty-screen text replaces the loading text only when nothing has been loaded.
            if (shopsAdapter.isEmpty()) {
                shopsAdapter.updateEmptyItem(R.string.empty_screen);
            }
            // Enabled on failure too, so the order can be changed after an error.
            orderDialog.setEnabled(true);


        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList result) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess result size:" + result.size());

            if (!isAdded() || isDetached() || generation != requestGeneration)
                return;

            orderDialog.setEnabled(true);
            // Example with PAGE_SIZE 20: a reply of 13 ends paging; a full reply of 20 allows one
            // more request, and only a short or empty reply after it sets the flag.
            if (result.size() < PAGE_SIZE)
                isReachToLastPage = true;

            shopsAdapter.addItem(result);
            // Appending is followed by a full notifyDataSetChanged redraw.
            shopsAdapter.notifyDataSetChanged();

            mSwipeRefreshLayout.setRefreshing(false);
            if (shopsAdapter.isEmpty()) {
                shopsAdapter.updateEmptyItem(R.string.empty_screen);
            }

        }
    }


    private void clientPerformRequestForStates() {

        stateProgressBar.setVisibility(View.VISIBLE);
        // States are cached for four weeks when caching is on; otherwise anything cached more than
        // a second ago is not reused.
        long duration = isCacheOn() ? DurationInMillis.ONE_WEEK * 4 : DurationInMillis.ONE_SECOND;
        StatesRequest statesRequest = new StatesRequest();
        spiceManager.execute(statesRequest, statesRequest.createCacheKey(), duration, new ListStatesRequestListener());
    }


    /**
     * Also serves as the state dialog's item listener, so building the list and handling a
     * selection share this one instance.
     */
    private class ListStatesRequestListener implements RequestListener<StateJDtoList>, OnItemClicked<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (!isAdded() || isDetached())
                return;
            stateProgressBar.setVisibility(View.INVISIBLE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(StateJDtoList result) {
            if (isLogEnable())
                Log.i(TAG, result.toString());

            if (!isAdded() || isDetached())
                return;
            stateProgressBar.setVisibility(View.INVISIBLE);
            List<String> list = new ArrayList<>();
            // Row 0 is the 'all' entry, so dialog position p maps to result index p - 1.
            list.add(getString(R.string.all));
            for (StateJDto temp :
                    result) {
                list.add(temp.getState());
            }

            // The raw result is kept as the dialog's holder so onItemClicked can map a position
            // back to its StateJDto.
            stateDialog.setSearchHint(getString(R.string.state))
                    .setList(list)
                    .setHolder(result)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

        }

        @Override
        public void onItemClicked(String item, int position) {

            if (isLogEnable())
                Log.i(TAG, "select state in position:" + item);


            // User clicked cancel.
            if (position < 0)
                return;

            // Position 0 clears the filter, so requests send a null state id; position 4, for
            // example, selects result item 3.
            if (position == 0) {
                stateJDto = null;
            } else
                stateJDto = ((StateJDtoList) stateDialog.getHolder()).get(position - 1);


            // stateJDto is already updated here, but when the dialog reports the same position as
            // before, no refresh is made.
            if (stateDialog.getOlderPosition() == position) {
                return;
            }
            doRefresh();

        }
    }

    public void onItemClick(ServiceShopJDto item, int position) {

        if (isLogEnable())
            Log.i(TAG, "item clicked in pos: " + position);

        // Opens the shop's profile screen with the clicked item attached under serviceJDtoKey.
        Intent intent = new Intent(baseContext, AutoEjarooProfileActivity.class);
        intent.putExtra("serviceJDtoKey", item);
        startActivity(intent);
    }


    public void onEndOfList(int itemCount, int requestPage) {
        // requestPage comes from the adapter; for example, 2 asks for page 3.
        int nextPage = requestPage + 1;


        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + nextPage);


        // A showing spinner means a request is in flight or a refresh has begun, so no second page
        // request is sent.
        if (!mSwipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            mSwipeRefreshLayout.setRefreshing(true);
            // The page is advanced before the request so that a failure can step it back.
            shopsAdapter.setPage(nextPage);
            performServiceShopsRequest(nextPage, PAGE_SIZE, stateJDto != null ? stateJDto.getId() : null);
        }


    }

    private void performServiceShopsRequest(int requestPage, int pageSize, Long stateId) {

        // Shop pages are cached for 15 minutes when caching is on, otherwise one second.
        long duration = isCacheOn() ? DurationInMillis.ONE_MINUTE * 15 : DurationInMillis.ONE_SECOND;
        // Only stateId and the three order flags vary between calls; the flags go in the order
        // orderServiceSubmit, orderServiceSubmitWeekDesc, orderCreatedDesc.
        ServiceShopRequest shopRequest = new ServiceShopRequest(requestPage, pageSize, null, null,
                null, true, stateId, null, false, false, null, true, false,
                orderServiceSubmit, orderServiceSubmitWeekDesc, orderCreatedDesc);

        // Each request gets a new listener, which captures requestGeneration at this moment.
        spiceManager.execute(shopRequest, shopRequest.createCacheKey(), duration, new ServiceShopsRequestListener());
    }
}
