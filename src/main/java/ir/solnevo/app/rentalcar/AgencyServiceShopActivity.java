/*
 * Shows the current service shop's cars as a paged, pull-to-refresh list. The list can be narrowed
 * either by a group chosen in a toolbar spinner or by a search query, which is sorted into mobile
 * number, numeric track id or owner name. doRefresh clears the adapter, resets the page and the
 * last-page flag, and calls performWsCarRequest. That method reconfigures one reused WSScarRequest
 * and runs it 600 ms later through a Handler. SCarListRequestListener appends each page and marks
 * the end when fewer than PAGE_SIZE rows arrive, and onEndOfList asks for the next page while
 * loading is idle. A selected group always overrides the search filter fields, and edit and delete
 * are refused outside boss mode.
 */
package ir.solnevo.app.rentalcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.GroupJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.GroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SCarRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SDeleteCarOfAgencyShopRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ws.WSScarRequest;
import ir.solnevo.app.rentalcar.shop.ShopCarAdapter;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.ArrayList;

public class AgencyServiceShopActivity extends BaseAppCompatActivity {

    private static final String TAG = "service-shop";

    /**
     * Request code that onActivityResult matches to take back a car edited in
     * AgencyServiceAddCarActivity.
     */
    private final int RQ_EDIT_CAR = 1100;
    /**
     * Rows asked for per page and also the end-of-data test: asking for 20 and getting 13 sets
     * isReachToLastPage.
     */
    private final int PAGE_SIZE = 20;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private ShopCarAdapter shopCarAdapter;
    private SimpleAdapter<String> groupAdapter;

    private LinearLayout upperLayout, lowerLayout;
    private LinearLayout financialLayout;
    private LinearLayout settingsLayout;
    private LinearLayout statisticsLayout;
    private Spinner groupSpinner;
    /**
     * Set in onCreate, which finishes the activity when it is null, so later code reads its id
     * without a null check.
     */
    private ServiceShopJDto currentShop;

    /**
     * Null means the spinner's "all groups" entry; when set, the requests send null for mobile,
     * owner name and track id.
     */
    private GroupJDto selectedGroup = null;

    /**
     * SearchByListener clears all three on every text change and then sets at most one of them.
     */
    private String filterUserMobile;
    private String filterOwnerName;
    private String filterCarTrackId;

    private SearchView searchView;

    /**
     * Set once a short page arrives and cleared by doRefresh; while true, onEndOfList does not ask
     * for more pages.
     */
    private boolean isReachToLastPage = false;

