/*
 * Lets a user view and change the SMS settings of the boss's auto-service shop: three on/off
 * options and a default SMS type for each of two groups. onCreate takes the shop from memory and
 * passes it straight to ListenerServiceShopRequest.onRequestSuccess, as if a request had returned
 * it. Selecting a shop in the spinner loads its SMS account. When the account arrives, the check
 * boxes are filled and the two SMS type groups are requested, each filling its own ChoiceDialog.
 * Five change flags and defaultGroupA_/defaultGroupT_ are shared with SubmitClickListener, which
 * sends only the changed fields and resets the flags once the update succeeds.
 */
package ir.solnevo.app.rentalcar;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.SmsTypeGroup;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateSmsAccountRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.ArrayList;
import java.util.List;

public class AgencyServiceSmsSettingsActivity extends BaseAppCompatActivity {
    final private static String TAG = "sms-settings";

    private ProgressBar serviceShopProgressBar, smsTypeAProgressBar, smsTypeTProgressBar;
    private Spinner serviceShopSpinner;

    private CheckBox smsAddCarCheckBox, smsThanksAddServiceCheckBox, smsReminderCheckBox;

    private Button editBtn;

    private ServiceShopJDto currentShop = null;
    private SmsAccountJDto currentSmsAccount = null;

    /**
     * Change flags mark what the user edited since the last load or save. Submit reads them to
     * decide which fields go into the update. The three check box flags are cleared after an
     * account load, and all five are cleared after a successful update.
     */
    private boolean smsAddCarChangedFlag = false;
    private boolean smsThanksAddServiceChangeFlag = false;
    private boolean smsReminderCheckChangedFlag = false;
    private boolean smsTypeAChangedFlag = false;
    private boolean smsTypeTChangedFlag = false;

    private TextView smsTypeAStatementTextView, smsTypeTStatementTextView;

    private ChoiceDialog smsTypeADialog;
    private ChoiceDialog smsTypeTDialog;

