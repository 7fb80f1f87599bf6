/*
 * Lets a shop's boss write one group SMS for the shop's customers, see a preview with its cost,
 * send it as a test or to everyone, and manage the list of submitted group-SMS panel items.
 * onCreate puts the current shop into the spinner through ListenerServiceShopRequest. Selecting
 * that shop starts the technician, SMS-account and owner-count requests. In parallel, onCreate
 * loads the panel list and the SMS types, and the matching type unlocks the text field. The async
 * listeners fill the shared fields currentShop, currentTechnician, currentSmsTypeGroup and
 * totalOwner, and both send paths require them before they do anything.
 */
package ir.solnevo.app.rentalcar;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.AdminState;
import ir.solnevo.app.rentalcar.data.servicecar.SmsTypeGroup;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsGroupPanelJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsSentResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeSentBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OwnerCountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsGroupPanelAddRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsGroupPanelDeleteRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsGroupPanelRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsSendRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.TechnicianRequest;
import ir.solnevo.app.rentalcar.shop.ListItemGeneralTyp1Adapter;
import ir.solnevo.app.rentalcar.util.LengthChangedTextWatcher;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpStatus;

public class AgencyServiceSmsGroupActivity extends BaseAppCompatActivity {

    /**
     * Log tag for this screen, also returned by getTag.
     */
    private static final String TAG = "sms-group";

    private Spinner serviceShopSpinner;
    private TextView costSmsTextView;
    private TextView totalCostSmsTextView;
    private TextView smsRemainingTextView;
    private TextView ownerCountTextView;
    private EditText sendingEditText;
    private TextView sendingTextView;
    private Button sendingGroupBtn;
    private Button sendGroupTestBtn;
    private CheckBox allCheckBox;
    private LinearLayout maxCountLayout;
    private EditText maxCountEditText;
    private RecyclerView recyclerView;

    /**
     * Shows the submitted group-SMS panel items; a delete click on a row calls
     * onItemDeletedClicked with the item and its adapter position.
     */
    private ListItemGeneralTyp1Adapter smsGroupRequestAdapter;

