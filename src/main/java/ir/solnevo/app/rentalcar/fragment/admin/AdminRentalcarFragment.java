/*
 * Shows an admin list of cars fetched 20 per page with the request parameter published=false, with
 * pull-to-refresh, error and retry handling, and a dialog that changes a car's publish state.
 * onViewCreated builds the list, fetches the publish states and loads page 0; the adapter's
 * end-of-list callback requests the next page, and ListCarsRequestListener appends results and
 * advances the adapter's page counter. Failures go through triggerConnectionError, which either
 * retries a page after a delay or queues it until onLoginSuccess runs the queue. listGeneration
 * tags every page request so that responses from before a list reset are dropped.
 */
package ir.solnevo.app.rentalcar.fragment.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.VehicleDetailsActivity;
import ir.solnevo.app.rentalcar.admin.AdminCarAdapter;
import ir.solnevo.app.rentalcar.data.holder.CarJDtoList;
import ir.solnevo.app.rentalcar.data.holder.PublishStateJDtoList;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PublishStateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.main.recycle.CarAdapter;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.PublishStateUpdateRequest;
import ir.solnevo.app.rentalcar.rest.client.PublishStatesRequest;
import ir.solnevo.app.rentalcar.rest.client.VehiclePageRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.springframework.http.HttpStatus;

public class AdminRentalcarFragment extends BaseFragment implements CarAdapter.CarItemListener {

    private static final String TAG = "rentalcar-frag";
    private static final String KEY_LAST_REQUEST_CACHE_KEY = "adminLastRequestCacheKey";
    private static final int CAR_PAGE_SIZE = 20;

    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AdminCarAdapter mCarAdapter;
    /**
     * Set once a page returns fewer than CAR_PAGE_SIZE cars; while true, onEndOfList requests no
     * further pages. updateVehicleListFromScratch resets it.
     */
    private boolean isReachToLastPage = false;
    /**
     * When true, the next onLoginSuccess reloads the list from page 0 instead of running the
     * queued retry requests. It is set by a login failure, an AUTH error and a 401 response, and
     * cleared when a reload starts.
     */
    private boolean updateFromScratchFlag;

    /**
     * Maps a page request's cache key to its page number as a string, so a failed page can be
     * rebuilt from the key alone in triggerConnectionError.
     */
    private Map<String, String> lastRequestsCacheKeyMap = new HashMap<>();
    /**
     * Holds page requests that are waiting for the app agent to authenticate again; onLoginSuccess
     * either runs them or discards them.
     */
    private Queue<BaseSpiceRequest> retryRequestsQueue = new LinkedBlockingDeque<>();
    private PublishStateJDtoList publishStates = new PublishStateJDtoList();
    /**
     * Incremented on every reload from scratch; each ListCarsRequestListener copies it at creation
     * and ignores its result once the two no longer match.
     */
    private int listGeneration = 0;

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new AdminRentalcarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_rentalcar, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            baseContext.setTitle(R.string.rentalcar_panel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        mSwipRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // A pull to refresh clears the list without adding a loading item, because the swipe
        // spinner already shows progress.
        mSwipRefreshLayout.setOnRefreshListener(this::doRefresh);
        setupCarsListView();
        // The flag is cleared again at once by updateVehicleListFromScratch below.
        updateFromScratchFlag = true;
        // The loading item is added before the first load, so updateVehicleListFromScratch finds a
        // single loading item and keeps it instead of clearing and re-adding it.
        mCarAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
        // Publish states are cached for one week and fill the state spinner in ChangeStatusDialog,
        // so a dialog opened before they arrive lists no states.
        clientPerformPublishStateRequest();
        updateVehicleListFromScratch(true, false);
    }

