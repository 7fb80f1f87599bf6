/*
 * Lists the signed-in user's service cars in a pull-to-refresh RecyclerView, fetched through
 * RoboSpice in pages of 50 and extended when the adapter reports reaching its end. doRefresh
 * clears the adapter and asks for page 0, onEndOfList asks for the next page, and
 * CarRequestListener appends the results and marks the last page when a page comes back short.
 * Tapping an item opens the car's detail activity. The delete action asks for confirmation, sends
 * a delete request, and on success drops the row and the cached lists. The refresh spinner also
 * serves as a busy flag that blocks overlapping page requests.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.AgencyServiceCarServiceActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteCarByOwnerRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SCarMyRequest;
import ir.solnevo.app.rentalcar.shop.BookletCarAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

public class UserServiceFragment extends BaseFragment implements OnItemClicked<SCarJDto> {

    public static final String TAG = "booklet-frag";
    /**
     * Request code that onActivityResult matches to take a newly added car from the returned
     * intent.
     */
    private static final int RQ_ADD_CAR = 1000;
    private RecyclerView mRecyclerView;
    private BookletCarAdapter carAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once a page returns fewer than 50 cars; while it is true onEndOfList sends no more
     * requests, and only doRefresh clears it.
     */
    private boolean isReachToLastPage = false;

    @Override
    public BaseFragment newInstance() {
        return new UserServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booklet_servicecar_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting the title is guarded so that a failure there still lets the list be set up.
        try {
            baseContext.setTitle(R.string.your_vehicle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);


        // The adapter receives this fragment for item clicks, onItemDeleteClick for delete taps,
        // the empty-list message, and onEndOfList for loading more.
        this.carAdapter = new BookletCarAdapter(this, this::onItemDeleteClick, R.string.msg_user_empty_service, this::onEndOfList);
        mRecyclerView.setAdapter(carAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);


        // Loading needs a registered user whose id is known, because performCarRequest sends that
        // id; otherwise the user is told why and sent back to the default fragment.
        if (baseContext.isRegisterUser()) {
            if (baseContext.getUser_2().getId() != null) {
                doRefresh();
            } else {
                Toast.makeText(getContext(), R.string.msg_user_retry_again_few_sec, Toast.LENGTH_LONG).show();
                baseContext.replaceDefaultFragment(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.msg_user_enter_account_first, Toast.LENGTH_LONG).show();
            baseContext.replaceDefaultFragment(true);
        }
    }

    private void doRefresh() {


        if (isLogEnable()) Log.i(TAG, "refreshing from scratch....");
        // The spinner is turned on before the request because onEndOfList treats a running spinner
        // as a request in flight.
        if (!swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(true);
        carAdapter.clearItems();
        carAdapter.setPage(0);
        isReachToLastPage = false;
        performCarRequest(0, 50);
    }

    public void onEndOfList(int itemCount, int adapterPosition) {
        // The next page number is the reported adapter position plus one, e.g. position 0 requests
        // page 1.
        int page = adapterPosition + 1;

        if (isLogEnable()) Log.i(TAG, "refreshing for page: " + page);
        // Only one page request runs at a time, and none is sent after a short page.
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {// is not reach to last page
            swipeRefreshLayout.setRefreshing(true);
            carAdapter.setPage(page);
            performCarRequest(page, 50);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLogEnable())
            Log.i(TAG, "onActivity: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only RQ_ADD_CAR results are handled here: with RESULT_OK the car serialized under "scar"
        // is appended, and any other request code goes to the superclass.
        if (requestCode == RQ_ADD_CAR) {
            if (resultCode == Activity.RESULT_OK) {
                SCarJDto car = (SCarJDto) data.getSerializableExtra("scar");
                carAdapter.addItem(car);
                carAdapter.notifyDataSetChanged();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    private void triggerServerError() {
        // The snackbar needs the fragment attached; its text tells a missing connection apart from
        // a server failure, and Retry restarts from page 0.
        if (isAdded()) {
            if (!baseContext.isInternetConnected()) {
                baseContext.getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_retry, v -> doRefresh()).show();
            } else {
                baseContext.getSnackbar(mRecyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_retry, v -> doRefresh()).show();
            }
        }//end: if
        // The dialog is dismissed even when the fragment is detached and no snackbar was shown.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void showLoadingDialog() {
        super.showLoadingDialog();
        if (isAdded() && !isDetached()) {
            // Cancelling the loading dialog leaves this screen for the default fragment.
            dialog.setOnCancelListener(dialog -> baseContext.replaceDefaultFragment(false));
        }
    }

    private void performCarRequest(int page, int size) {
        Long userId = baseContext.getUser_2().getId();

        // RoboSpice reuses a cached response for the same key if it is younger than this many
        // milliseconds: 1 second when caching is off, 15 seconds otherwise.
        long expiry = isCacheOff() ? 1000L : 15000L;

        SCarMyRequest request = new SCarMyRequest(page, size, userId);
        spiceManager.execute(
                request,
                request.createCacheKey(),
                expiry,
                new CarRequestListener());
    }

    private void performCarDeleteRequest(long scarId) {
        DeleteCarByOwnerRequest request = new DeleteCarByOwnerRequest(scarId);
        spiceManager.execute(
                request,
                new DeleteCarRequestListener(scarId));
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onItemClicked(SCarJDto entity, int position) {
        if (isLogEnable()) Log.i(TAG, "item clicked:" + entity);
        Intent i = new Intent(getActivity(), AgencyServiceCarServiceActivity.class);
        i.putExtra("scar", entity);
        startActivity(i);
    }

    public void onItemDeleteClick(SCarJDto entity, int position) {
        if (isLogEnable()) Log.i(TAG, "item delete clicked:" + entity);

        String msgWarn = getString(R.string.msg_warn_operation_not_rollback);
        String supportMsg = getString(R.string.msg_user_keep_info_in_shop);
        String plaineMsg = msgWarn + " " + supportMsg;
        // The dialog warns that deletion cannot be undone; only the confirm button sends the
        // request, and cancel just closes it.
        AlertDialog.Builder builder = DialogHelper.getCustomizedDialog(baseContext, getString(R.string.delete), plaineMsg);
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            performCarDeleteRequest(entity.getId());
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private class CarRequestListener implements RequestListener<SCarJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Results that arrive after the fragment has left its activity are ignored, because
            // views and baseContext are used below.
            if (!isAdded() || isDetached()) return;

            triggerServerError();

            // The page set before the request is rolled back by one and floored at 0: a failure on
            // page 3 leaves page 2, and a failure on page 0 stays at 0.
            int page = carAdapter.getPage() - 1;
            page = page < 0 ? 0 : page;
            carAdapter.setPage(page);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestSuccess(SCarJDtoList carJDtoList) {
            if (isLogEnable())
                Log.i(TAG, carJDtoList.toString());

            if (!isAdded() || isDetached()) return;

            // A page shorter than the requested 50 is the last one, e.g. 37 cars sets
            // isReachToLastPage; exactly 50 leaves it open, so one more request may come back
            // empty.
            if (carJDtoList.size() < 50)
                isReachToLastPage = true;
            for (SCarJDto dto : carJDtoList) {
                carAdapter.addItem(dto);
            }
            carAdapter.notifyDataSetChanged();
            // Stopping the spinner lets onEndOfList request again.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class DeleteCarRequestListener implements RequestListener<VoidJDto> {

        /**
         * Id of the car being deleted, kept so the success callback can remove that row from the
         * adapter.
         */
        private final long scarId;

        public DeleteCarRequestListener(long scarId) {
            this.scarId = scarId;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(VoidJDto totoJDto) {
            if (isLogEnable()) Log.d(TAG, "car delete successfully.");
            carAdapter.deleteItem(scarId);
            baseContext.getSuccessSnackbar(mRecyclerView, R.string.msg_user_success_operation, Snackbar.LENGTH_LONG).show();
            // Cached car lists are dropped so the next refresh fetches from the server instead of
            // reusing, within its expiry, a list that still holds the deleted car.
            spiceManager.removeDataFromCache(SCarJDtoList.class);
            dismissDialog();
        }
    }
}
