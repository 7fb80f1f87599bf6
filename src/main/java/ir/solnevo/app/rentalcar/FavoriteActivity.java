/*
 * Lists the user's favorite cars in a paged RecyclerView, loading pages of 20 through RoboSpice
 * requests. updateVehicleListFromScratch resets the adapter to a loading row and requests page 0.
 * The adapter's end-of-list callback then requests the next page until a short page marks the end.
 * Each request's cache key is mapped to its page number, so a failed page can be retried after a
 * second until isFailTryOver reports the limit; after that an error row and a snackbar are shown.
 * Tapping a car opens VehicleDetailsActivity, and the list is rebuilt when that screen reports a
 * favorite change.
 */
package ir.solnevo.app.rentalcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.holder.CarFavoriteJDtoList;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.favorite.FavoriteAdapter;
import ir.solnevo.app.rentalcar.main.recycle.CarAdapter;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.UserFavoritesRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class FavoriteActivity extends BaseAppCompatActivity implements CarAdapter.CarItemListener {

    public static final String TAG = "favorite";
    /**
     * A response shorter than this is taken as the last page.
     */
    private static final int CAR_PAGE_SIZE = 20;
    private RecyclerView mRecyclerView;
    private FavoriteAdapter mFavoriteAdapter;
    /**
     * Set when a short page arrives and reset only by a rebuild. While it is true, end-of-list
     * callbacks load nothing.
     */
    private boolean isReachToLastPage;

    /**
     * Cleared at the start of each rebuild and set only when the user turns out not to be
     * authenticated.
     */
    private boolean updateFromScratchFlag;
    /**
     * Maps each request's cache key to its page number as a string. A failure callback only knows
     * the key, and this map lets it find the page to retry.
     */
    private Map<String, String> lastRequestsCacheKeyMap = new HashMap<>();
    private Queue<BaseSpiceRequest> retryRequestsQueue = new LinkedBlockingDeque<>();

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);
        setTitle(R.string.favorite_list);
        mRecyclerView = (RecyclerView)findViewById(R.id.mRecyclerView);
        setupCarsListView();

        updateVehicleListFromScratch(true);
    }

    @Override
    protected void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used in onCarItemClick. The rebuild is posted so that it runs
        // after result delivery has finished.
        if(requestCode == 0){
            if(data.getBooleanExtra(BundleHelper.CHANGE_FAV,false)){
                new Handler().post(() -> updateVehicleListFromScratch(true));
            }
        }
    }

    private void setupCarsListView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mFavoriteAdapter = new FavoriteAdapter(new ArrayList<>(),this);
        mFavoriteAdapter.setCallback(new CarAdapter.CarListListener() {

            @Override
            public void onErrorRetryClick() {
                Log.i(TAG, "call back onErrorRetryClick invoked.");
                updateVehicleListFromScratch(true);
            }

            @Override
            public void onEndOfList(int positionStart, int page) {
                Log.i(TAG, "call back onEndOfList invoked page=" + page + " ,position" + positionStart);
                // Once the last page has been seen, reaching the bottom of the list does nothing.
                if (isReachToLastPage) {
                    return;
                }
                // The loading row goes in before the request; onRequestSuccess removes it.
                mFavoriteAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
                // The adapter's page counter supplies the next page number. It is advanced only on
                // a non-empty success.
                performRequestForFavorite(mFavoriteAdapter.getPage(), CAR_PAGE_SIZE, 0, false);
            }
        });

        mFavoriteAdapter.setCarItemListener(this);
        mRecyclerView.setAdapter(mFavoriteAdapter);
    }

    void updateVehicleListFromScratch(boolean showLoading) {
        // Posted to the main looper because the steps below change adapter rows, which must happen
        // on the UI thread.
        updateFromScratchFlag = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showLoading) {
                // If the only row is already the loading row it is kept as is; otherwise the list
                // is cleared and one loading row is added. Without showLoading the list is simply
                // cleared.
                if (!(mFavoriteAdapter.getItemCount() == 1 &&
                        mFavoriteAdapter.isItemLoading(0))) {
                    mFavoriteAdapter.clear();
                    mFavoriteAdapter.addOtherItem(CarAdapter.TypeId.LOADING_ID);
                }
            } else {
                mFavoriteAdapter.clear();
            }
            if (snackbar != null) {
                snackbar.dismiss();
            }

            // The page counter and last-page flag are reset before page 0 is requested. An
            // unauthenticated user just has the screen closed.
            if(isAppAuthenticated()){
                mFavoriteAdapter.setPage(0);
                isReachToLastPage = false;
                performRequestForFavorite(0, CAR_PAGE_SIZE, 0, false);
            } else {
                updateFromScratchFlag = true;
                finish();
            }
        });

    }

    @Override
    public void onCarItemClick(int position, long carId) {
        if (isLogEnable()) {
            Log.i(TAG, "car id=" + carId + " in pos=" + position + " click.");
        }
        Intent intent = new Intent(this, VehicleDetailsActivity.class);
        intent.putExtra(BundleHelper.CAR_ID_KEY, carId);
        // Request code 0 routes the details screen's result back to onActivityResult.
        startActivityForResult(intent, 0);
    }


    private void performRequestForFavorite(int page, int pageSize, long delay, boolean retry) {
        UserFavoritesRequest favoritesRequest = new UserFavoritesRequest(page, pageSize);
        favoritesRequest.setCacheDuration(-1L);
        String cacheKey = favoritesRequest.createCacheKey();
        // Only the first page recorded for a key is kept. For example, if page 2 produces key K, K
        // maps to "2", and a failure on K retries page 2.
        if(!lastRequestsCacheKeyMap.containsKey(cacheKey)){
            lastRequestsCacheKeyMap.put(cacheKey, String.valueOf(page));
        }
        favoritesRequest.setListener(new ListCarsRequestListener(cacheKey));
        if (retry) {
            retryRequestsQueue.add(favoritesRequest);
        } else {
            // A delay of 0 runs the request at once. Retries pass 1000, which posts the request on
            // this thread's looper one second later.
            if (delay == 0){
                spiceManager.execute(favoritesRequest, cacheKey, -1L, favoritesRequest.getListener());
            } else {
                new Handler().postDelayed(() -> {
                    spiceManager.execute(favoritesRequest, cacheKey, -1L,
                            favoritesRequest.getListener());
                }, delay);
            }

        }
    }

    private class ListCarsRequestListener implements RequestListener<CarFavoriteJDtoList> {

        private String cacheKey;

        public ListCarsRequestListener(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Every request failure takes the PAGE path, so it is retried until the fail-try limit
            // is reached.
            triggerConnectionError(MainActivity.TrigErrType.PAGE, cacheKey);
            e.printStackTrace();
        }

        @Override
        public void onRequestSuccess(CarFavoriteJDtoList carFavoriteJDtoList) {
            // The failure counter is reset and the success recorded before the data is handled, so
            // a later failure starts a fresh run of retries.
            clearFailTry();
            setLastSuccessRequest();
            // The loading row is removed before the null check, so even a null response leaves no
            // spinner behind.
            mFavoriteAdapter.removeOtherItem(CarAdapter.TypeId.LOADING_ID);
            if(carFavoriteJDtoList == null) return;

            // For example, 20 items advance the page and more can load. 13 items set the last-page
            // flag but are still added. 0 items set the flag and add an empty row only if the
            // adapter holds no rows at all.
            if (carFavoriteJDtoList.size() < CAR_PAGE_SIZE) {
                isReachToLastPage = true;
                if (carFavoriteJDtoList.size() == 0) {
                    if (mFavoriteAdapter.getItemCount() == 0) {
                        mFavoriteAdapter.addOtherItem(CarAdapter.TypeId.EMPTY_ID);
                    }
                    return;
                }
            }
            mFavoriteAdapter.setPage(mFavoriteAdapter.getPage() + 1);

            List<CarDto> carDtoList = new ArrayList<>();
            // Each JSON item is wrapped in a CarDto, which is the type the adapter displays.
            for (CarJDto carJDto : carFavoriteJDtoList) {
                carDtoList.add(new CarDto(carJDto));
            }
            mFavoriteAdapter.addItems(carDtoList);

            if(isLogEnable()){
                Log.i(TAG, carFavoriteJDtoList.toString());
            }
        }
    }

    void triggerConnectionError(MainActivity.TrigErrType trigErrType, String cacheKey) {
        // While retries remain, the same page is requested again after 1000 ms and the fail
        // counter is incremented. If the key has no recorded page, nothing is retried.
        if (trigErrType == MainActivity.TrigErrType.PAGE && !isFailTryOver()) {
            incrementFailTry();
            String page = lastRequestsCacheKeyMap.get(cacheKey);
            if (page != null) {
                performRequestForFavorite(Integer.parseInt(page), CAR_PAGE_SIZE, 1000, false);
            }

        } else {
            // Posted to the main looper because the loading row is swapped for an error row, which
            // changes adapter rows from what may be a callback thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                mFavoriteAdapter.removeOtherItem(CarAdapter.TypeId.LOADING_ID);
                mFavoriteAdapter.addOtherItem(CarAdapter.TypeId.ERROR_ID);
                triggerConnectionError();
            });
        }
    }

    void triggerConnectionError() {
        // With no network a long snackbar is shown. With a network the server-error snackbar is
        // indefinite, so it stays until dismissed, as updateVehicleListFromScratch does.
        if (!isInternetConnected()) {
            getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(mRecyclerView, getString(R.string.msg_error_server_connection), Snackbar.LENGTH_INDEFINITE).show();
        }
    }
}
