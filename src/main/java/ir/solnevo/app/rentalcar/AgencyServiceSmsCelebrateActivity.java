/*
 * Lets a service shop send occasion SMS messages to its car owners, one owner at a time or all at
 * once. On creation it reads the current shop and starts three independent requests: technicians,
 * celebrate-group SMS types and the shop's SMS account. Picking a type in the choice dialog
 * reloads the owner list from page 0, and later pages of 50 are fetched as the list end is
 * reached. A generation counter lets owner-page listeners drop replies that belong to a list that
 * has since been reset. Sends require the account, technician and type to have arrived; single
 * sends lower the remaining count at once and restore it if the send fails.
 */
package ir.solnevo.app.rentalcar;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.SmsTypeGroup;
import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsSentResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeSentBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsSendRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsTypeCarOwnerRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.TechnicianRequest;
import ir.solnevo.app.rentalcar.shop.CarOwnerAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpStatus;

public class AgencyServiceSmsCelebrateActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-sms";
    /**
     * Owner page size; a reply shorter than this marks the last page, e.g. 37 rows sets
     * isReachToLastPage so no further page is requested.
     */
    private final int PAGE_SIZE = 50;
    private TextView sendToAllBtn;
    private RecyclerView recyclerView;
    private CarOwnerAdapter carOwnerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout upperLinearLayout, rootSmsType;
    private TextView smsRemainingTextView, smsTypeTextView;
    private ProgressBar smsTypeProgressBar, smsProgressbar;

    /**
     * First technician returned for the shop; its id goes into every send body, and while it is
     * null all sends are refused.
     */
    private TechnicianJDto currentTechnician;
    private ChoiceDialog smsTypeDialog;
    /**
     * Selected SMS type, or null before a choice or after the placeholder is picked; refresh and
     * paging do nothing while it is null.
     */
    private SmsTypeJDto smsType;
    private SmsAccountJDto smsAccount;
    /**
     * Set when a short page arrives; reset on refresh and when the placeholder type is picked.
     */
    private boolean isReachToLastPage;
    /**
     * Incremented whenever the owner list is reset; each owner listener captures the value when
     * created and ignores its reply if the value has moved on, so a late page for an old type
     * cannot be appended to the new list.
     */
    private int ownerRequestGeneration;

    private ServiceShopJDto currentShop;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sms_celebrate);
        setTitle(R.string.occasion_sms);
        upperLinearLayout = findViewById(R.id.upperLinearLayout);
        rootSmsType = findViewById(R.id.rootSmsType);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        smsRemainingTextView = findViewById(R.id.sms_remaining);
        smsTypeTextView = findViewById(R.id.smsTypeTextView);
        smsProgressbar = findViewById(R.id.sms_progressbar);
        smsTypeProgressBar = findViewById(R.id.smsTypeProgressBar);
        sendToAllBtn = findViewById(R.id.sendToAllBtn);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter calls back into this activity for per-owner send clicks and for reaching the
        // list end; paging starts at page 0.
        carOwnerAdapter = new CarOwnerAdapter(this::onSendSmsButtonClicked, R.string.empty_screen, this::onEndOfList);
        carOwnerAdapter.setPage(0);
        recyclerView.setAdapter(carOwnerAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        // Every request and send needs the shop id, so without a shop the activity closes before
        // anything is requested.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG, "service shop not exist in memory!");
            finish();
            return;
        }
        smsRemainingTextView.setText("");
        smsProgressbar.setVisibility(View.GONE);
        smsTypeProgressBar.setVisibility(View.GONE);
        smsTypeDialog = new ChoiceDialog(this, rootSmsType, smsTypeTextView);
        sendToAllBtn.setOnClickListener(v -> sendToAllClicked());
        showLoadingDialog(false);
        // The three replies can arrive in any order, which is why both send handlers check
        // account, technician and type for null separately.
        performTechnicians(currentShop.getId());
        performSmsTypeRequest();
        performSmsAccountDetails(currentShop.getId());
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
     * Chooses the message by connectivity and also dismisses the loading dialog, so a failed
     * request does not leave it on screen.
     */
    void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        else
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }


    /**
     * Restarts the owner list from page 0 for the selected type; with no type there is nothing to
     * query, so it only stops the spinner.
     */
    private void doRefresh() {
        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }
        if (smsType == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        // Bumped before clearing so any page still in flight for the previous list is discarded on
        // arrival.
        ownerRequestGeneration++;
        carOwnerAdapter.clearItems();
        carOwnerAdapter.setPage(0);
        isReachToLastPage = false;
        carOwnerAdapter.updateEmptyItem(R.string.loading);
        performSmsTypeCarOwnerRequest(0, PAGE_SIZE, smsType.getId(), currentShop.getId());
    }


    /**
     * Validates state, then sends one message for this owner; on success the owner is removed from
     * the list by its id.
     */
    public void onSendSmsButtonClicked(CarOwnerJDto carOwner, int position) {
        if (isLogEnable()) {
            Log.i(TAG, "item> " + carOwner + " >clicked in position: " + position);
        }
        if (smsAccount == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (currentTechnician == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }
        int remaining = smsAccount.getSmsRemaining();
        if (remaining <= 0) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_remaining_zero, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // No holder means the type list has not loaded yet; a holder with no selection means the
        // user still has to choose a type.
        if (smsType == null) {
            if (smsTypeDialog.getHolder() == null)
                getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            else
                getSnackbar(upperLinearLayout, R.string.msg_user_select_sms_type, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Lowered before the request so a quick second tap sees the new count, e.g. 1 becomes 0
        // and the next tap hits the zero check; the response listener adds it back on failure or
        // on codes 300 and 301.
        smsAccount.setSmsRemaining(remaining - 1);
        updateSmsAccount();
        SmsTypeSentBodyJDto body = new SmsTypeSentBodyJDto(currentShop.getId(), currentTechnician.getId());
        body.addKeyId(carOwner.getId());
        SmsSendRequest smsSendRequest = new SmsSendRequest(body, smsType.getId());
        spiceManager.execute(smsSendRequest, new SmsSentResponseListener(smsSendRequest, body));
    }

    /**
     * Same state checks as a single send, except that the remaining count is neither checked nor
     * lowered here; the server's 301 reply reports an empty balance.
     */
    public void sendToAllClicked() {
        if (isLogEnable()) {
            Log.i(TAG, "send to all clicked!");
        }
        if (smsAccount == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (currentTechnician == null) {
            getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (smsType == null) {
            if (smsTypeDialog.getHolder() == null)
                getSnackbar(upperLinearLayout, R.string.msg_user_sms_account_update_in_progress, Snackbar.LENGTH_SHORT).show();
            else
                getSnackbar(upperLinearLayout, R.string.msg_user_select_sms_type, Snackbar.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = DialogHelper.getCustomizedDialog(this, R.string.final_confirm, R.string.msg_user_for_send_to_all_sms);
        builder.setPositiveButton(R.string.send_to_all, (dialog, which) -> {
            Handler handler = new Handler();
            handler.post(() -> {
                showLoadingDialog(true);
                // The bulk body carries the all flag and no owner ids.
                SmsTypeSentBodyJDto body = new SmsTypeSentBodyJDto(currentShop.getId(), currentTechnician.getId());
                body.setAllFlag(true);
                SmsSendRequest smsSendRequest = new SmsSendRequest(body, smsType.getId());
                spiceManager.execute(smsSendRequest, new SmsSentResponseListener(smsSendRequest, body));
            });
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The adapter reports the last loaded page, so the index is incremented to request the next
     * one. The request is skipped while a load is showing the spinner, after the last page, or
     * with no type chosen.
     */
    public void onEndOfList(int totalItemsCount, int pageIndex) {
        pageIndex++;
        if (isLogEnable()) {
            Log.i(TAG, "refreshing for page: " + pageIndex);
        }
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage && smsType != null) {
            swipeRefreshLayout.setRefreshing(true);
            // The page is advanced before the request; the failure listener steps it back.
            carOwnerAdapter.setPage(pageIndex);
            performSmsTypeCarOwnerRequest(pageIndex, PAGE_SIZE, smsType.getId(), currentShop.getId());
        } else {
            if (isLogEnable()) {
                Log.i(TAG, "ignore!! refreshing for page: " + pageIndex);
            }
        }
    }

    /*requests*/
    void performSmsAccountDetails(long shopId) {
        SmsAccountRequest smsAccountRequest = new SmsAccountRequest(shopId);
        spiceManager.execute(smsAccountRequest, new RequestListener<SmsAccountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsAccountJDto smsAccountJDto) {
                if (isLogEnable()) {
                    Log.i(TAG, smsAccountJDto.toString());
                }
                smsAccount = smsAccountJDto;
                smsProgressbar.setVisibility(View.GONE);
                updateSmsAccount();
                BundleHelper.updateSmsAccount(smsAccountJDto, shopId);
            }
        });
    }

    /**
     * Shows the remaining count as a locale-formatted number followed by the unit label; it needs
     * smsAccount set, which every caller ensures, since sends are refused until the account
     * arrives.
     */
    void updateSmsAccount() {
        String text = String.format(Locale.getDefault(), "%d %s", smsAccount.getSmsRemaining(), getString(R.string.digit_name));
        smsRemainingTextView.setText(text);
    }

    void performSmsTypeRequest() {
        // Types are cached for a day, or for a second when caching is off.
        long cacheExpiration = DateUtils.DAY_IN_MILLIS;
        if (isCacheOff()) {
            cacheExpiration = DateUtils.SECOND_IN_MILLIS;
        }
        SmsTypeRequest smsTypeRequest = new SmsTypeRequest(true, SmsTypeGroup.GROUP_NNNN_CELEBRATE);
        spiceManager.execute(smsTypeRequest, smsTypeRequest.createCacheKey(), cacheExpiration, new RequestListener<SmsTypeJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsTypeJDtoList smsTypeJDtos) {
                if (isLogEnable()) {
                    Log.i(TAG, smsTypeJDtos.toString());
                }
                smsTypeProgressBar.setVisibility(View.GONE);
                // The selection is cleared because the dialog is rebuilt with the placeholder
                // checked.
                smsType = null;
                List<String> types = new ArrayList<>();
                SmsTypeJDtoList holder = new SmsTypeJDtoList();
                // The placeholder takes index 0, so a dialog index maps to holder index minus one,
                // e.g. picking index 2 selects the second returned type.
                types.add(getString(R.string.not_select));
                for (SmsTypeJDto type : smsTypeJDtos) {
                    types.add(type.getTitle());
                    holder.add(type);
                }
                smsTypeDialog.setHolder(holder).setList(types).setOnItemClicked((title, which) -> {
                    // Choosing the placeholder empties the list and bumps the generation so
                    // pending pages are ignored, instead of loading owners.
                    if (which == 0) {
                        smsType = null;
                        isReachToLastPage = false;
                        ownerRequestGeneration++;
                        swipeRefreshLayout.setRefreshing(false);
                        carOwnerAdapter.clearItems();
                        carOwnerAdapter.updateEmptyItem(R.string.empty_screen);
                        return;
                    }
                    SmsTypeJDtoList typeHolder = (SmsTypeJDtoList) smsTypeDialog.getHolder();
                    smsType = typeHolder.get(which - 1);
                    doRefresh();
                }).setCheckItem(0);
                dismissDialog();
            }
        });
    }

    void performTechnicians(long shopId) {
        // Technicians are cached for half an hour, or for a second when caching is off.
        long cacheExpiration = DateUtils.HOUR_IN_MILLIS / 2;
        if (isCacheOff()) {
            cacheExpiration = DateUtils.SECOND_IN_MILLIS;
        }
        TechnicianRequest technicianRequest = new TechnicianRequest(shopId);
        spiceManager.execute(technicianRequest, technicianRequest.createCacheKey(), cacheExpiration, new RequestListener<TechnicianJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(TechnicianJDtoList technicianJDtoList) {
                if (isLogEnable()) {
                    Log.i(TAG, technicianJDtoList.toString());
                }
                // Only the first technician is used; an empty list leaves it null, and sends then
                // show the update-in-progress message.
                if (technicianJDtoList.size() > 0)
                    currentTechnician = technicianJDtoList.get(0);
            }
        });
    }

    void performSmsTypeCarOwnerRequest(int pageIndex, int pageSize, long smsTypeId, long shopId) {
        isCacheOff();
        SmsTypeCarOwnerRequest smsTypeCarOwnerRequest = new SmsTypeCarOwnerRequest(pageIndex, pageSize, smsTypeId, shopId);
        // Owner pages use a one-second expiry whatever the cache setting, so each page load
        // reflects the server's current list.
        spiceManager.execute(smsTypeCarOwnerRequest, smsTypeCarOwnerRequest.createCacheKey(), DateUtils.SECOND_IN_MILLIS, new SmsTypeCarOwnerResponseListener());
    }

    /**
     * Handles one owner-page reply; both callbacks return early when the captured generation no
     * longer matches.
     */
    private class SmsTypeCarOwnerResponseListener implements RequestListener<CarOwnerJDtoList> {
        /**
         * Captured when the listener is constructed, i.e. when its request is issued.
         */
        private final int generation = ownerRequestGeneration;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (generation != ownerRequestGeneration)
                return;
            spiceException.printStackTrace();
            triggerServerError();
            // Steps the page back by one, never below 0, so the next end-of-list retries the
            // failed page, e.g. a failed page 3 resets to 2 and page 3 is requested again.
            int page = carOwnerAdapter.getPage();
            page -= 1;
            if (page < 0) {
                page = 0;
            }
            carOwnerAdapter.setPage(page);
            swipeRefreshLayout.setRefreshing(false);
            // An empty list after a failure shows the empty message instead of the loading one set
            // by doRefresh.
            if (carOwnerAdapter.isEmpty()) {
                carOwnerAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }

        @Override
        public void onRequestSuccess(CarOwnerJDtoList carOwnerJDtos) {
            if (generation != ownerRequestGeneration)
                return;
            if (isLogEnable()) {
                Log.i(TAG, "list size:" + carOwnerJDtos.size());
            }
            // A short page, including an empty one, ends paging for this list.
            if (carOwnerJDtos.size() < PAGE_SIZE) {
                isReachToLastPage = true;
            }
            carOwnerAdapter.addItem(carOwnerJDtos);
            carOwnerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            if (carOwnerAdapter.isEmpty()) {
                carOwnerAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }
    }

    /**
     * Handles the reply to a single or bulk send and restores the locally lowered count when the
     * message did not go out.
     */
    private class SmsSentResponseListener implements RequestListener<SmsSentResponseJDto> {
        private final SmsSendRequest request;
        private final SmsTypeSentBodyJDto body;
        private boolean isAllFlag = false;

        public SmsSentResponseListener(SmsSendRequest request, SmsTypeSentBodyJDto body) {
            this.request = request;
            this.body = body;
            // A missing all flag is treated as a single send.
            this.isAllFlag = body.getAllFlag() != null ? body.getAllFlag() : false;
        }

        /**
         * Only single sends lowered the count, so only they add one back.
         */
        private void restoreRemaining() {
            if (!isAllFlag) {
                smsAccount.setSmsRemaining(smsAccount.getSmsRemaining() + 1);
                updateSmsAccount();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            restoreRemaining();
            // A forbidden status gets a specific sending-hours message and dismisses the dialog
            // instead of the generic server error.
            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                Toast.makeText(AgencyServiceSmsCelebrateActivity.this, R.string.msg_error_sms_not_send_hours, Toast.LENGTH_LONG).show();
                dismissDialog();
                return;
            }
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(SmsSentResponseJDto smsSentResponseJDto) {
            if (isLogEnable()) {
                Log.i(TAG, smsSentResponseJDto.toString());
            }
            dismissDialog();
            // Code 200 is success, 300 a sending error and 301 no balance; any other code only
            // dismisses the dialog and leaves the count as it is.
            if (smsSentResponseJDto.getCode() == 200) {
                if (isAllFlag) {
                    // After a bulk send the whole list is cleared, since every owner was messaged.
                    carOwnerAdapter.clearItems();
                    carOwnerAdapter.updateEmptyItem(R.string.empty_screen);
                    getSuccessSnackbar(upperLinearLayout, R.string.msg_user_sms_sending_to_all_done, Snackbar.LENGTH_LONG).show();
                } else {
                    // Each messaged owner is removed from the list; the count was lowered when
                    // the send was clicked.
                    for (Long id : body.getKeys()) {
                        carOwnerAdapter.deleteItem(id);
                    }
                    Toast.makeText(AgencyServiceSmsCelebrateActivity.this, R.string.msg_user_sms_sending_done, Toast.LENGTH_SHORT).show();
                }
            } else if (smsSentResponseJDto.getCode() == 300) {
                restoreRemaining();
                getDangerSnackbar(upperLinearLayout, R.string.msg_error_sms_sending, Snackbar.LENGTH_SHORT).show();
            } else if (smsSentResponseJDto.getCode() == 301) {
                restoreRemaining();
                Toast.makeText(AgencyServiceSmsCelebrateActivity.this, R.string.msg_user_sms_account_no_charge, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