    /**
     * Holds only the id of the chosen type for its group. Null means the "not selected" entry is
     * chosen, which submit sends as a type with a null id when that group's flag is set.
     */
    private SmsTypeJDto defaultGroupA_ = null;
    private SmsTypeJDto defaultGroupT_ = null;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sms_settings);

        setTitle(R.string.sms_settings);

        this.serviceShopSpinner = findViewById(R.id.service_shop_title);
        this.serviceShopProgressBar = findViewById(R.id.serviceShopProgressBar);

        this.smsTypeAProgressBar = findViewById(R.id.sms_type_a_ProgressBar);
        this.smsTypeTProgressBar = findViewById(R.id.sms_type_t_ProgressBar);

        this.smsAddCarCheckBox = findViewById(R.id.sms_add_car_check_box);
        this.smsThanksAddServiceCheckBox = findViewById(R.id.sms_thanks_add_service_check_box);
        this.smsReminderCheckBox = findViewById(R.id.sms_reminder_check_box);

        this.smsTypeAStatementTextView = findViewById(R.id.sms_type_a_statement_textView);
        this.smsTypeTStatementTextView = findViewById(R.id.sms_type_t_statement_textView);

        this.editBtn = findViewById(R.id.editBtn);

        // Only this one in-memory shop is offered in the spinner; no shop list request is made.
        ServiceShopJDto serviceShop = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (serviceShop == null) {
            Log.e(TAG, "service shops not exist in memory!");
            Toast.makeText(this, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A one-item list is fed through the same listener a network response would use. Setting
        // the adapter there leads the spinner to report its initial selection, which triggers the
        // account request.
        ListenerServiceShopRequest listener = new ListenerServiceShopRequest();

        ServiceShopJDtoList list = new ServiceShopJDtoList();
        list.add(serviceShop);
        listener.onRequestSuccess(list);

        // The button's listener is a separate SubmitClickListener instance from the one that later
        // receives the update response, and the listener holds no state of its own.
        this.editBtn.setOnClickListener(new SubmitClickListener());

        // sms group A and T
        LinearLayout smsTypeAParentLayout = findViewById(R.id.root_sms_type_a);
        final TextView smsTypeATextView = findViewById(R.id.sms_type_a_TextView);

        LinearLayout smsTypeTParentLayout = findViewById(R.id.root_sms_type_t);
        final TextView smsTypeTTextView = findViewById(R.id.sms_type_t_TextView);

        // Each dialog is bound to its row and label here, but its list stays empty until
        // ListenerSmsTypeRequest fills it for its group.
        this.smsTypeADialog = new ChoiceDialog(this, smsTypeAParentLayout, smsTypeATextView);
        this.smsTypeTDialog = new ChoiceDialog(this, smsTypeTParentLayout, smsTypeTTextView);

        // check box change lister to detect an change by user
        this.smsAddCarCheckBox.setOnCheckedChangeListener((view, isChecked) -> smsAddCarChangedFlag = true);

        this.smsThanksAddServiceCheckBox.setOnCheckedChangeListener((view, isChecked) -> smsThanksAddServiceChangeFlag = true);

        // These listeners also fire on programmatic setChecked calls, so the flags are reset after
        // loaded values are applied.
        this.smsReminderCheckBox.setOnCheckedChangeListener((view, isChecked) -> smsReminderCheckChangedFlag = true);

        // The loading dialog stays up until the account loads or any request fails; both paths
        // call dismissDialog.
        showLoadingDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Serves two roles: it receives the shop list and it listens for spinner selection, which
     * starts the account request for the selected shop.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(final ServiceShopJDtoList serviceShops) {
            serviceShopProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, serviceShops.toString());
            }

            // A shop is kept when one of its types matches AUTO_SERVICE. A shop that lists that
            // type twice is added twice. If none match, the spinner stays empty and no account
            // request follows.
            ServiceShopJDtoList holder = new ServiceShopJDtoList();
            List<ServiceShopTypeJDto> shopTypes;
            for (ServiceShopJDto shop : serviceShops) {
                shopTypes = shop.getShopTypes();
                if (shopTypes != null) {
                    for (ServiceShopTypeJDto item : shopTypes) {
                        // Each shop type must have a non-null English name, because
                        // equalsIgnoreCase is called on it.
                        if (item.getNameEn().equalsIgnoreCase(ShopType.AUTO_SERVICE.value)) {
                            holder.add(shop);
                        }
                    }
                }
            }

            // Titles are added in the same order as holder, so a spinner position is also an index
            // into holder.
            List<String> col = new ArrayList<>();
            for (ServiceShopJDto dto : holder) {
                col.add(dto.getTitle());
            }

            SimpleAdapter<String> adapter = new SimpleAdapter<>(getApplicationContext(), R.layout.filter_spinner_item, col);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(holder);
            // The selection listener is attached before the adapter so that the initial selection
            // is delivered.
            serviceShopSpinner.setOnItemSelectedListener(this);
            serviceShopSpinner.setAdapter(adapter);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The shop is looked up by position in the adapter's holder. For example, position 0
            // is the single in-memory shop.
            SimpleAdapter adapter = (SimpleAdapter) serviceShopSpinner.getAdapter();
            currentShop = ((ServiceShopJDtoList) adapter.getHolder()).get(position);
            performRequestForSmsAccount(currentShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Dismisses the loading dialog and then picks the message by connectivity: an internet error
     * when offline, a server error otherwise.
     */
    void triggerServerResponseError() {
        dismissDialog();
        if (!isInternetConnected()) {
            getSnackbar(serviceShopSpinner, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(serviceShopSpinner, R.string.msg_error_server_connection, -1).show();
        }
    }

    void performRequestForSmsAccount(long shopId) {
        // cache for one day unless caching is off
        long cacheTime = isCacheOff() ? -1L : 86400000L;

        // The cache key comes from the shop id, and clearCache rebuilds the same key to drop this
        // entry after a save.
        SmsAccountRequest request = new SmsAccountRequest(shopId);
        spiceManager.execute(request, request.createCacheKey(), cacheTime, new ListenerSmsAccountRequest());
    }

    void clearCache() {
        // Requires currentShop to be set. Rebuilding the request for the same id gives the key
        // under which performRequestForSmsAccount cached the account.
        SmsAccountRequest request = new SmsAccountRequest(currentShop.getId());
        String cacheKey = request.createCacheKey();
        spiceManager.removeDataFromCache(SmsAccountJDto.class, cacheKey);
    }

    void performSmsAccountUpdateRequest(long shopId, SmsAccountJDto dto) {
        UpdateSmsAccountRequest request = new UpdateSmsAccountRequest(shopId, dto);
        // The update is run without a cache key. The response goes to a fresh SubmitClickListener,
        // whose onRequestSuccess resets the flags and clears the cached account.
        spiceManager.execute(request, new SubmitClickListener());
    }

    void performSmsTypeRequest(SmsTypeGroup group) {
        // Only the two known groups have a progress bar, and ListenerSmsTypeRequest hides the bar
        // of its own group when it gets an answer.
        if (group == SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE) {
            this.smsTypeAProgressBar.setVisibility(View.VISIBLE);
        } else if (group == SmsTypeGroup.GROUP_TTTT_THANKS) {
            this.smsTypeTProgressBar.setVisibility(View.VISIBLE);
        }

        // cache for one day unless caching is off
        long cacheTime = isCacheOff() ? -1L : 86400000L;

        SmsTypeRequest request = new SmsTypeRequest(true, group);
        // A new listener per call carries the group, so the two group responses are told apart by
        // their listener and not by their data.
        spiceManager.execute(request, request.createCacheKey(), cacheTime, new ListenerSmsTypeRequest(group));
    }

    private class ListenerSmsAccountRequest implements RequestListener<SmsAccountJDto> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(SmsAccountJDto smsAccount) {
            if (isLogEnable()) {
                Log.i(TAG, "onRequestSuccess: " + smsAccount);
            }

            currentSmsAccount = smsAccount;

            // A null Boolean from the server shows as unchecked, the same as false.
            smsAddCarCheckBox.setChecked(currentSmsAccount.getSmsAddCarEnable() != null && currentSmsAccount.getSmsAddCarEnable());
            smsThanksAddServiceCheckBox.setChecked(currentSmsAccount.getSmsThanksAddServiceEnable() != null && currentSmsAccount.getSmsThanksAddServiceEnable());
            smsReminderCheckBox.setChecked(currentSmsAccount.getSmsReminderServiceEnable() != null && currentSmsAccount.getSmsReminderServiceEnable());
            // setChecked above fires the change listeners, so the loaded values are not user changes.
            smsAddCarChangedFlag = false;
            smsThanksAddServiceChangeFlag = false;
            smsReminderCheckChangedFlag = false;

            // The main loading dialog closes here, and the per-group progress bars cover the two
            // type requests that follow.
            dismissDialog();

            // perform request
            performSmsTypeRequest(SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE);
            // Both group requests run independently. Each one fills only its own dialog and
            // progress bar, so they can finish in either order.
            performSmsTypeRequest(SmsTypeGroup.GROUP_TTTT_THANKS);
        }
    }

    /**
     * One instance is created per group. It handles that group's type list response and also the
     * item clicks from that group's dialog.
     */
    private class ListenerSmsTypeRequest implements RequestListener<SmsTypeJDtoList>, OnItemClicked<String> {
        private final SmsTypeGroup typeGroup;
        /**
         * Set only after the list has loaded. Clicks delivered before that are ignored by
         * onItemClicked.
         */
        private ChoiceDialog smsTypeDialog = null;

        public ListenerSmsTypeRequest(SmsTypeGroup typeGroup) {
            this.typeGroup = typeGroup;
        }

        /**
         * Hides the bar of this listener's group only, on success and on failure alike.
         */
        private void progressBarState() {
            if (this.typeGroup == SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE) {
                smsTypeAProgressBar.setVisibility(View.GONE);
            } else if (this.typeGroup == SmsTypeGroup.GROUP_TTTT_THANKS) {
                smsTypeTProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
            progressBarState();
        }

        @Override
        public void onRequestSuccess(final SmsTypeJDtoList smsTypes) {
            progressBarState();

            if (isLogEnable()) Log.i(TAG, "onRequestSuccess: " + smsTypes);

            List<String> col = new ArrayList<>();

            String val = getString(R.string.not_select);
            // Index 0 is the "not selected" entry, so dialog position p maps to smsTypes index p -
            // 1. For example, with types [X, Y], col is [not selected, X, Y] and position 2 is Y.
            col.add(0, val);

            for (SmsTypeJDto t : smsTypes) {
                col.add(t.getTitle());
            }

            int i;

            if (this.typeGroup == SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE) {
                // init the view
                smsTypeADialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.sms_type)).setList(col).setHolder(smsTypes).setOnItemClicked(this).setCheckItem(0, true);

                // select exist value
                if (currentSmsAccount != null && currentSmsAccount.getDefaultSubmitNewCarSmsType() != null) {
                    // The account's saved type is matched by id value, not by object identity. A
                    // match at index i checks position i + 1; for example, index 2 checks position
                    // 3. Without a match, position 0 stays checked.
                    SmsTypeJDto t = currentSmsAccount.getDefaultSubmitNewCarSmsType();
                    for (i = 0; i < smsTypes.size(); i++) {
                        if (t.getId().longValue() == smsTypes.get(i).getId().longValue()) {
                            smsTypeADialog.setCheckItem(i + 1, true);
                            break;
                        }
                    }
                }

                // Kept so onItemClicked can reach this dialog's holder and its init flag.
                this.smsTypeDialog = smsTypeADialog;
            } else if (this.typeGroup == SmsTypeGroup.GROUP_TTTT_THANKS) {
                // init the view
                smsTypeTDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.sms_type)).setList(col).setHolder(smsTypes).setOnItemClicked(this).setCheckItem(0, true);

                // select exist value
                if (currentSmsAccount != null && currentSmsAccount.getDefaultThanksSmsType() != null) {
                    // Same id match as group A, but against the account's default thanks type.
                    SmsTypeJDto t = currentSmsAccount.getDefaultThanksSmsType();
                    for (i = 0; i < smsTypes.size(); i++) {
                        if (t.getId().longValue() == smsTypes.get(i).getId().longValue()) {
                            smsTypeTDialog.setCheckItem(i + 1, true);
                            break;
                        }
                    }
                }

                // Kept so onItemClicked can reach this dialog's holder and its init flag.
                this.smsTypeDialog = smsTypeTDialog;
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable()) Log.i(TAG, "select sms type in position:" + value);

            if (this.smsTypeDialog == null) {
                if (isLogEnable()) Log.e(TAG, "smsTypeDialog is null!");
                return;
            }

            // is user select
            if (!this.smsTypeDialog.isInitFlag()) {
                // A click counts as a user change only when the dialog reports no init flag. A
                // click raised while the dialog is being set up leaves the group flag untouched.
                if (this.typeGroup == SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE) {
                    smsTypeAChangedFlag = true;
                } else if (this.typeGroup == SmsTypeGroup.GROUP_TTTT_THANKS) {
                    smsTypeTChangedFlag = true;
                }
            }

            // The flag is cleared after the first click, so every later click in this dialog
            // counts as a user change.
            this.smsTypeDialog.clearInitFlag();

            // position 0 mean user not selected
            if (position <= 0) {
                // Position 0, or any lower value, means no type: the stored default is dropped and
                // the statement text is emptied.
                if (this.typeGroup == SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE) {
                    defaultGroupA_ = null;
                    smsTypeAStatementTextView.setText("");
                } else if (this.typeGroup == SmsTypeGroup.GROUP_TTTT_THANKS) {
                    defaultGroupT_ = null;
                    smsTypeTStatementTextView.setText("");
                }
                return;
            }

            SmsTypeJDtoList items = (SmsTypeJDtoList) this.smsTypeDialog.getHolder();
            // Subtracts one to skip the placeholder entry. For example, position 1 is the first
            // item of the type list.
            final SmsTypeJDto t = items.get(position - 1);

            if (this.typeGroup == SmsTypeGroup.GROUP_SNVA_SUBMIT_VEHICLE) {
                smsTypeAStatementTextView.setText(t.getStatement());

                // set default
                defaultGroupA_ = new SmsTypeJDto();
                // The stored default carries only the id, which is all the update sends for the
                // chosen type.
                defaultGroupA_.setId(t.getId());
            } else if (this.typeGroup == SmsTypeGroup.GROUP_TTTT_THANKS) {
                smsTypeTStatementTextView.setText(t.getStatement());

                // set default
                defaultGroupT_ = new SmsTypeJDto();
                defaultGroupT_.setId(t.getId());
            }
        }
    }

    /**
     * Used both as the edit button's click handler and as the callback for the update request it
     * starts.
     */
    private class SubmitClickListener implements View.OnClickListener, RequestListener<SmsAccountJDto> {

        @Override
        public void onClick(View v) {
            // No account has loaded yet, for example because the spinner is empty or the request
            // failed, so there is nothing to update.
            if (currentSmsAccount == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_agency, Toast.LENGTH_LONG).show();
                return;
            }

            // If no flag is set, nothing has changed, so success is shown without contacting the
            // server.
            if (!smsAddCarChangedFlag && !smsThanksAddServiceChangeFlag && !smsReminderCheckChangedFlag && !smsTypeAChangedFlag && !smsTypeTChangedFlag) {
                Toast.makeText(getBaseContext(), R.string.msg_user_success_operation, Toast.LENGTH_LONG).show();
                return;
            }

            // A null value means "leave unchanged". Only the options whose flag is set get the
            // check box state.
            Boolean smsAddCarEnable = null, smsReminderServiceEnable = null, smsThanksAddServiceEnable = null;

            if (smsAddCarChangedFlag) {
                smsAddCarEnable = smsAddCarCheckBox.isChecked();
            }

            if (smsReminderCheckChangedFlag) {
                smsReminderServiceEnable = smsReminderCheckBox.isChecked();
            }

            if (smsThanksAddServiceChangeFlag) {
                smsThanksAddServiceEnable = smsThanksAddServiceCheckBox.isChecked();
            }

            // The update object starts empty and carries the account id plus only the changed
            // values.
            SmsAccountJDto dto = new SmsAccountJDto();
            dto.setId(currentSmsAccount.getId());
            dto.setSmsAddCarEnable(smsAddCarEnable);
            dto.setSmsReminderServiceEnable(smsReminderServiceEnable);
            dto.setSmsThanksAddServiceEnable(smsThanksAddServiceEnable);

            // set default sms type
            if (smsTypeAChangedFlag) {
                // A cleared choice is sent as a type object with a null id, unlike an untouched
                // group, whose field stays null. For example, A changed to "not selected" sends a
                // type with id null, while an unchanged T sends no type at all.
                if (defaultGroupA_ == null) {
                    SmsTypeJDto t = new SmsTypeJDto();
                    t.setId(null);
                    dto.setDefaultSubmitNewCarSmsType(t);
                } else {
                    dto.setDefaultSubmitNewCarSmsType(defaultGroupA_);
                }
            }

            if (smsTypeTChangedFlag) {
                // Same rule as group A for the thanks type: an empty-id type clears the choice,
                // and the saved default sets it.
                if (defaultGroupT_ == null) {
                    SmsTypeJDto t = new SmsTypeJDto();
                    t.setId(null);
                    dto.setDefaultThanksSmsType(t);
                } else {
                    dto.setDefaultThanksSmsType(defaultGroupT_);
                }
            }

            showLoadingDialog();
            // Uses the shop the account was loaded for. The response arrives in a new
            // SubmitClickListener.
            performSmsAccountUpdateRequest(currentShop.getId(), dto);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(SmsAccountJDto smsAccount) {
            if (isLogEnable()) {
                Log.i(TAG, "onRequestSuccess: " + smsAccount.toString());
            }

            // All flags are reset, so pressing again without further edits sends no request.
            smsAddCarChangedFlag = false;
            smsThanksAddServiceChangeFlag = false;
            smsReminderCheckChangedFlag = false;
            smsTypeAChangedFlag = false;
            smsTypeTChangedFlag = false;

            // The server's response becomes the current account. Clearing the cached copy next
            // makes the next load for this shop fetch fresh data rather than a copy up to a day
            // old.
            currentSmsAccount = smsAccount;

            // clear cache
            clearCache();

            // update local data
            BundleHelper.updateSmsAccount(smsAccount, currentShop.getId());

            // The loading dialog shown in onClick closes only here or through
            // triggerServerResponseError on failure.
            dismissDialog();
            getSuccessSnackbar(serviceShopSpinner, R.string.msg_user_success_operation, 0).show();
        }
    }
}
