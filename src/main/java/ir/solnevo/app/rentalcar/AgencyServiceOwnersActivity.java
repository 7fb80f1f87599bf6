/*
 * Shows the customers (car owners) of the current service shop as a paged, pull-to-refresh list.
 * The search box filters the list by mobile number when the query is all digits, and by name
 * otherwise. doRefresh resets the adapter, bumps requestGeneration and asks performWSOwnerRequest
 * for page 0. That method fills the single shared WSOwnerRequest and sends it after a 600 ms
 * debounce; OwnersRequestListener drops replies whose generation is stale. Scrolling to the end
 * loads further pages. The add button opens a bottom sheet that validates the mobile, checks it
 * for duplicates through the same shared request object, and posts an OwnerAddRequest. Edits go to
 * a separate activity whose result is written back into the row.
 */
package ir.solnevo.app.rentalcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OwnerAddRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OwnerRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ws.WSOwnerRequest;
import ir.solnevo.app.rentalcar.shop.OwnerAdapter;
import ir.solnevo.app.rentalcar.util.LengthChangedTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.HashSet;
import java.util.Set;

import org.springframework.http.HttpStatus;

public class AgencyServiceOwnersActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-owners";
    /**
     * Request code that onActivityResult matches to apply the edit activity's result.
     */
    private static final int RQ_OWNER_EDIT = 10;
    /**
     * Page length for every list fetch; a reply shorter than this marks the last page, e.g. asking
     * for 100 and getting 37 sets isReachToLastPage.
     */
    private final int PAGE_SIZE = 100;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fabAddBtn;
    private OwnerAdapter ownerAdapter;
    private SearchView searchView;
    /**
     * At most one of these two filters is non-null after a search change, and every page request
     * sends both so later pages keep the same filter.
     */
    private String filterUserMobile;
    private String filterOwnerName;
    private ServiceShopJDto currentShop;
    /**
     * Set once a short page arrives and cleared by doRefresh; while set, onEndOfList stops asking
     * for more pages.
     */
    private boolean isReachToLastPage;
    /**
     * One request object is reused for list pages and for the duplicate-mobile check, so each
     * caller rewrites all of its fields before sending it.
     */
    private WSOwnerRequest wsOwnerRequest = null;
    /**
     * Holds the pending delayed send so a newer call or onDestroy can remove it.
     */
    private Handler wsOwnerRequestHandler = null;
    /**
     * Cache keys recorded by performOwnerRequest so clearCache can evict those cached lists; the
     * WS path adds no keys here.
     */
    private Set<String> requestCacheKey = new HashSet<>();
    /**
     * Bumped on each refresh; a list listener remembers the value it saw so replies to superseded
     * queries are ignored.
     */
    private int requestGeneration = 0;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agency_owners);
        setTitle(R.string.customers);

        searchView = findViewById(R.id.searchView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        fabAddBtn = findViewById(R.id.fab_add);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts with no items and calls back here for edit, add-to-contact and
        // reaching the end of the list, passing its current page to onEndOfList.
        ownerAdapter = new OwnerAdapter(null, this::onItemEditClicked, this::onItemAddToContact, R.string.empty_screen, this::onEndOfList);
        ownerAdapter.setPage(0);
        if (!isBossMode())
            ownerAdapter.setWorkerMode(true);

        recyclerView.setAdapter(ownerAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(() -> doRefresh());

        // Without a shop there is no id to query. The activity finishes and returns before the
        // search and add listeners are attached, so doRefresh never runs with a null shop.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG,"service shop not exist in memory!");
            Toast.makeText(this,R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return ;
        }

        searchView.setSubmitButtonEnabled(true);
        SearchByListener listener = new SearchByListener();
        searchView.setOnQueryTextListener(listener);

        fabAddBtn.setOnClickListener(new AddOwnerClickListener(this));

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
     * The connection-error snackbar wins when offline; the server-error one appears only when
     * isInternet is false. With isInternet true and a live connection nothing is shown, and the
     * loading dialog is dismissed in every case.
     */
    void triggerServerError(boolean isInternet) {
        if (!isInternetConnected())
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        else if (!isInternet)
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }

    private void doRefresh() {

        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");

        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        // Incremented before clearing, so a list reply already on its way is discarded instead of
        // being appended to the new result.
        requestGeneration++;
        ownerAdapter.clearItems();
        ownerAdapter.setPage(0);
        isReachToLastPage = false;
        // Filters are dropped only for an empty query; the search listener sets them just before
        // calling this, and they must survive the reset.
        if (searchView.getQuery().toString().trim().isEmpty()) {
            filterUserMobile = null;
            filterOwnerName = null;
        }
        ownerAdapter.updateEmptyItem(R.string.loading);

        performWSOwnerRequest(0, PAGE_SIZE, currentShop.getId());
    }

    /**
     * page is the adapter's current page. The next page is requested, and the adapter page is
     * advanced before the reply; on failure the listener steps it back, e.g. page 2 asks for 3 and
     * a failure returns it to 2.
     */
    public void onEndOfList(int position, int page) {
        int rqPage = page+1;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + rqPage);

        // The refresh spinner doubles as the in-flight flag, so a second end-of-list event during
        // a load sends nothing.
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            ownerAdapter.setPage(rqPage);
            performWSOwnerRequest(rqPage, PAGE_SIZE, currentShop.getId());

        }
    }

    public void onItemClicked(CarOwnerJDto carOwnerJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "click position:" + position + ", item:" + carOwnerJDto.toString());
    }

    public void onItemEditClicked(CarOwnerJDto carOwnerJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "edit click position:" + position + ", item:" + carOwnerJDto.toString());

        Intent intent = new Intent(this,AgencyServiceEditOwnerActivity.class);
        intent.putExtra("serviceJDtoKey", currentShop);
        intent.putExtra("carOwnerJDtoKey", carOwnerJDto);
        // The row position travels to the editor under this key and comes back in the result, so
        // the edited item can be put back in place.
        intent.putExtra("trackingSerializeData", position);
        startActivityForResult(intent,RQ_OWNER_EDIT);
    }

    public void onItemAddToContact(CarOwnerJDto carOwnerJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "add to contact click position:" + position + ", item:" + carOwnerJDto.toString());

        String displayName = (carOwnerJDto.getOwnerName() != null) ? carOwnerJDto.getOwnerName() : getString(R.string.unknown);
        String phoneNo = carOwnerJDto.getMobileNo();
        String company = getString(R.string.auto_service_customer);
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phoneNo)
                .putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RQ_OWNER_EDIT: {

                if (resultCode == RESULT_OK) {
                    // With RESULT_OK the result intent is expected to carry the position and the
                    // edited owner under the same keys sent in onItemEditClicked.
                    Integer position = (Integer) data.getSerializableExtra("trackingSerializeData");
                    CarOwnerJDto carOwnerJDto = (CarOwnerJDto) data.getSerializableExtra("carOwnerJDtoKey");

                    if (position != null) {
                        ownerAdapter.updateItem(carOwnerJDto, position);
                    }
                    // Evicts cached list pages so a later cached load does not show the pre-edit
                    // owner.
                    clearCache();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending debounced send and cancels the request so no listener touches views
        // after the activity is gone.
        if (wsOwnerRequestHandler != null)
            wsOwnerRequestHandler.removeCallbacksAndMessages(null);
        if (wsOwnerRequest != null)
            wsOwnerRequest.cancel();
    }

    void performOwnerRequest(int page, int pageSize, long userId) {

        // The cache lifetime is 1000 ms (one second) with caching off and 3600000 ms (one hour)
        // otherwise; the key depends on page, size, id and both filters.
        long cacheDuration = isCacheOff() ? 1000L : 3600000L;
        OwnerRequest ownerRequest = new OwnerRequest(page, pageSize, userId, filterUserMobile, filterOwnerName);
        String cacheKey = ownerRequest.createCacheKey();
        requestCacheKey.add(cacheKey);

        spiceManager.execute(ownerRequest, cacheKey, cacheDuration, new OwnersRequestListener());
    }

    private void performWSOwnerRequest(int page, int pageSize, long shopId) {
        if (wsOwnerRequest == null)
            wsOwnerRequest = new WSOwnerRequest();
        wsOwnerRequest.setPage(page);
        wsOwnerRequest.setLimit(pageSize);
        wsOwnerRequest.setMobileNo(filterUserMobile);
        wsOwnerRequest.setOwnerName(filterOwnerName);
        wsOwnerRequest.setServiceShopId(shopId);

        // Fields are set first because the query is rebuilt from them; sending without this would
        // reuse the previous query.
        wsOwnerRequest.rebuildQuery();

        // debounce: only the last request within the wait time is sent
        if (wsOwnerRequestHandler != null)
            wsOwnerRequestHandler.removeCallbacksAndMessages(null);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the send and the view updates run there.
        wsOwnerRequestHandler = new Handler();
        wsOwnerRequestHandler.postDelayed(() -> {
            if(wsOwnerRequest == null)
                return ;
            // The listener is built when the delay expires, so it captures requestGeneration at
            // send time; the null check covers a cleared request.
            spiceManager.execute(wsOwnerRequest, new OwnersRequestListener());
        }, 600L);
    }

    /**
     * Duplicate check for the add dialog: it asks for one row with this mobile, and any non-empty
     * reply means the number already exists, so the duplicate message is shown in textView. It is
     * not debounced, and failures are only printed.
     */
    private void performWSOwnerRequest(long shopId, String mobile, TextView textView) {

        if (wsOwnerRequest == null)
            wsOwnerRequest = new WSOwnerRequest();
        wsOwnerRequest.setPage(0);
        wsOwnerRequest.setLimit(1);
        wsOwnerRequest.setMobileNo(mobile);
        wsOwnerRequest.setOwnerName(null);
        wsOwnerRequest.setServiceShopId(shopId);

        wsOwnerRequest.rebuildQuery();

        spiceManager.execute(wsOwnerRequest, new RequestListener<CarOwnerJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(CarOwnerJDtoList carOwnerJDtoList) {
                if (isLogEnable())
                    Log.i(TAG, "receive owner= " + carOwnerJDtoList);

                if (carOwnerJDtoList == null || carOwnerJDtoList.isEmpty())
                    return ;
                try {
                    textView.setText(R.string.msg_error_mobile_duplicate);
                } catch (Exception e) {}

            }
        });

    }

    private class OwnersRequestListener implements RequestListener<CarOwnerJDtoList> {

        /**
         * Read from the outer field when the listener is constructed, not when the reply arrives.
         */
        private final int generation = requestGeneration;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (generation != requestGeneration)
                return ;
            triggerServerError(true);
            // Undoes the page advance from onEndOfList, clamped at zero: a failed page 3 goes back
            // to 2, and a failed page 0 stays 0.
            int prevPage = -1;
            if ((prevPage = (ownerAdapter.getPage() - 1)) < 0)
                prevPage = 0;
            ownerAdapter.setPage(prevPage);
            swipeRefreshLayout.setRefreshing(false);
            if (ownerAdapter.isEmpty())
                ownerAdapter.updateEmptyItem(R.string.empty_screen);
        }

        @Override
        public void onRequestSuccess(CarOwnerJDtoList carOwnerJDtoList) {

            if (generation != requestGeneration)
                return ;
            if (isLogEnable())
                Log.i(TAG, "list size:" + carOwnerJDtoList.size());

            // A full page of exactly PAGE_SIZE leaves the flag clear, so one more request may
            // still come back empty.
            if (carOwnerJDtoList.size() < PAGE_SIZE)
                isReachToLastPage = true;

            ownerAdapter.addItem(carOwnerJDtoList);
            ownerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

            // Replaces the loading placeholder set by doRefresh when nothing was returned.
            if (ownerAdapter.isEmpty())
                ownerAdapter.updateEmptyItem(R.string.empty_screen);
        }
    }

    private class SearchByListener implements SearchView.OnQueryTextListener, View.OnClickListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return onQueryTextChange(query);
        }

        @Override
        public boolean onQueryTextChange(String query) {

            // Both filters are reset first so only the one chosen below applies.
            filterUserMobile = null;
            filterOwnerName = null;

            if (query.isBlank()) {
                doRefresh();
                return true;
            }
            query = query.trim();
            // All whitespace is removed before the digit test, e.g. "0912 345 6789" becomes
            // "09123456789" and filters by mobile.
            String userMobile = NumberHelper.numbersConvertToUsLocale(query.replaceAll("\\s+",""));
            if (isLogEnable())
                Log.i(TAG, "query: " + userMobile);
            // matches needs the whole string to be one or more digits; any letter sends the query
            // to the name branch.
            if (userMobile.matches("^[0-9]\\d*")) {
                filterUserMobile = userMobile;
                doRefresh();
            } else {
                // Runs of whitespace collapse to one space, e.g. "Ali   Reza" becomes "Ali Reza".
                String name = query.replaceAll("\\s+"," "); // single space
                if (currentShop != null) {
                    filterOwnerName = name;
                    doRefresh();
                }
            }
            return true;
        }

        @Override
        public void onClick(View v) { // search view
            onQueryTextSubmit(searchView.getQuery().toString());
        }
    }

    private class AddOwnerClickListener implements View.OnClickListener {

        private Context context;
        /**
         * Set by the mobile watcher and read by the submit button, so submit accepts only a number
         * that last passed the pattern check.
         */
        private boolean ownerMobileValidFlag = false;

        public AddOwnerClickListener(Context context) {
            this.context = context;
        }
        @Override
        public void onClick(View v) {

            if (isLogEnable())
                Log.i(TAG,"Add owner clicked!");

            addLayout();
        }

        private void addLayout() {
            // A fresh dialog is built on every click, so its fields start empty.
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this.context);
            mBottomSheetDialog.setContentView(R.layout.dialog_bottom_sheet_owner_add);

            mBottomSheetDialog.setOnShowListener(dialog1 -> {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;

                // bottom sheet takes 60% of the screen height
                View view = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (view != null) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Fixed at 60% of the display height, e.g. a 2000 px tall screen gives a 1200
                    // px sheet.
                    layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
                    view.requestLayout();
                }
            });

            final Button submitBtn = mBottomSheetDialog.findViewById(R.id.submitBtn);
            final EditText ownerNameEditText = mBottomSheetDialog.findViewById(R.id.ownerNameEditText);
            final EditText mobileNoEditText = mBottomSheetDialog.findViewById(R.id.mobileNoEditText);
            final TextView messageTextView = mBottomSheetDialog.findViewById(R.id.messageTextView);
            final ImageView mobileCheckImageView = mBottomSheetDialog.findViewById(R.id.mobileCheckImageView);

            mobileCheckImageView.setVisibility(View.INVISIBLE);

            ownerNameEditText.addTextChangedListener(new LengthChangedTextWatcher(ownerNameEditText) {
                @Override
                public void onLengthChanged(View view, int length) {
                    messageTextView.setText("");
                }
            });
            mobileNoEditText.addTextChangedListener(new LengthChangedTextWatcher(mobileNoEditText) {
                @Override
                public void onLengthChanged(View view, int length) {
                    messageTextView.setText("");
                    String mobileNo = ((EditText)view).getText().toString();
                    // An empty field hides the indicator and counts as invalid.
                    if (mobileNo.isBlank() || length == 0) {
                        mobileCheckImageView.setVisibility(View.INVISIBLE);
                        ownerMobileValidFlag = false;
                        return ;
                    }
                    mobileNo = NumberHelper.numbersConvertToUsLocale(mobileNo.toString().trim());
                    // Needs 09 followed by exactly nine digits, eleven in all: "09123456789"
                    // passes, while "0912345678" shows the clear icon.
                    if (!mobileNo.matches("^(09)(\\d{9})$")) {
                        mobileCheckImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_clear));
                        mobileCheckImageView.setVisibility(View.VISIBLE);
                        ownerMobileValidFlag = false;
                    } else {

                        mobileCheckImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_check_circle_24));
                        mobileCheckImageView.setVisibility(View.VISIBLE);
                        ownerMobileValidFlag = true;
                        // Every length change that yields a valid number triggers a duplicate
                        // lookup, whose message can appear under the field.
                        performWSOwnerRequest(getCurrentServiceShop().getId(), mobileNo, messageTextView);
                    }

                }
            });

            submitBtn.setText(R.string.add);
            submitBtn.setOnClickListener(view -> {
                String ownerName = ownerNameEditText.getText().toString().trim();
                // Name is checked before mobile, so only the first failing message is shown.
                if (ownerName.isEmpty()) {
                    messageTextView.setText(getString(R.string.msg_validation_enter_name_family));
                    return;
                }
                String mobileNo = NumberHelper.numbersConvertToUsLocale(mobileNoEditText.getText().toString().trim());
                if (!ownerMobileValidFlag || mobileNo.isEmpty()) {
                    messageTextView.setText(getString(R.string.msg_validation_enter_mobile_correct));
                    return;
                }

                performAddOwnerRequest(getCurrentServiceShop().getId(), mobileNo, ownerName );
                // The sheet closes and the loading dialog opens; AddOwnerRequestListener dismisses
                // that dialog on every outcome.
                mBottomSheetDialog.dismiss();
                showLoadingDialog();
            });

            mBottomSheetDialog.show();
        }

    }

    void performAddOwnerRequest(long shopId, String mobileNo, String ownerName) {

        CarOwnerJDto addOwner = new CarOwnerJDto();
        addOwner.setMobileNo(mobileNo);
        addOwner.setOwnerName(ownerName);

        OwnerAddRequest ownerAddRequest = new OwnerAddRequest(shopId, addOwner);
        spiceManager.execute(ownerAddRequest, new AddOwnerRequestListener(ownerAddRequest));
    }

    /**
     * Keeps the request so the HTTP status can be read on failure: 406 means a duplicate mobile,
     * 400 an operation error, 403 a permission denial, and anything else goes to
     * triggerServerError(false).
     */
    private class AddOwnerRequestListener implements RequestListener<CarOwnerJDto> {
        AuthSpringAndroidSpiceRequest request;

        public AddOwnerRequestListener(AuthSpringAndroidSpiceRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (request.getResponseStatus() == HttpStatus.NOT_ACCEPTABLE) {
                getDangerSnackbar(R.string.msg_error_mobile_duplicate, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else if (request.getResponseStatus() == HttpStatus.BAD_REQUEST) {
                getDangerSnackbar(R.string.msg_error_operation, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                getDangerSnackbar(R.string.msg_error_permission_deny, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else
                triggerServerError(false);
        }

        @Override
        public void onRequestSuccess(CarOwnerJDto carOwnerJDto) {

            if (isLogEnable())
                Log.d(TAG, "request rcv owner: " + carOwnerJDto);

            dismissDialog();
            // A returned owner is inserted at the top and scrolled into view without reloading; a
            // null body falls back to a full refresh.
            if (carOwnerJDto != null) {
                ownerAdapter.refreshAddItemTop(carOwnerJDto);
                recyclerView.scrollToPosition(0);
            } else
                doRefresh();
            getSuccessSnackbar(R.string.msg_user_success_operation, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Evicts only list results stored under keys recorded by performOwnerRequest.
     */
    void clearCache() {
        for (String key: requestCacheKey) {
            spiceManager.removeDataFromCache(CarOwnerJDtoList.class, key);
        }
    }
}
