/*
 * Shows the current service shop's engine-oil services whose next check falls between 90 days
 * before now and 10 days after now, in a paged list with pull-to-refresh, and lets the user send a
 * reminder SMS for an item or remove it from the list. onCreate wires the views and adapter, then
 * reads the main technician and requests the SMS type, the SMS account and the first page.
 * doRefresh clears the list and reloads page 0, and onEndOfList appends the next page until a
 * short page marks the end. Both item actions need smsAccount, currentTechnician and smsType to be
 * loaded first. The three inner listener classes update the adapter, the refresh spinner and the
 * SMS count when requests finish.
 */
package ir.solnevo.app.rentalcar;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.SmsTypeGroup;
import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilServiceJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.SmsTypeKey;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsSentResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeSentBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.NextCheckEnableEngineOilRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.NextCheckEngineOilRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsSendRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsTypeRequest;
import ir.solnevo.app.rentalcar.shop.OilEngineServicesCarAdapter;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.springframework.http.HttpStatus;

/**
 * spiceManager, the loading dialog, getSnackbar and the mode and cache flags used below come from
 * BaseAppCompatActivity.
 */
public class AgencyServiceRecheckServicesActivity extends BaseAppCompatActivity {
    private static final String TAG = "agency-recheck";
    private final int PAGE_SIZE = 50;       // page size for calling web service
    LinearLayout upperLinearLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    OilEngineServicesCarAdapter nextCheckCarAdapter;
    /**
     * Set when a page returns fewer than PAGE_SIZE items, which stops onEndOfList from loading
     * more; only doRefresh clears it.
     */
    private boolean isReachToLastPage;
    /**
     * Each list request covers from START_DAY days before now to END_DAY days after now.
     */
    private final int START_DAY = 90;
    private final int END_DAY = 10;

    private TextView smsRemainingTextView;
    private ProgressBar smsProgressBar;

    /**
     * onCreate finishes the activity when this is null, and later methods use it without checking.
     */
    private ServiceShopJDto currentShop;