    private void clientPerformRequest(final int page, final int pageSize, final long delayTime, boolean queue) {
        // Builds a page request with a one-minute cache and registers its listener on the request
        // itself, so a queued request can later be run with request.getListener().
        final VehiclePageRequest request = new VehiclePageRequest(page, pageSize);
        request.setCacheDuration(DurationInMillis.ONE_MINUTE);
        request.addRequestParam("published", "false");
        request.addRequestParam("firstOrderBy", "u");

        final String cacheKey = request.createCacheKey();
        // Only the first page number seen for a key is stored. Two requests for the same page and
        // size produce the same key, so the entry stays the same.
        if (!lastRequestsCacheKeyMap.containsKey(cacheKey)) {
            lastRequestsCacheKeyMap.put(cacheKey, String.valueOf(page));
        }
        RequestListener<CarJDtoList> requestListener = new ListCarsRequestListener(request, cacheKey);
        request.setListener(requestListener);
        // A queued request is not executed here and the delay is not applied to it; it runs only
        // when onLoginSuccess drains the queue.
        if (queue) {
            // executed later, once the app agent has logged in again
            retryRequestsQueue.add(request);
        } else {
            if (delayTime == 0) {
                spiceManager.execute(request, cacheKey, DurationInMillis.ONE_MINUTE, requestListener);
            } else {
                // new Handler() binds to the calling thread's looper, so the delayed execute runs
                // on that same thread after delayTime milliseconds; triggerConnectionError passes
                // 1000.
                Handler mHandler = new Handler();
                mHandler.postDelayed(() -> {
                    spiceManager.execute(request, cacheKey, DurationInMillis.ONE_MINUTE, requestListener);
                }, delayTime);
            }
        }
    }