    /**
     * Created on the first load and reused for every page and filter; onDestroy cancels it.
     */
    private WSScarRequest wsCarRequest = null;
    /**
     * Holds the pending delayed execute; each performWsCarRequest drops the old callbacks, so only
     * the latest request is sent.
     */
    Handler wsCarRequestHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_service_shop);
        setTitle(R.string.service_shop);

        upperLayout = findViewById(R.id.upperLinearLayout);
        searchView = findViewById(R.id.searchView);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        settingsLayout = findViewById(R.id.settings);
        statisticsLayout = findViewById(R.id.statistics);
        financialLayout = findViewById(R.id.financial);
        lowerLayout = findViewById(R.id.lowerLinearLayout);

        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);

        // Wires item click, edit, delete, post and end-of-list callbacks to this activity's
        // methods; the adapter tracks the page that onEndOfList and the failure listener read.
        shopCarAdapter = new ShopCarAdapter(this::onItemClicked, this::onItemEditClicked, this::onItemDeleteClicked, this::onItemPostClicked, R.string.empty_screen, this::onEndOfList);
        shopCarAdapter.setPage(0);
        // Worker mode is the opposite of boss mode; the same check guards edit, delete and the
        // financial screen.
        shopCarAdapter.setWorkerMode(!isBossMode());
        recyclerView.setAdapter(shopCarAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);


        // Checked before any listener or request is set up, because doRefresh and
        // performGroupRequest read currentShop's id.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (isBossMode())
            financialLayout.setOnClickListener(v -> startActivity(new Intent(this, AgencyServiceShopFinancialActivity.class)));
        else
            financialLayout.setOnClickListener(v -> triggerWorkerPermissionDeny());
        settingsLayout.setOnClickListener(v -> startActivity(new Intent(this, AgencyServiceShopAdminActivity.class)));
        statisticsLayout.setOnClickListener(v -> startActivity(new Intent(this, AgencyServiceShopStatisticsActivity.class)));

        searchView.setSubmitButtonEnabled(true);
        SearchByListener searchListener = new SearchByListener();
        searchView.setOnQueryTextListener(searchListener);

        // Starts empty; GroupsRequestListener fills it and onCreateOptionsMenu attaches it to the
        // spinner, in whichever order these happen.
        groupAdapter = new SimpleAdapter<>(getApplicationContext(), R.layout.spinner_item_dark, new ArrayList<>());
        groupAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown_dark);

        // Loads the first car page with no filter before asking for the group list.
        doRefresh();
        performGroupRequest(currentShop.getId());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onResume() {
        super.onResume();
        upperLayout.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed execute and cancels the reused request, so no list callback is
        // started after the activity is gone.
        if (wsCarRequestHandler != null)
            wsCarRequestHandler.removeCallbacksAndMessages(null);
        if (wsCarRequest != null)
            wsCarRequest.cancel();
    }

    @Override
    public void onSoftKeyboardOpen(View view, boolean softKeyboardIsOpen) {
        super.onSoftKeyboardOpen(view, softKeyboardIsOpen);
        // Hides the bottom bar while the keyboard is up; showing it again is delayed by 100 ms.
        if (softKeyboardIsOpen) {
            if (lowerLayout.getVisibility() != View.GONE)
                lowerLayout.setVisibility(View.GONE);
        } else {
            if (lowerLayout.getVisibility() != View.VISIBLE)
                new Handler().postDelayed(() -> lowerLayout.setVisibility(View.VISIBLE), 100);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agency_shop_main, menu);

        MenuItem spinnerItem = menu.findItem(R.id.groupSpinner);
        // groupSpinner stays null until the menu is built, which is why groupSelectionReset checks
        // it.
        groupSpinner = (Spinner) spinnerItem.getActionView();

        groupSpinner.setAdapter(groupAdapter);
        // A separate GroupsRequestListener acts as the selection listener; its initFlag starts
        // false, so the first selection callback only records the group and does not refresh.
        groupSpinner.setOnItemSelectedListener(new GroupsRequestListener());
        groupAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * With dismissDialog true, only the no-internet message can appear; with false, a server error
     * message is also shown when the connection is up.
     */
    private void triggerServerError(boolean dismissDialog) {
        dismissDialog();

        if (!isInternetConnected()) {
            getSnackbar(recyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            if (!dismissDialog)
                getSnackbar(recyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
    }

    private void doRefresh() {

        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");

        // A swipe gesture has already started the spinner, so it is only set when doRefresh was
        // called from code.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        shopCarAdapter.clearItems();
        shopCarAdapter.setPage(0);
        isReachToLastPage = false;

        // An empty query clears the search filters; a non-empty query keeps them, so a swipe
        // refresh reloads the current search from page 0.
        if (searchView.getQuery().toString().trim().isEmpty()) {
            filterUserMobile = null;
            filterCarTrackId = null;
            filterOwnerName = null;
        }

        performWsCarRequest(0, PAGE_SIZE, currentShop.getId());
    }

    public void onItemClicked(SCarJDto carJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "item> " + carJDto + " >clicked in position: " + position);

        Intent carServiceIntent = new Intent(this, AgencyServiceCarServiceActivity.class);
        carServiceIntent.putExtra("scar", carJDto);
        // These flags and the "scar" extra are read by AgencyServiceCarServiceActivity.
        carServiceIntent.putExtra("admin", true);
        carServiceIntent.putExtra("priceField", true);
        startActivity(carServiceIntent);
    }

    public void onItemEditClicked(SCarJDto carJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "item> " + carJDto + " >edit clicked in position: " + position);

        // Workers get the permission-denied message instead of the edit screen.
        if (!isBossMode()) {
            triggerWorkerPermissionDeny();
            return;
        }

        Intent carServiceIntent = new Intent(this, AgencyServiceAddCarActivity.class);
        carServiceIntent.putExtra("admin", true);
        carServiceIntent.putExtra("editKey", true);
        carServiceIntent.putExtra("scar", carJDto);
        carServiceIntent.putExtra("serviceShopJDtoKey", currentShop);
        startActivityForResult(carServiceIntent, RQ_EDIT_CAR);
    }

    public void onItemDeleteClicked(SCarJDto carJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "item> " + carJDto + " >delete clicked in position: " + position);

        if (!isBossMode()) {
            triggerWorkerPermissionDeny();
            return;
        }


        // The delete request is sent only from the positive button; cancel or dismissing the
        // dialog does nothing.
        DialogHelper.getCustomizedDialog(this, R.string.final_confirm, R.string.msg_warn_operation_not_rollback)
                .setIcon(R.drawable.ic_warning)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) ->
                        performCarDeleteRequest(carJDto.getId(), currentShop.getId()))
                .create().show();
    }

    public void onItemPostClicked(SCarJDto carJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "item> " + carJDto + " >post clicked in position: " + position);

        // Sends the first car owner; the car must carry at least one owner or get(0) throws.
        CarOwnerJDto currentCarOwnerJDto = carJDto.getCarOwners().get(0);

        Intent intent = new Intent(this, AgencyServiceSmsHistoryActivity.class);
        intent.putExtra("carOwnerJDtoKey", currentCarOwnerJDto);
        startActivity(intent);
    }

    /**
     * Loads page + 1, for example page 2 to page 3. The refreshing spinner doubles as the
     * in-flight guard, so a second end-of-list event during a load is ignored.
     */
    public void onEndOfList(int totalRow, int page) {
        int next = page + 1;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + next);

        if (swipeRefreshLayout.isRefreshing() || isReachToLastPage)
            return;

        swipeRefreshLayout.setRefreshing(true);
        shopCarAdapter.setPage(next);
        performWsCarRequest(next, PAGE_SIZE, currentShop.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLogEnable())
            Log.i(TAG, "onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode);
        // On RESULT_OK the edited car replaces its row in place, and cached car lists are dropped
        // so later cached loads do not return the old values.
        if (requestCode == RQ_EDIT_CAR) {
            if (resultCode == RESULT_OK) {
                SCarJDto resultScarJDto = (SCarJDto) data.getSerializableExtra("scar");
                shopCarAdapter.updateItem(resultScarJDto);
                clearCarCacheRequest();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Position 0 is the "all groups" entry; nothing happens before the menu exists or before
     * groups have loaded.
     */
    private void groupSelectionReset() {
        if ((groupSpinner != null) && (groupAdapter.getCount() != 0)) {
            selectedGroup = null;
            groupSpinner.setSelection(0);
        }
    }

    /**
     * Cached variant of the list load, kept for 20 s or 1 s when caching is off. As in the socket
     * path, a selected group replaces all search filters.
     */
    public void performCarRequest(final int page, final int pageSize, final long serviceShopId) {
        final long[] cacheTime = {20000};
        if (isCacheOff())
            cacheTime[0] = 1000;

        SCarRequest carRequest;
        if (selectedGroup != null)
            carRequest = new SCarRequest(page, pageSize, null, null, null, serviceShopId, selectedGroup.getId(), true);
        else
            carRequest = new SCarRequest(page, pageSize, filterUserMobile, filterOwnerName, filterCarTrackId, serviceShopId, null, true);

        spiceManager.execute(carRequest, carRequest.createCacheKey(),
                cacheTime[0],
                new SCarListRequestListener());
    }

    /**
     * Every field is set on each call because the request object is shared across pages and
     * filters.
     */
    public void performWsCarRequest(final int page, final int pageSize, final long serviceShopId) {
        if (wsCarRequest == null)
            wsCarRequest = new WSScarRequest(page, pageSize);

        wsCarRequest.setPage(page);
        wsCarRequest.setLimit(pageSize);
        wsCarRequest.setServiceShopId(serviceShopId);
        wsCarRequest.setFetchCarOwner(true);

        if (selectedGroup != null) {
            wsCarRequest.setUserMobile(null);
            wsCarRequest.setOwnerName(null);
            wsCarRequest.setCarTrackId(null);
            wsCarRequest.setGroupId(selectedGroup.getId());
        } else {
            wsCarRequest.setUserMobile(filterUserMobile);
            wsCarRequest.setOwnerName(filterOwnerName);
            wsCarRequest.setCarTrackId(filterCarTrackId);
            wsCarRequest.setGroupId(null);
        }

        // Called after all setters so the query is rebuilt from the new page and filters.
        wsCarRequest.rebuildQuery();

        // Debounce: typing three characters within 600 ms sends a single request with the last
        // text.
        if (wsCarRequestHandler != null)
            wsCarRequestHandler.removeCallbacksAndMessages(null);
        wsCarRequestHandler = new Handler();
        wsCarRequestHandler.postDelayed(() -> {
            // Guards the delayed execution.
            if (wsCarRequest == null)
                return;

            spiceManager.execute(wsCarRequest, new SCarListRequestListener());
        }, 600);
    }

    /**
     * Removes every cached SCarJDtoList entry, so the next cached list request goes to the server.
     */
    private void clearCarCacheRequest() {
        spiceManager.removeDataFromCache(SCarJDtoList.class);
    }

    /**
     * Shows a loading dialog; failure dismisses it through triggerServerError(false), and success
     * removes the row by id and clears the car cache.
     */
    public void performCarDeleteRequest(final long oid, final long serviceShopId) {
        showLoadingDialog();

        SDeleteCarOfAgencyShopRequest deleteRequest = new SDeleteCarOfAgencyShopRequest(oid, serviceShopId);
        spiceManager.execute(deleteRequest, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError(false);
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {
                dismissDialog();
                shopCarAdapter.deleteItem(oid);

                Toast.makeText(AgencyServiceShopActivity.this, R.string.msg_user_success_operation, Toast.LENGTH_SHORT).show();
                clearCarCacheRequest();
            }
        });
    }

    private void performGroupRequest(final long serviceShopId) {
        // One-second cache, so the group list is fetched almost fresh each time the screen opens.
        final long[] cacheTime = {1000};

        GroupRequest groupRequest = new GroupRequest(serviceShopId, 0, 50);
        String cacheKey = groupRequest.createCacheKey();
        spiceManager.execute(groupRequest, cacheKey,
                cacheTime[0],
                new GroupsRequestListener());
    }


    private class SCarListRequestListener implements RequestListener<SCarJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            triggerServerError(true);

            // Steps the adapter page back after a failed load, with a floor of 0; page 3 failing
            // gives 2, so the next end-of-list event asks for 3 again.
            int page = shopCarAdapter.getPage() - 1;
            shopCarAdapter.setPage(page < 0 ? 0 : page);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestSuccess(SCarJDtoList scarJDtoList) {
            if (isLogEnable())
                Log.i(TAG, scarJDtoList.toString());

            // A short page means the server has no more rows.
            if (scarJDtoList.size() < PAGE_SIZE)
                isReachToLastPage = true;

            shopCarAdapter.addItem(scarJDtoList);
            shopCarAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class GroupsRequestListener implements RequestListener<GroupJDtoList>, AdapterView.OnItemSelectedListener {

        /**
         * False until the first selection event, which the spinner raises when it is set up, so
         * that event does not trigger a second refresh.
         */
        boolean initFlag = false;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError(false);
        }

        @Override
        public void onRequestSuccess(GroupJDtoList groupJDtoList) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess: " + groupJDtoList.toString());

            // "All groups" takes position 0, so spinner position p maps to holder index p - 1 in
            // onItemSelected.
            groupAdapter.add(getString(R.string.all_groups));

            for (GroupJDto gp : groupJDtoList) {
                String name = gp.getName();
                // Names longer than 15 characters keep 12 and gain "...", so a 20-character name
                // is shown as 15.
                if (name.length() > 15)
                    name = name.substring(0, 12) + "...";

                groupAdapter.add(name);
            }

            groupAdapter.setHolder(groupJDtoList);
            groupAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isLogEnable())
                Log.i(TAG, "item clicked in position: " + position);

            if (position == 0) {                            // all is selected
                selectedGroup = null;
            } else {
                selectedGroup = groupAdapter.<GroupJDtoList>getHolder().get(position - 1);
            }

            if (initFlag)
                doRefresh();
            initFlag = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class SearchByListener implements SearchView.OnQueryTextListener, View.OnClickListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            onQueryTextChange(query);
            return true;
        }

        /**
         * Every change clears the filters and resets the group spinner; blank text reloads the
         * unfiltered list.
         */
        @Override
        public boolean onQueryTextChange(String text) {
            filterUserMobile = null;
            filterOwnerName = null;
            filterCarTrackId = null;

            groupSelectionReset();

            if (text.isBlank()) {
                doRefresh();
                return true;
            }

            text = text.trim();
            // Removes all whitespace and converts digits to the US locale before the number
            // patterns are tested.
            String pText = text.replaceAll("\\s+", "");
            pText = NumberHelper.numbersConvertToUsLocale(pText);

            if (isLogEnable())
                Log.i(TAG, "query: " + pText);

            // "09" plus nine digits, 11 digits in all; "0912 345 6789" becomes "09123456789".
            if (pText.matches("^(09)(\\d{9})$")) {                    // fetch by mobile number
                filterUserMobile = pText;
                doRefresh();
            } else if (pText.matches("^[1-9]\\d*")) {                 // fetch by Car TrackId
                filterCarTrackId = pText;
                doRefresh();
            } else {

                // The owner name uses the trimmed original text, not pText, with runs of
                // whitespace collapsed: "Ali   Reza" becomes "Ali Reza".
                text = text.replaceAll("\\s+", " ");                    // replace multi whitespace with single space

                if (currentShop != null) {                    // fetch by owner name
                    filterOwnerName = text;
                    doRefresh();
                }
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            // Submits the current query text again.
            onQueryTextSubmit(searchView.getQuery().toString());
        }
    }
}