    /**
     * smsType, smsAccount and currentTechnician stay null until loaded; both button handlers
     * refuse to act while any of them is null.
     */
    private SmsTypeJDto smsType;
    private SmsAccountJDto smsAccount;
    private TechnicianJDto currentTechnician;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_services);
        setTitle(R.string.recheck_service);
        upperLinearLayout = (LinearLayout) findViewById(R.id.upperLinearLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        smsRemainingTextView = (TextView) findViewById(R.id.sms_remaining);
        smsProgressBar = (ProgressBar) findViewById(R.id.sms_progressbar);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter calls back into this activity for send, delete and end-of-list events; the
        // send callback's second slot is null and the resource id is its text when the list is
        // empty.
        nextCheckCarAdapter = new OilEngineServicesCarAdapter(this::onSendReminderSmsButtonClicked, null, this::onDeleteSmsButtonClicked, R.string.msg_user_no_expire_service, this::onEndOfList);
        nextCheckCarAdapter.setPage(0);
        recyclerView.setAdapter(nextCheckCarAdapter);
        // Bosses get the full item view and everyone else gets worker mode.
        nextCheckCarAdapter.setWorkerMode(!isBossMode());

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        // The return after finish() is needed, because every request below uses the shop id.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG, "current shops not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        smsRemainingTextView.setText("");
        smsProgressBar.setVisibility(View.GONE);

        // Closed by the SMS type success or by triggerServerError; the list load does not close
        // it.
        showLoadingDialog(false);
        // Runs synchronously, so currentTechnician is set before any button can be pressed.
        performTechnicians(currentShop.getId());
        performSmsTypeRequest();
        performSmsAccountDetails(currentShop.getId());
        doRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the connection message over the server message when the device is offline, and always
     * closes the loading dialog.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }

    private void doRefresh() {
        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");
        // A swipe gesture already turns the spinner on, so it is only turned on here for calls
        // from code, such as the one in onCreate.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        // Clearing items, resetting the page to 0 and clearing the last-page flag must all happen
        // before the request, or onEndOfList would stay blocked or add rows after old ones.
        nextCheckCarAdapter.clearItems();
        nextCheckCarAdapter.setPage(0);
        isReachToLastPage = false;
        nextCheckCarAdapter.updateEmptyItem(R.string.msg_user_searching_recheck_service);

        DateTime dateTime = new DateTime(new Date());
        performNextCheckCarEngineOilRequest(0, PAGE_SIZE, currentShop.getId(), false, dateTime.minusDays(START_DAY), dateTime.plusDays(END_DAY));
    }

    /**
     * Checks the same three loaded fields as the send handler and shows the same in-progress
     * snackbar for each, then asks the server to take the item off the list by its id.
     */
    public void onDeleteSmsButtonClicked(EngineOilServiceJDto nextCheckJDto, int position) {
        if (isLogEnable())
            Log.i(TAG, "item> " + nextCheckJDto + " >clicked in position: " + position + " itemId=" + nextCheckJDto.getId());
        if (smsAccount == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (currentTechnician == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (smsType == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }
        performSmsDeleteRequest(nextCheckJDto.getId());
    }

    public void onSendReminderSmsButtonClicked(EngineOilServiceJDto nextCheckService, int position) {
        if (isLogEnable())
            Log.i(TAG, "item> " + nextCheckService + " >clicked in position: " + position);
        if (smsAccount == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (currentTechnician == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }

        int smsRemaining = smsAccount.getSmsRemaining();
        // Zero or a negative count blocks sending before anything is deducted.
        if (smsRemaining <= 0) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_remaining_zero, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (smsType == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The count is lowered before the request goes out, so the display shows the pending
        // message at once. A code 200 response adds back any messages the server did not send,
        // and a failure or a 300 or 301 code adds back the pending message.
        smsAccount.setSmsRemaining(smsRemaining - 1);
        updateSmsAccount();
        // The body carries the shop, the technician and one item id; on a code 200 result the
        // listener removes each id in the body from the list.
        SmsTypeSentBodyJDto sentBody = new SmsTypeSentBodyJDto(currentShop.getId(), currentTechnician.getId());
        sentBody.addKeyId(nextCheckService.getId());
        performSmsSentRequest(smsType.getId(), sentBody);
    }


    /**
     * page is the adapter's current page, so the request is for the next one: page 2 leads to a
     * request for page 3.
     */
    public void onEndOfList(int position, int page) {
        int toIndex = ++page;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + toIndex);
        // Skipping while the spinner is on keeps two page loads from overlapping and also blocks
        // loading during a full refresh.
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            // The page is moved forward before the request so a failure can step it back by one.
            nextCheckCarAdapter.setPage(toIndex);

            DateTime dateTime = new DateTime(new Date());
            performNextCheckCarEngineOilRequest(toIndex, PAGE_SIZE, currentShop.getId(), false, dateTime.minusDays(START_DAY), dateTime.plusDays(END_DAY));
        }
    }

    void performSmsAccountDetails(long shopId) {
        SmsAccountRequest smsAccountRequest = new SmsAccountRequest(shopId);
        // This request has no cache key, so the count comes from the server each time.
        spiceManager.execute(smsAccountRequest, new RequestListener<SmsAccountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsAccountJDto smsAccountJDto) {
                if (isLogEnable())
                    Log.i(TAG, smsAccountJDto.toString());
                smsAccount = smsAccountJDto;
                smsProgressBar.setVisibility(View.GONE);

                updateSmsAccount();

                // updateSmsAccount above has already stored the account for this shop, so it is
                // stored twice.
                BundleHelper.updateSmsAccount(smsAccountJDto, shopId);
            }
        });
    }

    /**
     * smsAccount must be non-null here; the count is formatted with the default locale and
     * followed by the unit string, so 12 shows as 12 and then the unit.
     */
    void updateSmsAccount() {
        String sms = String.format(Locale.getDefault(), "%d %s", smsAccount.getSmsRemaining(), getString(R.string.digit_name));
        smsRemainingTextView.setText(sms);
        BundleHelper.updateSmsAccount(smsAccount, currentShop.getId());
    }

    void performNextCheckCarEngineOilRequest(int page, int size, long shopId, Boolean removeDup, DateTime start, DateTime end) {
        // Month and day are not zero-padded, so the fifth of March gives the year followed by
        // -3-5.
        String beginTimeStr = start.getYear() + "-" + start.getMonthOfYear() + "-" + start.getDayOfMonth();
        String endTimeStr = end.getYear() + "-" + end.getMonthOfYear() + "-" + end.getDayOfMonth();
        NextCheckEngineOilRequest nextCheckCarRequest = new NextCheckEngineOilRequest(page, size, shopId, false, true, false, false, false, false, beginTimeStr, endTimeStr);
        // The cache entry expires after one second, so only a repeat within that second can get
        // the cached list.
        spiceManager.execute(nextCheckCarRequest, nextCheckCarRequest.createCacheKey(), DurationInMillis.ONE_SECOND, new NextCheckCarEngineListener());
    }

    void performSmsTypeRequest() {
        // SMS types are cached for a day unless caching is turned off.
        long cacheDuration = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_DAY;
        SmsTypeRequest smsTypeRequest = new SmsTypeRequest(true, SmsTypeGroup.GROUP_SEOR_SERVICE_ENGINE_OIL_REMINDER);
        spiceManager.execute(smsTypeRequest, smsTypeRequest.createCacheKey(), cacheDuration, new RequestListener<SmsTypeJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsTypeJDtoList smsTypeJDtoList) {
                if (isLogEnable())
                    Log.i(TAG, smsTypeJDtoList.toString());
                // The first type whose key equals SEOR wins; if none matches, smsType stays null
                // and both buttons keep showing the in-progress snackbar.
                for (SmsTypeJDto smsTypeJDto : smsTypeJDtoList) {
                    if (smsTypeJDto.getKey().equals(SmsTypeKey.SEOR.name())) {
                        smsType = smsTypeJDto;
                        break;
                    }
                }
                dismissDialog();
            }
        });
    }

    /**
     * Reads the shop's main worker from memory; the shopId argument is not used.
     */
    void performTechnicians(long shopId) {
        currentTechnician = getMainWorkerOfServiceShop();
    }

    void performSmsSentRequest(long smsTypeId, SmsTypeSentBodyJDto sentBodyJDto) {
        SmsSendRequest smsSendRequest = new SmsSendRequest(sentBodyJDto, smsTypeId);
        // The listener keeps the request so it can read the HTTP status on failure, and the body
        // so it knows which items to remove.
        spiceManager.execute(smsSendRequest, new SmsSentResponseListener(smsSendRequest, sentBodyJDto));
    }

    void performSmsDeleteRequest(long id) {
        // The false flag tells the server to turn the item off; the listener removes it locally
        // only after success.
        NextCheckEnableEngineOilRequest nextCheckRequest = new NextCheckEnableEngineOilRequest(id, false);
        spiceManager.execute(nextCheckRequest, new SmsDeleteRequestListener(nextCheckRequest));
    }

    private class NextCheckCarEngineListener implements RequestListener<EngineOilServiceJDtoList> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            triggerServerError();
            // Stepping the page back makes the next end-of-list event ask for the failed page
            // again: if page 3 fails, the page becomes 2 and the next request is for 3. The result
            // is held at 0 or above, so a failed first page stays at 0.
            int page = nextCheckCarAdapter.getPage() - 1;
            page = page < 0 ? 0 : page;
            nextCheckCarAdapter.setPage(page);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestSuccess(EngineOilServiceJDtoList holder) {
            if (isLogEnable())
                Log.i(TAG, "list size:" + holder.size());
            if (holder.size() < PAGE_SIZE) { // when the returned list is less than max page size ==> this is last page
                isReachToLastPage = true;
            }
            // New rows are added after the existing ones, so pages stay in request order.
            nextCheckCarAdapter.addItem(holder);

            nextCheckCarAdapter.notifyDataSetChanged();

            swipeRefreshLayout.setRefreshing(false);
            // Swaps the searching text set by doRefresh for the no-results text once a load leaves
            // the list empty.
            if (nextCheckCarAdapter.isEmpty()) {
                nextCheckCarAdapter.updateEmptyItem(R.string.msg_user_no_expire_service);
            }
        }
    }

    private class SmsDeleteRequestListener implements RequestListener<EngineOilServiceJDto> {
        private final NextCheckEnableEngineOilRequest request;

        public SmsDeleteRequestListener(NextCheckEnableEngineOilRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // The status is read from the request, not from the exception: 403 and 404 each show
            // their own toast and skip the server error snackbar, and the list stays as it is.
            HttpStatus httpStatus = request.getResponseStatus();
            if (httpStatus == HttpStatus.FORBIDDEN) {
                Toast.makeText(AgencyServiceRecheckServicesActivity.this, R.string.msg_error_permission_deny, Toast.LENGTH_LONG).show();
                return;
            } else if (httpStatus == HttpStatus.NOT_FOUND) {
                Toast.makeText(AgencyServiceRecheckServicesActivity.this, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
                return;
            }
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(EngineOilServiceJDto engineOilServiceJDto) {
            if (isLogEnable())
                Log.i(TAG, "sms delete success for engine oil id=" + engineOilServiceJDto.getId());
            // Removes the row by the id the server sends back, not by the adapter position that
            // was clicked.
            nextCheckCarAdapter.deleteItem(engineOilServiceJDto.getId());
            if (nextCheckCarAdapter.isEmpty()) {
                nextCheckCarAdapter.updateEmptyItem(R.string.msg_user_no_expire_service);
            }
        }
    }

    private class SmsSentResponseListener implements RequestListener<SmsSentResponseJDto> {

        private final SmsSendRequest request;
        private final SmsTypeSentBodyJDto body;

        public SmsSentResponseListener(SmsSendRequest request, SmsTypeSentBodyJDto body) {
            this.request = request;
            this.body = body;
        }

        /** Gives back the message counted before the request, when nothing was sent. */
        private void restoreRemaining() {
            smsAccount.setSmsRemaining(smsAccount.getSmsRemaining() + 1);
            updateSmsAccount();
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // The pending message is given back before the status is checked, so every failure
            // path restores the count.
            restoreRemaining();
            // A 403 here shows a message about sending hours rather than a permission error.
            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                Toast.makeText(AgencyServiceRecheckServicesActivity.this, R.string.msg_error_sms_not_send_hours, Toast.LENGTH_LONG).show();
                return;
            }
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(SmsSentResponseJDto responseJDto) {
            if (isLogEnable())
                Log.i(TAG, responseJDto.toString());
            // Code 200 removes the sent items from the list and credits back unsent messages. 300
            // and 301 credit back the pending message, show a message and leave the list as it is.
            if (responseJDto.getCode() == 200) {
                for (Long keyId : body.getKeys()) {
                    nextCheckCarAdapter.deleteItem(keyId);
                }
                // total minus sent is the number of messages the server did not send: a total of 1
                // with 0 sent adds 1 back, and 1 sent adds nothing.
                int recallCount = responseJDto.getTotal() - responseJDto.getSent();
                smsAccount.setSmsRemaining(smsAccount.getSmsRemaining() + recallCount);
                updateSmsAccount();
            } else if (responseJDto.getCode() == 300) {
                restoreRemaining();
                getSnackbar(upperLinearLayout, R.string.msg_error_sms_sending, Snackbar.LENGTH_SHORT).show();
            } else if (responseJDto.getCode() == 301) {
                restoreRemaining();
                Toast.makeText(AgencyServiceRecheckServicesActivity.this, R.string.msg_user_sms_account_no_charge, Toast.LENGTH_SHORT).show();
            }
            // Shown after every success response, so it also appears after the 300 and 301 error
            // messages and after any other code.
            Toast.makeText(AgencyServiceRecheckServicesActivity.this, R.string.msg_user_sms_sending_done, Toast.LENGTH_SHORT).show();
        }
    }
}
