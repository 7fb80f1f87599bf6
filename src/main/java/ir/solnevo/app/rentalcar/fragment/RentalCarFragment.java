/*
 * Shows a paged, filterable list of rental cars in a RecyclerView and fills it page by page
 * through the spice manager, turning each CarJDto into a CarDto for the adapter. A full reload
 * starts from onViewCreated, pull-to-refresh, the error item's retry, filter changes, back with
 * active filters and login success. Later pages load when the adapter reports the end of the list.
 * Each listener captures listGeneration, so results for a list that was since reset are dropped.
 * Failed pages are retried after a delay, or queued until authentication finishes, and otherwise
 * end in an error item and a snackbar.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.FavoriteActivity;
import ir.solnevo.app.rentalcar.FilterActivity;
import ir.solnevo.app.rentalcar.ManageVehicleActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.SubscribeActivity;
import ir.solnevo.app.rentalcar.VehicleDetailsActivity;
import ir.solnevo.app.rentalcar.data.holder.CarJDtoList;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.dialogs.RegisterQuestionDialog;
import ir.solnevo.app.rentalcar.main.recycle.CarAdapter;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.VehiclePageRequest;
import ir.solnevo.app.rentalcar.search.FilterOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.springframework.http.HttpStatus;

public class RentalCarFragment extends BaseFragment implements CarAdapter.CarItemListener {

    public static final String TAG = "rentalcar-frag";

    private static final String KEY_LAST_REQUEST_CACHE_KEY = "lastRequestCacheKey";
    /**
     * Page size sent with every request; a response shorter than this marks the last page.
     */
    private static final int CAR_PAGE_SIZE = 20;
    /**
     * Request code for FilterActivity; the store screen uses the literal code 1, which
     * onActivityResult forwards to baseContext.
     */
    private static final int REQUEST_CODE_FILTER = 0;
    /**
     * when this flag is true, the car list is reloaded from scratch after the next
     * successful login instead of firing the queued retry requests.
     */
    private boolean updateFromScratchFlag;
    /**
     * is last car item reached?!
     */
    private boolean isReachToLastPage = false;
    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CarAdapter mCarAdapter;

    // request cache key -> requested page number
    private Map<String, String> lastRequestsCacheKeyMap = new HashMap<>();
    private LinearLayout rootFavorite;
    private LinearLayout rootStore;
    private LinearLayout rootFilter;
    /**
     * Each entry becomes a request parameter of every page request; an empty map means no filter
     * and leaves the filter icon untinted.
     */
    private HashMap<String, FilterOption> filterOptions = new HashMap<>();
    private ImageView filterImage;
    /**
     * Holds page requests built while the app is not authenticated; onLoginSuccess either executes
     * them or discards them.
     */
    private Queue<BaseSpiceRequest> retryRequestsQueue = new LinkedBlockingDeque<>();
    /**
     * Incremented on every full reload; a listener whose captured value differs ignores its
     * result.
     */
    private int listGeneration = 0;

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new RentalCarFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rentalcar_main, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        rootFavorite = (LinearLayout) findViewById(R.id.rootFavorite);
        rootStore = (LinearLayout) findViewById(R.id.rootStore);
        rootFilter = (LinearLayout) findViewById(R.id.rootFilter);
        filterImage = (ImageView) findViewById(R.id.filterImage);

        mSwipRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Pull-to-refresh reloads without a loading item, since the swipe spinner already shows
        // progress.
        mSwipRefreshLayout.setOnRefreshListener(this::doRefresh);

        setupCarsListView();
        // Filters are restored before the first request so it carries them.
        if (savedInstanceState != null) {
            filterOptions = (HashMap<String, FilterOption>) savedInstanceState.getSerializable("filterOptionsKey");
        }
        updateFromScratchFlag = true;
        // The fresh adapter then holds only the loading item, so the reload's check skips clearing
        // it and the placeholder is not rebuilt.
        mCarAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
        updateVehicleListFromScratch(true, false);

        rootFavorite.setOnClickListener(clickedView -> {
            if (baseContext.isRegisterUser()) {
                Intent intent = new Intent(baseContext, FavoriteActivity.class);
                startActivity(intent);
            } else {
                new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_first).show();
            }
        });

        rootStore.setOnClickListener(clickedView -> {
            if (baseContext.isRegisterUser()) {
                Intent intent = new Intent(baseContext, ManageVehicleActivity.class);
                // Code 1 is routed to baseContext.handleOnActivityResult in onActivityResult.
                startActivityForResult(intent, 1);
            } else {
                new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_for_rent).show();
            }
        });

        rootFilter.setOnClickListener(clickedView -> {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            // FilterActivity gets the current filters and returns the edited map under the same
            // key.
            intent.putExtra("filterOptionsKey", filterOptions);
            startActivityForResult(intent, REQUEST_CODE_FILTER);
        });
    }

    @Override
    protected void populateNavigationView(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        menu.setGroupVisible(R.id.nav_group_rentalcar, true);
    }

    @Override
    public void removeNavigationView(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        menu.setGroupVisible(R.id.nav_group_rentalcar, false);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Starting activities and using baseContext need the fragment attached, so the item is not
        // handled otherwise.
        if (!isAdded() || isDetached()) {
            return false;
        }

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_subscribe) {
            if (baseContext.isGuestUser()) {
                new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_first).show();
            } else {
                Intent intent = new Intent(baseContext, SubscribeActivity.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_store) {
            if (baseContext.isRegisterUser()) {
                Intent intent = new Intent(baseContext, ManageVehicleActivity.class);
                startActivityForResult(intent, 1);
            } else {
                new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_for_rent).show();
            }
        } else if (id == R.id.nav_favorite) {
            if (baseContext.isRegisterUser()) {
                Intent intent = new Intent(baseContext, FavoriteActivity.class);
                startActivity(intent);
            } else {
                new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_first).show();
            }
        }

        return super.onNavigationItemSelected(item);
    }

    /**
     * Builds a request for one page with every filter as a parameter and derives its cache key
     * from that request. With fromRetryState it only queues the request for onLoginSuccess.
     * Otherwise it executes with a 60 second cache, right away when the delay is 0 or after the
     * delay (retries pass 1000, so one second). It also updates the filter icon tint.
     */
    private void clientPerformRequest(final int page, final int pageSize, long delayStartMillis, final boolean fromRetryState) {
        final VehiclePageRequest request = new VehiclePageRequest(page, pageSize);

        request.setCacheDuration(60000L);
        for (Map.Entry<String, FilterOption> entry : filterOptions.entrySet()) {
            request.addRequestParam(entry.getKey(), entry.getValue().getOption());
        }
        String lastRequestCacheKey = request.createCacheKey();

        // Only the first page stored for a key is kept.
        if (lastRequestsCacheKeyMap.containsKey(lastRequestCacheKey) == false) {
            lastRequestsCacheKeyMap.put(lastRequestCacheKey, String.valueOf(page));
        }

        // The listener keeps the request, its key and the current listGeneration.
        request.setListener(new ListCarsRequestListener(request, lastRequestCacheKey));

        if (fromRetryState) {
            retryRequestsQueue.add(request);
        } else {
            if (delayStartMillis == 0) {
                spiceManager.execute(request, lastRequestCacheKey, 60000L, request.getListener());
            } else {
                // A Handler made this way posts to the calling thread's looper, so the delayed
                // execute runs on that thread.
                Handler handler = new Handler();
                handler.postDelayed(() -> spiceManager.execute(request, lastRequestCacheKey, 60000L, request.getListener()), delayStartMillis);
            }
        }
        if (filterOptions.isEmpty()) {
            uiFilterDisable();
        } else {
            uiFilterEnable();
        }
    }

    private void setupCarsListView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // use item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // set adapter
        mCarAdapter = new CarAdapter(new ArrayList<>(), getActivity());
        mCarAdapter.setCallback(new CarAdapter.CarListListener() {
            @Override
            public void onErrorRetryClick() {
                Log.i(TAG, "call back onErrorRetryClick invoked.");
                // A retry starts again from page 0; true posts the reload to the main looper.
                updateVehicleListFromScratch(true, true);
            }

            @Override
            public void onEndOfList(final int position, int pageNum) {

                Log.i(TAG, "call back onEndOfList invoked page=" + pageNum + " ,position" + position);
                //prevent call request for the last page that we know is last page
                if (isReachToLastPage) {
                    return;
                }

                mCarAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
                // getPage() counts pages already received, because onRequestSuccess advances it
                // after each non-empty page; after pages 0 and 1 it is 2, so page 2 is requested.
                clientPerformRequest(mCarAdapter.getPage(), CAR_PAGE_SIZE, 0, false);
            }

        });

        mCarAdapter.setCarItemListener(this);
        mRecyclerView.setAdapter(mCarAdapter);
    }

    /**
     * Resets the list and requests page 0. With showLoadingItemAtLastItem the list is cleared and
     * shows only the loading item; without it the list is simply emptied. It also clears
     * updateFromScratchFlag and dismisses any snackbar.
     */
    void updateVehicleListFromScratch(boolean showLoadingItemAtLastItem, boolean callFromNonMainThread) {
        updateFromScratchFlag = false;
        Runnable runnable = () -> {
            if (showLoadingItemAtLastItem) {
                //unless the loading item is already the only visible item
                if (mCarAdapter.getItemCount() != 1 || !mCarAdapter.isItemLoading(0)) {
                    mCarAdapter.clear();
                    mCarAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
                }
            } else {
                mCarAdapter.clear();
            }
            baseContext.snackDismiss();
            // Bumping the generation makes every listener created before this point ignore its
            // result.
            listGeneration++;
            // Paging restarts at page 0 and the last-page mark is cleared so end-of-list loading
            // works again.
            mCarAdapter.setPage(0);
            isReachToLastPage = false;
            clientPerformRequest(0, CAR_PAGE_SIZE, 0, false);
        };
        //Android looper: this thread is not contain looper so must post it to main for safe!
        if (callFromNonMainThread) {
            // Adapter and view changes must run on the main thread, so a caller on another thread
            // posts the work there.
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * @param tType there is 2 situation for try reconnect,
     *              first situation is when car page request have failure and we have a weak connection so
     *              simply we have try request again.
     *              second situation is when app start for first time and didn't authenticate by server so
     *              we can't send page request, in this way we try to authenticate and then we continue car page request again. if
     *              authentication will failed we will ignore car page request again.
     */
    void triggerConnectionError(TrigErrType tType, final String lastRequestCacheKey) {

        // PAGE failures are retried until baseContext reports the fail count as over, and each
        // retry increments it. When the app is not authenticated, the same page is queued and
        // authentication starts. Otherwise the page is requested again after 1000 ms. A key
        // missing from the map still counts a try but sends nothing. Either way no error is shown
        // yet.
        if (tType == TrigErrType.PAGE && !baseContext.isFailTryOver()) {

            baseContext.incrementFailTry();

            final String lastPageRequest = lastRequestsCacheKeyMap.get(lastRequestCacheKey);

            if (!baseContext.isAppAuthenticated()) {
                if (lastPageRequest != null) {
                    int seq = Integer.parseInt(lastPageRequest);
                    clientPerformRequest(seq, CAR_PAGE_SIZE, 1000, true);
                }
                baseContext.authenticateAppAgent(false);
            } else {
                if (lastPageRequest != null) {
                    int seq = Integer.parseInt(lastPageRequest);
                    clientPerformRequest(seq, CAR_PAGE_SIZE, 1000, false);
                }
            }
            return;
        }

        // Reached for AUTH, or for PAGE once tries are over; AUTH also makes the next successful
        // login reload from scratch.
        if (tType == TrigErrType.AUTH) {
            updateFromScratchFlag = true;
            baseContext.incrementFailTry();
        }
        // View updates are posted to the main looper so they run on the UI thread whichever thread
        // called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mSwipRefreshLayout.isRefreshing()) {
                mSwipRefreshLayout.setRefreshing(false);
            }
            mCarAdapter.removeOtherItem(CarAdapter.TypeId.LOADING_ID);
            // The loading item is swapped for the error item, whose retry click reloads from page
            // 0.
            mCarAdapter.addOtherItem(CarAdapter.TypeId.ERROR_ID);
            triggerServerError();
        });

    }

    private void triggerServerError() {
        if (isAdded()) {
            // The message depends on connectivity: no internet gives the connection message,
            // otherwise the server error message.
            if (!baseContext.isInternetConnected()) {
                baseContext.getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
            } else {
                baseContext.getSnackbar(mRecyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With filters active, back clears them and reloads, consuming the press; only without
        // filters does default handling run.
        if (!filterOptions.isEmpty()) {
            filterOptions.clear();
            updateVehicleListFromScratch(true, false);
            return true;
        }
        return super.onBackPressed();
    }

    private void uiFilterEnable() {
        if (isDetached()) {
            return;
        }
        // The icon is tinted with the accent color while filters are set, and the tint is cleared
        // when they are empty.
        filterImage.getDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    private void uiFilterDisable() {
        if (isDetached()) {
            return;
        }
        filterImage.getDrawable().clearColorFilter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both maps are saved as serializables; filterOptions is read back under the same key in
        // onViewCreated and onViewStateRestored.
        outState.putSerializable(KEY_LAST_REQUEST_CACHE_KEY, (Serializable) lastRequestsCacheKeyMap);
        outState.putSerializable("filterOptionsKey", filterOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Replaces the map with the saved one; onViewCreated already read the same entry and
            // started its request.
            filterOptions = (HashMap<String, FilterOption>) savedInstanceState.getSerializable("filterOptionsKey");
        }
    }

    private void doRefresh() {
        if (isLogEnable()) {
            Log.d(TAG, "refreshing from scratch....");
        }
        // false empties the list completely, leaving the swipe spinner as the only progress
        // indicator.
        updateVehicleListFromScratch(false, false);
    }

    @Override
    public void onCarItemClick(int position, long carId) {
        if (isLogEnable()) {
            Log.i(TAG, "onCarItemClick: car id=" + carId);
        }
        Intent intent = new Intent(getActivity(), VehicleDetailsActivity.class);
        // The details screen gets the car id under the key carId.
        intent.putExtra("carId", carId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (isLogEnable()) {
            Log.i(TAG, "request code is: " + requestCode + ", result back is: " + resultCode);
        }
        if (requestCode == 1) {
            baseContext.handleOnActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_CODE_FILTER) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK replaces the filters and reloads; a cancelled filter screen keeps
                // the old ones.
                filterOptions = (HashMap<String, FilterOption>) intent.getSerializableExtra("filterOptionsKey");
                updateVehicleListFromScratch(true, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onLoginFail() {
        super.onLoginFail();
        // The next successful login then reloads the list from scratch instead of executing queued
        // retries.
        updateFromScratchFlag = true;
    }

    /**
     * when agent authentication is successfully finished, this method will call
     * so we have all of request that arrived before authorization and are in the pending state in a queue!
     * in this section we decide to fire them or ignore for filled an update from scratch flag !
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (!updateFromScratchFlag) {
            BaseSpiceRequest retryRequest;
            // Drains the queue, executing each request with its cache key and duration when it has
            // a key and without caching otherwise.
            while ((retryRequest = retryRequestsQueue.poll()) != null) {
                if (retryRequest.createCacheKey() != null) {
                    spiceManager.execute(retryRequest, retryRequest.createCacheKey(), retryRequest.getCacheDuration(), retryRequest.getListener());
                } else {
                    spiceManager.execute(retryRequest, retryRequest.getListener());
                }
            }
        } else {
            // A full reload makes the queued retries unnecessary; the clear below then discards
            // them.
            updateVehicleListFromScratch(true, false);
        }
        // After the draining loop the queue is already empty, so this only matters for the
        // full-reload branch.
        retryRequestsQueue.clear();
    }


    /**
     * PAGE is a failed page request and is retried; AUTH marks the list for a full reload at the
     * next login.
     */
    enum TrigErrType {PAGE, AUTH}

    /**
     * Receives one page's result, drops it when stale, and otherwise updates the adapter and the
     * paging state.
     */
    private class ListCarsRequestListener implements RequestListener<CarJDtoList>, PendingRequestListener<CarJDtoList> {

        private VehiclePageRequest request;
        private String cacheKey;
        /**
         * Generation at creation time, compared with listGeneration before any result is used.
         */
        private final int generation;

        public ListCarsRequestListener(VehiclePageRequest request, String cacheKey) {
            this.request = request;
            this.cacheKey = cacheKey;
            this.generation = listGeneration;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // Results that arrive after the fragment has left its activity are dropped, because
            // views and baseContext are used below. Results for a list that was since reset are
            // dropped too.
            if (!isAdded() || isDetached() || generation != listGeneration) {
                return;
            }
            // On 401 the cache and stored credentials are cleared and authentication restarts.
            // Since updateFromScratchFlag is set, a later successful login reloads the list; no
            // retry is queued.
            if (request.getResponseStatus() == HttpStatus.UNAUTHORIZED) {
                spiceManager.removeAllDataFromCache();
                Settings.clearUserCredential(getActivity());
                updateFromScratchFlag = true;
                baseContext.authenticateAppAgent(false);
                Toast.makeText(getActivity(), R.string.msg_user_logout_account, Toast.LENGTH_SHORT).show();
            } else {
                // Any other failure goes through the page retry path using this request's cache
                // key.
                triggerConnectionError(TrigErrType.PAGE, cacheKey);
            }
        }


        @Override
        public void onRequestSuccess(CarJDtoList list) {
            if (!isAdded() || isDetached() || generation != listGeneration) {
                return;
            }

            // A success resets the fail counter, so the retry limit applies to each run of
            // consecutive failures.
            baseContext.clearFailTry();
            baseContext.setLastSuccessRequest();
            if (!baseContext.isAppAuthenticated()) {
                baseContext.authenticateAppAgent(false);
            }
            mSwipRefreshLayout.setRefreshing(false);
            // The loading item is removed first so new items or the empty item come after the
            // existing cars.
            mCarAdapter.removeOtherItem(CarAdapter.TypeId.LOADING_ID);
            // A null body leaves the page counter and last-page mark unchanged.
            if (list == null) {
                return;
            }

            // A short page is the last one: with 20 per page, 7 results set the mark and are still
            // added. With 0 results nothing is added, and the empty item appears only if the list
            // has no items at all.
            if (list.size() < CAR_PAGE_SIZE) {
                isReachToLastPage = true;
                if (list.size() == 0) {
                    if (mCarAdapter.getItemCount() == 0) {
                        mCarAdapter.addOtherItem(CarAdapter.TypeId.EMPTY_ID);
                    }
                    return;
                }
            }

            // The page advances only for non-empty pages, so getPage() equals the number of pages
            // received.
            mCarAdapter.setPage(mCarAdapter.getPage() + 1);
            List<CarDto> carDtoList = new ArrayList<>();
            for (CarJDto jdt : list) { // convert to simple Dto
                carDtoList.add(new CarDto(jdt));
            }
            mCarAdapter.addItems(carDtoList);
            if (isLogEnable()) {
                Log.i(TAG, list.toString());
            }
        }

        @Override
        public void onRequestNotFound() {
            // A missing pending request is only logged; the list is left unchanged.
            Log.w(TAG, "list car request not found.");
        }
    }
}