    //----------------- Server data -------------------
    private ServiceShopJDto currentShop = null;
    /**
     * First technician of the selected shop, set by performTechnicians; both send buttons refuse
     * to proceed while it is null.
     */
    private TechnicianJDto currentTechnician = null;
    /**
     * Set by ListenerSmsAccountRequest; only its remaining SMS count reaches the UI.
     */
    private SmsAccountJDto currentSmsAccount = null;
    /**
     * SMS type whose statement is the message template; while null the text field stays disabled
     * and the preview shows the error string.
     */
    private SmsTypeJDto currentSmsTypeGroup = null;
    /**
     * Customer count from performOwnerGroupReceiverCount; it is the recipient count in "all" mode
     * and the upper bound for a manual max count.
     */
    private int totalOwner = 0;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sms_group);
        setTitle(R.string.group_sms);

        serviceShopSpinner = findViewById(R.id.service_shop_title);
        sendingEditText = findViewById(R.id.sendingEditText);
        sendingTextView = findViewById(R.id.sendingTextView);
        smsRemainingTextView = findViewById(R.id.smsRemainingTextView);
        ownerCountTextView = findViewById(R.id.ownerCountTextView);
        costSmsTextView = findViewById(R.id.costTextView);
        totalCostSmsTextView = findViewById(R.id.totalCostTextView);
        sendingGroupBtn = findViewById(R.id.sendGroupBtn);
        sendGroupTestBtn = findViewById(R.id.sendGroupTestBtn);
        allCheckBox = findViewById(R.id.allCheckBox);
        maxCountLayout = findViewById(R.id.maxCountLayout);
        maxCountEditText = findViewById(R.id.maxCountEditText);
        recyclerView = findViewById(R.id.recyclerView);

        //-----------------------

        currentShop = getCurrentServiceShop();
        // Every perform method builds its request from currentShop.getId(), so without a shop the
        // screen cannot work and closes itself.
        if (currentShop == null) {
            Log.e(TAG, "service shops not exist in memory!");
            Toast.makeText(this, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        {/* Fill the shop spinner with the current shop only */
            // Feeds a one-item list straight into the success callback instead of fetching shops,
            // reusing its filtering and spinner setup. If the shop has no auto-service type, the
            // filtered list is empty and no selection starts the per-shop requests.
            ListenerServiceShopRequest listener = new ListenerServiceShopRequest();
            ServiceShopJDtoList temp = new ServiceShopJDtoList();
            temp.add(currentShop);
            listener.onRequestSuccess(temp);
        }

        //-----------------------

        sendingEditText.addTextChangedListener(new LengthChangedTextWatcher(sendingEditText) {
            @Override
            public void onLengthChanged(View emitter, int len) {
                String text = ((EditText) emitter).getText().toString();
                if (currentSmsTypeGroup == null) {
                    sendingTextView.setText(R.string.error);
                    return;
                }
                // The template's %text% placeholder takes the typed text and %name% takes the
                // shop's small title; the result is the text whose length is billed.
                String content = currentSmsTypeGroup.getStatement()
                        .replace("%text%", text)
                        .replace("%name%", currentShop.getSmallTitle());
                sendingTextView.setText(content);

                // Both costs stay zero while the typed text is empty, so the bare template is
                // never priced.
                int perSmsCost = 0, needSmsCost = 0;
                if (text.isEmpty() == false && content.length() > 0) {
                    // Counts 70-character segments, rounded up. For example, a 150-character
                    // content gives 150 / 70 = 2 with remainder 10, so 3 SMS per customer; with
                    // 1,200 customers that is 3,600.
                    perSmsCost = content.length() / 70;
                    if (content.length() % 70 > 0)
                        ++perSmsCost;
                    // Recipients are totalOwner in "all" mode, otherwise the parsed max count,
                    // with 0 when the field is empty or unparsable, which makes the total 0.
                    int count = allCheckBox.isChecked() ? totalOwner : NumberHelper.pars(maxCountEditText.getText().toString(), 0);
                    needSmsCost = perSmsCost * count;
                }
                String textPerSmsCost = String.format(Locale.getDefault(), "%s: %s %s",
                        getString(R.string.per_sms_cost),
                        NumberHelper.numberReadBeautify(perSmsCost, ","),
                        getString(R.string.digit_name));
                String textNeedSmsCost = String.format(Locale.getDefault(), "%s: %s %s",
                        getString(R.string.total_sms_need),
                        NumberHelper.numberReadBeautify(needSmsCost, ","),
                        getString(R.string.digit_name));
                costSmsTextView.setText(textPerSmsCost);
                totalCostSmsTextView.setText(textNeedSmsCost);
            }
        });

        //-----------------------
        maxCountLayout.setVisibility(View.GONE);
        maxCountEditText.setText(null);
        allCheckBox.setChecked(true);
        allCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
                maxCountLayout.setVisibility(View.GONE);
            else
                maxCountLayout.setVisibility(View.VISIBLE);
            // Clears the max count on every toggle, so a value typed in manual mode never carries
            // over into the next manual entry.
            maxCountEditText.setText(null);
        });

        // Re-assigns the message text to itself so the message field's watcher sees a change; no
        // other path refreshes the cost lines when only the max count changes.
        maxCountEditText.addTextChangedListener(new LengthChangedTextWatcher(maxCountEditText) {
            @Override
            public void onLengthChanged(View emitter, int len) {
                String content = sendingEditText.getText().toString();
                sendingEditText.setText(content);
            }
        });

        //-------------------------

        sendingEditText.setEnabled(false);
        sendingGroupBtn.setEnabled(false);
        // One listener class serves both buttons; the boolean picks the test send or the real
        // send.
        sendingGroupBtn.setOnClickListener(new SendGroupClickListener(false));
        sendGroupTestBtn.setEnabled(false);
        sendGroupTestBtn.setOnClickListener(new SendGroupClickListener(true));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts the adapter at page 0 and switches it to worker mode for non-boss users.
        smsGroupRequestAdapter = new ListItemGeneralTyp1Adapter(this::onItemDeletedClicked);
        smsGroupRequestAdapter.setPage(0);
        if (isBossMode() == false)
            smsGroupRequestAdapter.setWorkerMode(true);
        recyclerView.setAdapter(smsGroupRequestAdapter);

        // The panel load is told not to dismiss the loading dialog; the SMS-type response or a
        // failure dismisses it.
        performLoadSmsGroupPanelRequest(false);
        performSmsTypeRequest();
        showLoadingDialog();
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
     * Common failure handler: closes the loading dialog, then reports a missing internet
     * connection or, if connected, a server error.
     */
    void triggerServerResponseError() {
        dismissDialog();
        if (!isInternetConnected())
            getSnackbar(serviceShopSpinner, R.string.msg_error_internet_connection, 0).show();
        else
            getSnackbar(serviceShopSpinner, R.string.msg_error_server_connection, -1).show();
    }

    /**
     * Workers get a permission snackbar. For a boss the item is deleted by id and the list is
     * reloaded afterwards rather than edited at the position.
     */
    public void onItemDeletedClicked(SmsGroupPanelJDto item, int position) {
        if (isLogEnable())
            Log.i(TAG, "onItemDeletedClicked: " + item);
        if (!isBossMode()) {
            getSnackbar(serviceShopSpinner, R.string.msg_error_pemission_deny_as_worker, -1).show();
            return;
        }
        performDeleteSmsGroupPanelRequest(item.getId(), position);
        showLoadingDialog();
    }

    void performRequestForSmsAccount(long shopId) {
        // In RoboSpice a duration of -1 treats any cached entry as expired, so turning the cache
        // off forces a fetch; otherwise the account is cached for one day (86,400,000 ms).
        final long cacheDurationTime = isCacheOff() ? -1L : 86400000L;
        SmsAccountRequest request = new SmsAccountRequest(shopId);
        String key = request.createCacheKey();
        spiceManager.execute(request, key, cacheDurationTime, new ListenerSmsAccountRequest());
    }

    /**
     * Builds the same request and cache key that performRequestForSmsAccount uses for currentShop,
     * then removes that cached account so the next call fetches it again.
     */
    void clearCache() {
        SmsAccountRequest request = new SmsAccountRequest(currentShop.getId());
        String key = request.createCacheKey();
        spiceManager.removeDataFromCache(SmsAccountJDto.class, key);
    }

    void performLoadSmsGroupPanelRequest(boolean dismisDialog) {
        // Executed without a cache key, so every reload goes to the server and shows current admin
        // states.
        SmsGroupPanelRequest request = new SmsGroupPanelRequest(currentShop.getId(), 0, 5);
        spiceManager.execute(request, new SmsGroupPanelRequestListener(dismisDialog));
    }

    /**
     * Adds a new group-SMS panel item for the shop with the prepared body; the real send happens
     * through this call.
     */
    void performSubmitSmsGroupPanelRequest(SmsTypeSentBodyJDto body) {
        SmsGroupPanelAddRequest request = new SmsGroupPanelAddRequest(currentShop.getId(), body);
        spiceManager.execute(request, new AddSmsGroupPanelRequestListener());
    }

    /**
     * Keeps the id and position in the listener, but its success path reloads the whole list.
     */
    void performDeleteSmsGroupPanelRequest(long smsGroupId, int position) {
        SmsGroupPanelDeleteRequest request = new SmsGroupPanelDeleteRequest(currentShop.getId(), smsGroupId);
        spiceManager.execute(request, new DeleteSmsGroupPanelRequestListener(smsGroupId, position));
    }

    void performSmsTypeRequest() {
        final long cacheDurationTime = isCacheOff() ? -1L : 86400000L;
        // Asks for the SMS types in the grouping category; the result is cached for a day unless
        // the cache is off.
        SmsTypeRequest request = new SmsTypeRequest(true, SmsTypeGroup.GROUP_GGGG_GROUPING);
        String key = request.createCacheKey();
        spiceManager.execute(request, key, cacheDurationTime, new ListenerSmsTypeRequest());
    }

    void performOwnerGroupReceiverCount(long id) {
        // The owner count is cached for only one minute (60,000 ms), so recently added customers
        // show up quickly.
        final long cacheDurationTime = isCacheOff() ? -1L : 60000L;
        OwnerCountRequest request = new OwnerCountRequest(id, true, true, null);
        String key = request.createCacheKey();
        spiceManager.execute(request, key, cacheDurationTime, new RequestListener<CountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerResponseError();
            }

            @Override
            public void onRequestSuccess(CountJDto jDto) {
                if (isLogEnable())
                    Log.i(TAG, jDto.toString());
                // Both send buttons become usable only here, once the recipient count needed for
                // validation and cost is known.
                sendingGroupBtn.setEnabled(true);
                sendGroupTestBtn.setEnabled(true);
                totalOwner = jDto.getCount();
                ownerCountTextView.setText(NumberHelper.numberReadBeautify(totalOwner, ","));
            }
        });
    }

    void performTechnicians(long shopId) {
        // With the cache off this still reuses a response for one second instead of forcing a
        // fetch; otherwise technicians are cached for 30 minutes.
        final long cacheDurationTime = isCacheOff() ? 1000L : 1800000L;
        TechnicianRequest request = new TechnicianRequest(shopId);
        String key = request.createCacheKey();
        spiceManager.execute(request, key, cacheDurationTime, new RequestListener<TechnicianJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerResponseError();
            }

            @Override
            public void onRequestSuccess(TechnicianJDtoList technicianJDtoList) {
                if (isLogEnable())
                    Log.i(TAG, technicianJDtoList.toString());
                // An empty list leaves currentTechnician null, and every send attempt then stops
                // at the "please wait" check.
                if (technicianJDtoList.size() > 0)//neccessary not empty.
                    currentTechnician = technicianJDtoList.get(0);
            }
        });
    }

    /**
     * Acts both as the shop-list callback and as the spinner's selection listener, so the filtered
     * list it builds is the one that selection indexes into.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            if (isLogEnable())
                Log.i(TAG, serviceShopJDtoList.toString());
            // Keeps shops that have a type whose English name equals the auto-service value,
            // ignoring case. The inner loop has no break, so a shop is added once per matching
            // type.
            ServiceShopJDtoList filterList = new ServiceShopJDtoList();
            for (ServiceShopJDto item : serviceShopJDtoList) {
                List<ServiceShopTypeJDto> shopTypes = item.getShopTypes();
                if ((shopTypes != null)) {
                    for (ServiceShopTypeJDto temp : shopTypes) {
                        if (temp.getNameEn().equalsIgnoreCase(ShopType.AUTO_SERVICE.value)) {
                            filterList.add(item);
                        }
                    }
                }
            }
            List<String> siteNames = new ArrayList<>();
            for (ServiceShopJDto item : filterList) {
                siteNames.add(item.getTitle());
            }

            // Titles and the holder list are built in the same order, which lets a spinner
            // position map back to its shop.
            SimpleAdapter spinnerArrayAdapter = new SimpleAdapter
                    (getApplicationContext(), R.layout.filter_spinner_item, siteNames);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerArrayAdapter.setHolder(filterList);
            serviceShopSpinner.setOnItemSelectedListener(this);
            serviceShopSpinner.setAdapter(spinnerArrayAdapter);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            SimpleAdapter sadapter = (SimpleAdapter) serviceShopSpinner.getAdapter();
            currentShop = ((ServiceShopJDtoList) sadapter.getHolder()).get(i);
            performTechnicians(currentShop.getId());
            performRequestForSmsAccount(currentShop.getId());
            performOwnerGroupReceiverCount(currentShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private class SendGroupClickListener implements View.OnClickListener {

        /**
         * True for the test-send button; it selects the direct send path and the test flag on the
         * body.
         */
        private final boolean isTest;

        public SendGroupClickListener(boolean isTest) {
            this.isTest = isTest;
        }

        @Override
        public void onClick(View v) {
            // Checks run in this order: boss role, non-empty text, at least 20 characters, loaded
            // shop, technician and SMS type, then the max count in manual mode.
            if (isBossMode() == false) {
                getSnackbar(serviceShopSpinner, R.string.msg_error_pemission_deny_as_worker, -1).show();
                return;
            }


            final String text = sendingEditText.getText().toString();
            if (text.isEmpty()) {
                getSnackbar(serviceShopSpinner, R.string.hint_enter_sms_text, -1).show();
                return;
            }
            if (text.length() < 20) {
                getSnackbar(serviceShopSpinner, R.string.msg_validation_invalid_text_min_meet, -1).show();
                return;
            }
            // Any of these can still be null while requests are in flight, so the user is asked to
            // wait instead of getting a null body.
            if (currentShop == null || currentTechnician == null || currentSmsTypeGroup == null) {
                getSnackbar(serviceShopSpinner, R.string.please_waiting, -1).show();
                return;
            }

            // Only enforced in manual mode, where the count must be between 1 and totalOwner; for
            // example, with 50 customers an entry of 60 is rejected.
            final int maxCount = NumberHelper.pars(maxCountEditText.getText().toString(), 0);
            if (allCheckBox.isChecked() == false) {//maxcount
                if (maxCount <= 0) {
                    Toast.makeText(getBaseContext(), R.string.msg_validation_max_count_should_greater_zero, Toast.LENGTH_SHORT).show();
                    return;
                } else if (maxCount > totalOwner) {
                    Toast.makeText(getBaseContext(), R.string.msg_validation_max_count_greater_customers, Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // Asks for a final confirmation, because the send cannot be undone. Cancel does
            // nothing.
            DialogHelper.getCustomizedDialog(AgencyServiceSmsGroupActivity.this, R.string.final_confirm, R.string.msg_warn_operation_not_rollback)
                    .setPositiveButton(isTest ? R.string.send_test : R.string.send_to_all, (dialogInterface, i) -> {
                        // Posted to the main looper, so the request work runs after this click
                        // handler has returned and the dialog.dismiss below has already run.
                        new Handler().post(() -> {

                            SmsTypeSentBodyJDto body = new SmsTypeSentBodyJDto(currentShop.getId(), currentTechnician.getId());
                            // The typed text is sent as the "text" variable; the server receives
                            // the raw input, not the local preview.
                            body.setVars(Collections.singletonMap("text", text));
                            // A max count of 0 goes with "all" mode, while manual mode sends the
                            // validated count.
                            if (allCheckBox.isChecked())
                                body.setMaxCount(0);
                            else
                                body.setMaxCount(maxCount);

                            showLoadingDialog(true);

                            // A real send is refused while any listed panel item is not yet
                            // PUBLISHED; the loading dialog just shown is closed again before
                            // returning.
                            if (isTest == false) {
                                List<SmsGroupPanelJDto> items = smsGroupRequestAdapter.copyListOfItems();
                                for (SmsGroupPanelJDto temp : items) {
                                    if (temp.getAdminState() != AdminState.PUBLISHED) {
                                        getSnackbar(serviceShopSpinner, R.string.msg_sms_group_pending, 0).show();
                                        dismissDialog();
                                        return;
                                    }
                                }
                                // A real send only submits a panel item; its listener reloads the
                                // list, which then shows the new item with its admin state.
                                performSubmitSmsGroupPanelRequest(body);
                            } else {
                                // A test send skips the panel and calls the send endpoint
                                // directly, with the SMS type id and the test flag set.
                                body.setTestFlag(true);
                                SmsSendRequest request = new SmsSendRequest(body, currentSmsTypeGroup.getId());
                                spiceManager.execute(request, new RequestListener<SmsSentResponseJDto>() {
                                    @Override
                                    public void onRequestFailure(SpiceException spiceException) {
                                        spiceException.printStackTrace();
                                        // The response status is read from the request object; a
                                        // FORBIDDEN response gets its own sending-hours message
                                        // instead of the generic server error.
                                        if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                                            Toast.makeText(AgencyServiceSmsGroupActivity.this, R.string.msg_error_sms_not_send_hours, Toast.LENGTH_LONG).show();
                                            dismissDialog();
                                        } else
                                            triggerServerResponseError();
                                    }

                                    @Override
                                    public void onRequestSuccess(SmsSentResponseJDto body) {
                                        if (isLogEnable())
                                            Log.i(TAG, body.toString());
                                        dismissDialog();
                                        // Code 200 means success, 300 a sending error, and 301 an
                                        // uncharged SMS account; any other code only closes the
                                        // dialog. This listener exists only on the test path, so
                                        // isTest is true here.
                                        if (body.getCode() == 200) {
                                            if (!isTest) {
                                                getSuccessSnackbar(serviceShopSpinner, R.string.msg_user_sms_sending_to_all_done, 0).show();
                                            } else {
                                                getSuccessSnackbar(serviceShopSpinner, R.string.msg_user_sms_sending_done_please_wait_to_receive, 0).show();
                                            }
                                        } else if (body.getCode() == 300) {
                                            getDangerSnackbar(serviceShopSpinner, R.string.msg_error_sms_sending, -1).show();
                                        } else if (body.getCode() == 301) {
                                            Toast.makeText(AgencyServiceSmsGroupActivity.this, R.string.msg_user_sms_account_no_charge, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                        });
                        dialogInterface.dismiss();
                    }).setNegativeButton(R.string.cancel, null)
                    .create().show();

        }
    }

    private class ListenerSmsAccountRequest implements RequestListener<SmsAccountJDto> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(SmsAccountJDto account) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess: " + account);
            // Stores the account; only its remaining SMS count is formatted with thousands
            // separators and shown.
            currentSmsAccount = account;
            smsRemainingTextView.setText(NumberHelper.numberReadBeautify(account.getSmsRemaining(), ","));
        }
    }

    private class SmsGroupPanelRequestListener implements RequestListener<SmsGroupPanelJDtoList> {

        private final boolean dismisDialog;

        public SmsGroupPanelRequestListener(boolean dismisDialog) {
            this.dismisDialog = dismisDialog;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(SmsGroupPanelJDtoList list) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess: " + list);
            smsGroupRequestAdapter.clearItems();
            smsGroupRequestAdapter.addItem(list);
            smsGroupRequestAdapter.notifyDataSetChanged();
            // The initial load passes false and leaves the dialog to the SMS-type response;
            // reloads after add or delete pass true.
            if (dismisDialog)
                dismissDialog();
        }

    }

    private class AddSmsGroupPanelRequestListener implements RequestListener<VoidJDto> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(VoidJDto v) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess submit group panel.");
            // After a successful add the list is reloaded and the loading dialog shown at send
            // time is closed.
            performLoadSmsGroupPanelRequest(true);
        }

    }

    private class DeleteSmsGroupPanelRequestListener implements RequestListener<VoidJDto> {

        private final long smsGroupId;
        private final int position;

        public DeleteSmsGroupPanelRequestListener(long smsGroupId, int position) {
            this.smsGroupId = smsGroupId;
            this.position = position;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(VoidJDto v) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess submit group panel.");

            // As with add, the list is reloaded from the server; the stored id and position are
            // not used here.
            performLoadSmsGroupPanelRequest(true);
        }

    }

    private class ListenerSmsTypeRequest implements RequestListener<SmsTypeJDtoList> {

        public ListenerSmsTypeRequest() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(SmsTypeJDtoList response) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess: " + response);
            // Closes the loading dialog opened in onCreate, whether or not a usable type is found.
            dismissDialog();
            if (response.isEmpty() == false) {
                for (SmsTypeJDto item : response) {
                    // Takes the first type with the fixed group key, unlocks the text field and
                    // stops. If none matches, an error snackbar appears and the field stays
                    // disabled, so nothing can be sent.
                    if (item.getKey().equals("GGG0")) {
                        currentSmsTypeGroup = item;
                        sendingEditText.setEnabled(true);
                        break;
                    }
                }
                if (currentSmsTypeGroup == null) {
                    getDangerSnackbar(serviceShopSpinner, R.string.msg_error_operation, 0).show();
                }
            } else {
                getDangerSnackbar(serviceShopSpinner, R.string.msg_error_operation, 0).show();
            }
        }
    }
}