    private void clientPerformPublishStateRequest() {
        PublishStatesRequest request = new PublishStatesRequest();
        // Executed with the request's own cache key and a one-week cache duration, so repeated
        // fragment creations within that time read the cached list.
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_WEEK, new PublishStatesRequestListener());
    }

    private void clientPerformPublishStateUpdateRequest(long carId, PublishStateJDto publishStateJDto, final CarJDto car, final int position) {
        PublishStateUpdateRequest request = new PublishStateUpdateRequest(carId, publishStateJDto);
        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                // A failed update only shows the connection message and closes the loading dialog;
                // the car's row keeps its old state.
                triggerConnectionError();
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {
                if (isLogEnable()) Log.i(TAG, "publish state request successful.");
                // The local CarJDto is changed first, so the rebuilt CarDto and the row at
                // position show the new state without reloading the page.
                car.setPublishState(publishStateJDto);
                mCarAdapter.updateItem(new CarDto(car), position);
                mCarAdapter.notifyItemChanged(position);
                dismissDialog();
            }
        });
        // The loading dialog is shown after the request is queued and is closed by dismissDialog,
        // either on success or inside triggerConnectionError.
        showLoadingDialog();
    }

    private void setupCarsListView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCarAdapter = new AdminCarAdapter(new ArrayList<>(), getActivity(), this::onChangeStatusClicked);
        mCarAdapter.setCallback(new CarAdapter.CarListListener() {
            @Override
            public void onErrorRetryClick() {
                if (isLogEnable()) Log.i(TAG, "call back onErrorRetryClick invoked.");
                // The retry item restarts from page 0 with a loading item, posted to the main
                // looper.
                updateVehicleListFromScratch(true, true);
            }

            @Override
            public void onEndOfList(int position, int listSize) {
                if (isLogEnable())
                    Log.i(TAG, "call back onEndOfList invoked page=" + listSize + " ,position" + position);
                // After the last page every further end-of-list callback returns here, so the list
                // does not keep requesting empty pages.
                if (isReachToLastPage) return;
                mCarAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
                // getPage is the next page to load, because onRequestSuccess increments it after
                // each non-empty page. For example, after pages 0 and 1 have arrived it returns 2.
                clientPerformRequest(mCarAdapter.getPage(), CAR_PAGE_SIZE, 0, false);
            }
        });
        mCarAdapter.setCarItemListener(this);
        mRecyclerView.setAdapter(mCarAdapter);

    }

    private void onChangeStatusClicked(CarDto carDto, int position) {
        // Clicks that arrive after the fragment is no longer attached are ignored, since the
        // dialog needs the fragment's resources and context.
        if (!isAdded() || isDetached()) return;
        if (isLogEnable()) Log.i(TAG, "change status btn car id: " + carDto.getId() + " clicked");
        // The dialog builds and shows itself in its constructor, so the instance is not kept.
        new ChangeStatusDialog(carDto, position);
    }

    /**
     * Resets the paging state and requests page 0. It is run directly, or posted to the main
     * looper when runOnUIThread is true because the caller may not be on the UI thread.
     */
    void updateVehicleListFromScratch(boolean addLoadingItem, boolean runOnUIThread) {
        // Cleared before any request is made, so a later login success drains the retry queue
        // instead of starting a second reload.
        updateFromScratchFlag = false;
        Runnable updateScratch = () -> {
            if (addLoadingItem) {
                // With addLoadingItem, a list that already holds only the loading item is left as
                // it is; any other content is replaced by a single loading item.
                if (mCarAdapter.getItemCount() != 1 || !mCarAdapter.isItemLoading(0)) {
                    mCarAdapter.clear();
                    mCarAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
                }
            } else {
                mCarAdapter.clear();
            }
            baseContext.snackDismiss();
            // Bumping the generation makes every page request still in flight ignore its result,
            // so stale pages cannot be appended to the new list.
            listGeneration++;
            mCarAdapter.setPage(0);
            isReachToLastPage = false;
            clientPerformRequest(0, CAR_PAGE_SIZE, 0, false);
        };
        if (runOnUIThread) {
            new Handler(Looper.getMainLooper()).post(updateScratch);
        } else {
            updateScratch.run();
        }
    }

    /**
     * Page errors are retried while baseContext still allows failed tries, with each retry counted
     * by incrementFailTry. Once the tries run out, or for AUTH, the list shows an error item
     * instead of the loading item.
     */
    void triggerConnectionError(TrigErrType triggerError, String lastRequestCacheKey) {
        if ((triggerError == TrigErrType.PAGE) && !baseContext.isFailTryOver()) {
            baseContext.incrementFailTry();
            String lastRequestCacheKeyValue = lastRequestsCacheKeyMap.get(lastRequestCacheKey);
            // Without authentication the page request is queued and authentication starts;
            // onLoginSuccess later runs or discards it. With authentication the same page is
            // requested again after one second.
            if (!baseContext.isAppAuthenticated()) {
                // The key may be unknown (no entry in the map), in which case nothing is retried,
                // but the try is still counted.
                if (lastRequestCacheKeyValue != null) {
                    clientPerformRequest(Integer.parseInt(lastRequestCacheKeyValue), CAR_PAGE_SIZE, 1000, true);
                }
                baseContext.authenticateAppAgent(false);
            } else {
                if (lastRequestCacheKeyValue != null) {
                    clientPerformRequest(Integer.parseInt(lastRequestCacheKeyValue), CAR_PAGE_SIZE, 1000, false);
                }
            }
        } else {
            if (triggerError == TrigErrType.AUTH) {
                // An AUTH error makes the next login success reload from page 0 rather than run
                // the retry queue.
                updateFromScratchFlag = true;
                baseContext.incrementFailTry();
            }
            // Posted to the main looper because the adapter and refresh layout are touched; the
            // loading item is swapped for the error item, whose retry click calls
            // updateVehicleListFromScratch.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mSwipRefreshLayout.isRefreshing()) {
                    mSwipRefreshLayout.setRefreshing(false);
                }
                mCarAdapter.removeOtherItem(CarAdapter.TypeId.LOADING_ID);
                mCarAdapter.addOtherItem(CarAdapter.TypeId.ERROR_ID);
                triggerConnectionError();
            });
        }
    }

    /**
     * Chooses between an internet and a server message depending on whether the device is
     * connected, and closes any loading dialog.
     */
    void triggerConnectionError() {
        if (!baseContext.isInternetConnected()) {
            baseContext.getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            baseContext.getSnackbar(mRecyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast works because the field always holds a HashMap, which is Serializable.
        outState.putSerializable(KEY_LAST_REQUEST_CACHE_KEY, (Serializable) lastRequestsCacheKeyMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void doRefresh() {
        if (isLogEnable()) Log.d(TAG, "refreshing from scratch....");
        // Passes false for runOnUIThread because the refresh listener already runs on the UI
        // thread.
        updateVehicleListFromScratch(false, false);
    }

    @Override
    public void onCarItemClick(int position, long carId) {
        if (isLogEnable()) Log.i(TAG, "onCarItemClick: car id=" + carId);
        Intent intent = new Intent(getActivity(), VehicleDetailsActivity.class);
        // The car id travels as a long extra under the key "carId".
        intent.putExtra("carId", carId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded() || isDetached()) return;
        if (isLogEnable()) Log.i(TAG, "request code is: " + requestCode + "result back is: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginFail() {
        super.onLoginFail();
        updateFromScratchFlag = true;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // Queued requests run with their cache key and duration when they have a key, otherwise
        // without caching; a pending reload from scratch replaces them all.
        if (!updateFromScratchFlag) {
            BaseSpiceRequest request;
            while ((request = retryRequestsQueue.poll()) != null) {
                if (request.createCacheKey() != null) {
                    spiceManager.execute(request, request.createCacheKey(), request.getCacheDuration(), request.getListener());
                } else {
                    spiceManager.execute(request, request.getListener());
                }
            }
        } else {
            updateVehicleListFromScratch(true, false);
        }
        // The queue is emptied in both branches, so requests queued before a reload from scratch
        // are dropped.
        retryRequestsQueue.clear();
    }

    /**
     * Handles one page request. It remembers the request so the HTTP status can be read on
     * failure, the cache key so the page can be retried, and the list generation at creation time.
     */
    private class ListCarsRequestListener implements RequestListener<CarJDtoList> {

        private VehiclePageRequest request;
        private String cacheKey;
        private final int generation;

        public ListCarsRequestListener(VehiclePageRequest request, String cacheKey) {
            this.request = request;
            this.cacheKey = cacheKey;
            this.generation = listGeneration;

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Results that arrive after the fragment is removed, or after the list was reset, are
            // ignored.
            if (!isAdded() || isDetached() || generation != listGeneration) return;
            // A 401 response logs the user out: the cache and stored credentials are cleared, the
            // app agent authenticates again, and the next login success reloads from page 0.
            if (request.getResponseStatus() == HttpStatus.UNAUTHORIZED) {
                spiceManager.removeAllDataFromCache();
                Settings.clearUserCredential(getActivity());
                updateFromScratchFlag = true;
                baseContext.authenticateAppAgent(false);
                Toast.makeText(getActivity(), R.string.msg_user_logout_account, Toast.LENGTH_SHORT).show();
            } else {
                // Other failures go to the paged retry path, keyed by this request's cache key.
                triggerConnectionError(TrigErrType.PAGE, cacheKey);
            }
        }

        @Override
        public void onRequestSuccess(CarJDtoList cars) {
            if (!isAdded() || isDetached() || generation != listGeneration) return;
            // A success resets the failed-try counter, so later errors get the full number of
            // retries again.
            baseContext.clearFailTry();
            baseContext.setLastSuccessRequest();
            if (!baseContext.isAppAuthenticated()) {
                baseContext.authenticateAppAgent(false);
            }
            // The refresh spinner and loading item are removed before the null check, so a null
            // result still ends the loading state.
            mSwipRefreshLayout.setRefreshing(false);
            mCarAdapter.removeOtherItem(CarAdapter.TypeId.LOADING_ID);
            if (cars == null) return;
            // A short page marks the end of the list but its cars are still added. For example, 7
            // cars set isReachToLastPage, advance the page and append 7 rows, while 20 cars only
            // advance the page.
            if (cars.size() < CAR_PAGE_SIZE) {
                isReachToLastPage = true;
                if (cars.size() == 0) {
                    // An empty page shows the empty item only when the adapter holds no rows; an
                    // empty page after earlier pages just stops paging.
                    if (mCarAdapter.getItemCount() == 0)
                        mCarAdapter.addOtherItem(CarAdapter.TypeId.EMPTY_ID);
                    return;
                }
            }
            // The page counter advances only for non-empty pages, so an empty response does not
            // skip a page number.
            mCarAdapter.setPage(mCarAdapter.getPage() + 1);
            List<CarDto> cars2 = new ArrayList<>();
            for (CarJDto jdto : cars) {
                cars2.add(new CarDto(jdto));
            }
            mCarAdapter.addItems(cars2);
            if (isLogEnable()) Log.i(TAG, cars.toString());
        }
    }

    /**
     * PAGE marks a failed page load that may be retried; AUTH marks an authentication failure that
     * shows the error item and makes the next login success reload from page 0.
     */
    enum TrigErrType {
        PAGE, AUTH
    }

    /**
     * Loads the list of publish states. Its contents are replaced in place rather than the field
     * being reassigned, so any adapter already holding publishStates sees the new entries.
     */
    private class PublishStatesRequestListener implements RequestListener<PublishStateJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerConnectionError();
        }

        @Override
        public void onRequestSuccess(PublishStateJDtoList result) {
            if (isLogEnable()) Log.i(TAG, "publish states:" + result.toString());
            publishStates.clear();
            publishStates.addAll(result);
        }
    }

    /**
     * Builds and shows the publish-state dialog in its constructor. State and cause selections are
     * kept in fields that the positive button checks in onShow before sending an update request.
     */
    private class ChangeStatusDialog implements DialogInterface.OnShowListener {

        private final CarJDto carDto;
        Spinner publishStateSpinner;
        Spinner publishStateCauseSpinner;
        EditText causeEditText;
        PublishStateJDto selectedState;
        String selectedCause;
        private final int position;

        public ChangeStatusDialog(CarDto carDto, int position) {
            // Keeps the underlying CarJDto, whose id and current publish state are compared
            // against the selection and later updated on success.
            this.carDto = carDto.getCarDto();
            this.position = position;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseContext);
            View contentView = DialogHelper.getCustomizedDialog(alertDialogBuilder,
                    R.layout.dialog_change_publish_status, getString(R.string.change_status), null);
            publishStateSpinner = (Spinner) contentView.findViewById(R.id.publish_state_spinner);
            publishStateCauseSpinner = (Spinner) contentView.findViewById(R.id.publish_state_cause_spinner);
            causeEditText = (EditText) contentView.findViewById(R.id.causeEditText);
            // The free-text field stays hidden until the "other" cause is chosen.
            causeEditText.setVisibility(View.GONE);
            List<String> publishStateItems = new ArrayList<>();
            for (PublishStateJDto state : publishStates) {
                publishStateItems.add(state.getStateFa());
            }
            SimpleAdapter<String> publishStateAdapter = new SimpleAdapter<String>(baseContext,
                    R.layout.filter_spinner_item, publishStateItems);
            publishStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The holder is publishStates itself, in the same order as the labels, so a spinner
            // position indexes it directly.
            publishStateAdapter.setHolder(publishStates);
            publishStateSpinner.setAdapter(publishStateAdapter);
            publishStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SimpleAdapter<String> adapter1 = (SimpleAdapter<String>) publishStateSpinner.getAdapter();
                    // For example, position 2 selects publishStates.get(2), whose Persian label
                    // was the third item shown.
                    selectedState = ((PublishStateJDtoList) adapter1.getHolder()).get(position);
                    if (isLogEnable()) Log.i(TAG, "select:" + selectedState);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            List<String> causeList = Arrays.asList(getResources().getStringArray(R.array.publish_state_cause));
            // first two entries: "no cause" and "other" (free text)
            List<String> causeItems = new ArrayList<>();
            causeItems.add(getString(R.string.no_cause));
            causeItems.add(getString(R.string.other_value));
            causeItems.addAll(causeList);
            SimpleAdapter<String> causAdapter = new SimpleAdapter<String>(baseContext, R.layout.filter_spinner_item, causeItems);
            causAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The holder is the resource array alone, without the two leading entries, so spinner
            // positions are shifted by two when looked up.
            causAdapter.setHolder(causeList);
            publishStateCauseSpinner.setAdapter(causAdapter);
            publishStateCauseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every selection first clears the cause and hides the text field. Position 0
                    // leaves no cause, and position 1 shows the text field whose content is read
                    // on confirm.
                    selectedCause = null;
                    causeEditText.setVisibility(View.GONE);
                    if (position == 0) return;
                    if (position == 1) {
                        causeEditText.setVisibility(View.VISIBLE);
                        return;
                    }
                    SimpleAdapter<String> adapter = (SimpleAdapter<String>) publishStateCauseSpinner.getAdapter();
                    // For example, position 2 maps to causeList.get(0) and position 5 to
                    // causeList.get(3).
                    selectedCause = ((List<String>) adapter.getHolder()).get(position - 2);
                    if (isLogEnable()) Log.i(TAG, "select cause:" + selectedCause);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Button listeners are replaced in onShow. This keeps the positive button from closing
            // the dialog on its own, so invalid input leaves it open.
            alertDialogBuilder.setPositiveButton(R.string.edit, null)
                    .setNegativeButton(R.string.cancel, null);
            AlertDialog chaneStatusDialog = alertDialogBuilder.create();
            chaneStatusDialog.setOnShowListener(this);
            chaneStatusDialog.show();
        }

        @Override
        public void onShow(DialogInterface dialog) {
            AlertDialog sd = (AlertDialog) dialog;
            Button sAcceptButton = sd.getButton(AlertDialog.BUTTON_POSITIVE);
            sAcceptButton.setOnClickListener(v -> {
                PublishStateJDto currentStatus = carDto.getPublishState();
                // A visible text field means "other" was chosen, and its text must be at least 5
                // characters long; "abcd" is rejected, while "abcde" is accepted.
                if (causeEditText.getVisibility() == View.VISIBLE) {
                    selectedCause = causeEditText.getText().toString();
                    if (selectedCause.length() < 5) {
                        Toast.makeText(baseContext, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (selectedState == null) {
                    Toast.makeText(baseContext, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                    return;
                }
                // No request is sent when the chosen state equals the current one, ignoring case,
                // and the cause is unchanged (both absent, or equal strings); the dialog just
                // closes.
                if (currentStatus.getState().equalsIgnoreCase(selectedState.getState())) {
                    if (currentStatus.getCause() == null && selectedCause == null) {
                        dialog.dismiss();
                        return;
                    } else if (currentStatus.getCause() != null && currentStatus.getCause().equals(selectedCause)) {
                        dialog.dismiss();
                        return;
                    }
                }
                // A fresh DTO carries the selected state, its Persian label and the cause, which
                // may be null. The same object is sent to the server and later stored on the car
                // on success.
                PublishStateJDto publishStateJDto = new PublishStateJDto();
                publishStateJDto.setState(selectedState.getState());
                publishStateJDto.setStateFa(selectedState.getStateFa());
                publishStateJDto.setCause(selectedCause);
                if (isLogEnable()) Log.i(TAG, "new publish state:" + publishStateJDto);
                dialog.dismiss();
                clientPerformPublishStateUpdateRequest(carDto.getId(), publishStateJDto, carDto, position);
            });
            Button cancelButton = sd.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Cancel closes the dialog without sending anything and leaves the selections unused.
            cancelButton.setOnClickListener(v -> dialog.dismiss());
        }
    }
}
