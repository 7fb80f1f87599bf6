/*
 * Lets a user in boss mode edit the current oil-change service shop's title, short title and
 * address, and choose how oil qualities and the engine and gear oil supplier lists are shown, with
 * these display choices stored through Settings. onCreate finds the views and passes the current
 * shop through ListenerServiceShopRequest into the spinner. Selecting a spinner entry sets
 * currentShop and fills the title, short title and address views. The edit dialogs update those
 * views, set a changed flag and, for the address, fill addressJDto. SubmitClickListener sends only
 * the changed fields and then refetches the shop list into global memory. States load in the
 * background and gate the address button, and the supplier lists load into two SelectiveListMode
 * objects.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.holder.CitiesJDtoList;
import ir.solnevo.app.rentalcar.data.holder.StateJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.dialogs.DialogActivityResultListener;
import ir.solnevo.app.rentalcar.preferences.GlobalMemoryAndFileSettings;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.client.CitiesRequest;
import ir.solnevo.app.rentalcar.rest.client.StatesRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyServiceShopRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilSupplierRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateServiceShopRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.SupplierHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AgencyServiceShopAdminActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-admin";

    /**
     * Request code for the map picker; onActivityResult uses it to route the picker's result to
     * the open address dialog instead of the base class.
     */
    private static final int RQ_PIC_ADDRESS = 100;

    /**
     * Shop chosen in the spinner; null until the first selection, and both the address button and
     * the submit handler do nothing while it is null.
     */
    private ServiceShopJDto currentShop = null;
    private Spinner serviceShopSpinner;
    private ProgressBar serviceShopProgressBar;

    private LinearLayout titleLayout, smallTitleLayout;
    private TextView agencyTitleTextView, agencySmallTitleTextView;
    private Button addressBtn, editBtn;
    private TextView cityNameTextView, addressTextView, locationTextView;

    /**
     * Each flag is set only when an edit dialog accepts a value, and all are cleared on spinner
     * selection or after a successful update; submit sends a field only when its flag is set and
     * sends no request when all three are clear.
     */
    private boolean titleChangedFlag, smallTitleChangedFlag, addressChangedFlag;

    /**
     * Null until the states request succeeds; the address button stays disabled until then,
     * because the address dialog iterates this list while it is being built.
     */
    private StateJDtoList stateJDtoList = null;

    /**
     * Holds the address dialog listener only while the map picker activity is open, so the
     * picker's result can be passed back to it.
     */
    private DialogActivityResultListener addressDialog = null;
    /**
     * Address accepted in the address dialog and waiting to be submitted; it is only read when
     * addressChangedFlag is set.
     */
    private AddressJDto addressJDto = null;

    private ChoiceDialog showOilQualityDialog;

    private SelectiveListMode engineOilSelectiveList;
    private SelectiveListMode gearOilSelectiveList;

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Binds one all/selective mode row and one supplier multi-select row to two Settings keys: one
     * stores the chosen mode index, the other the set of chosen supplier ids. Supplier data
     * arrives later through dataSetReady, and until then the selective text and the multi-select
     * dialog do nothing.
     */
    private class SelectiveListMode {

        private final String settingEnableKey;
        private final String settingListKey;

        private Context context;

        private final ChoiceDialog modeSelectDialog;
        private final LinearLayout rootSelective;
        private final TextView itemSelective;
        private OilSupplierJDtoList suppliers = null;

        public SelectiveListMode(final ChoiceDialog modeSelectDialog,
                                 final LinearLayout rootSelective, final TextView itemSelective,
                                 final String settingEnableKey, final String settingListKey) {

            this.modeSelectDialog = modeSelectDialog;
            this.rootSelective = rootSelective;
            this.itemSelective = itemSelective;
            this.settingEnableKey = settingEnableKey;
            this.settingListKey = settingListKey;

            this.context = AgencyServiceShopAdminActivity.this;

            // all / selective mode
            final String[] modeNames = new String[]{getString(R.string.all), getString(R.string.selective)};
            // Index 0 of the list is all and index 1 is selective; the clicked index itself is
            // stored under the enable key, and the saved index, defaulting to 0, is read back to
            // preselect the dialog.
            modeSelectDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.engine_oil_list_show))
                    .setList(Arrays.asList(modeNames))
                    .setOnItemClicked((item, allSelected) -> {
                        Settings.put(getBaseContext(), settingEnableKey, allSelected);
                        // All hides the supplier row; selective shows it, makes a click on it open
                        // the multi-select dialog and rebuilds the listed names from the saved
                        // ids.
                        if (allSelected == 0) {
                            rootSelective.setVisibility(View.GONE);
                        } else {
                            rootSelective.setVisibility(View.VISIBLE);
                            rootSelective.setOnClickListener(view -> showMultiSelectDialog());
                            loadSelectiveListItemInTextView();
                        }
                    })
                    .setCheckItem((int) Settings.getLong(context, settingEnableKey, 0L));
        }

        /**
         * Stores the same list object that is then handed to SupplierHelper.removeOtherSupplier,
         * so whatever that call changes is what later lookups see; the text is then rebuilt from
         * the saved ids.
         */
        public void dataSetReady(final OilSupplierJDtoList suppliers) {
            this.suppliers = suppliers;
            SupplierHelper.removeOtherSupplier(suppliers);
            this.loadSelectiveListItemInTextView();
        }

        /**
         * Maps the saved id set back to supplier objects. Ids with no matching supplier are
         * dropped, and the result follows the set's iteration order rather than the server's list
         * order. Returns an empty list while the suppliers have not arrived.
         */
        private List<OilSupplierJDto> loadSavedSelectiveList() {
            if (this.suppliers == null) {
                return new ArrayList<>();
            }
            final List<OilSupplierJDto> selectedSuppliers = new ArrayList<>();
            final Set<Long> saveSuppliers = Settings.getLongSet(context, settingListKey, new HashSet<>());
            for (Long id : saveSuppliers) {
                // The lookup relies on OilSupplierJDto equality matching a probe built from the id
                // alone.
                int idx = suppliers.indexOf(new OilSupplierJDto(id));
                if (idx == -1) continue;
                selectedSuppliers.add(suppliers.get(idx));
            }
            return selectedSuppliers;
        }

        /**
         * Shows the saved selection as names, each followed by a comma and a space. For example,
         * suppliers named A and B give "A, B, ", and an empty selection gives an empty string.
         */
        private void loadSelectiveListItemInTextView() {
            if (this.suppliers == null) {
                return;
            }
            final List<OilSupplierJDto> selectedSuppliers = loadSavedSelectiveList();
            if (selectedSuppliers == null) {
                return;
            }
            String text = "";
            for (OilSupplierJDto supplier : selectedSuppliers) {
                text += supplier.getNameFa() + ", ";
            }
            itemSelective.setText(text);
        }

        /**
         * Opens the multi-select dialog over every supplier, with the saved ones ticked. Ids go to
         * the dialog as int values because its model takes int ids.
         */
        private void showMultiSelectDialog() {
            if (this.suppliers == null) {
                return;
            }

            final List<OilSupplierJDto> savedSuppliers = loadSavedSelectiveList();
            final ArrayList<Integer> preSelectIDsList = new ArrayList<>();

            final ArrayList<MultiSelectModel> multiSelectModelArrayList = new ArrayList<>();
            for (OilSupplierJDto supplier : this.suppliers) {
                multiSelectModelArrayList.add(new MultiSelectModel(supplier.getId().intValue(), SupplierHelper.formatName(supplier)));
            }

            // sync with saved selected suppliers
            for (OilSupplierJDto supplier : savedSuppliers) {
                if (this.suppliers.contains(supplier)) {
                    preSelectIDsList.add(supplier.getId().intValue());
                }
            }

            new MultiSelectDialog()
                    .title(getString(R.string.engine_oil_name)) //setting title
                    .titleSize(getResources().getInteger(R.integer.title_text_size_big_int))
                    .positiveText(getString(R.string.save))
                    .negativeText(getString(R.string.clear))
                    .preSelectIDsList(preSelectIDsList) //List of ids that you need to be selected
                    .setMinSelectionLimit(0)
                    .multiSelectList(multiSelectModelArrayList) // the multi select model list with ids and name
                    .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                        @Override
                        public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                            if (isLogEnable()) {
                                Log.i(TAG, "Multi Select Dialog: onSelect: " + selectedNames.toString());
                            }
                            // The chosen ids replace the stored set as a whole, then the text is
                            // rebuilt from that set.
                            Settings.putSet(context, settingListKey, new HashSet<>(selectedIds));
                            loadSelectiveListItemInTextView();
                        }

                        @Override
                        public void onCancel() {
                            if (isLogEnable()) {
                                Log.i(TAG, "Multi Select Dialog: onCancel");
                            }
                            // Cancelling removes the stored list key, so the selection is emptied
                            // rather than kept; this matches the negative button's clear label.
                            Settings.remove(context, settingListKey);
                            loadSelectiveListItemInTextView();
                        }
                    }).show(getSupportFragmentManager(), "multiSelectDialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_settings);

        setTitle(R.string.menu_settings);

        serviceShopSpinner = findViewById(R.id.service_shop_title);
        serviceShopProgressBar = findViewById(R.id.serviceShopProgressBar);

        titleLayout = findViewById(R.id.titleLayout);
        smallTitleLayout = findViewById(R.id.smallTitleLayout);
        agencyTitleTextView = findViewById(R.id.agencyTitleTextView);
        agencySmallTitleTextView = findViewById(R.id.agencySmallTitleTextView);

        addressBtn = findViewById(R.id.editAddress);
        cityNameTextView = findViewById(R.id.cityName);
        addressTextView = findViewById(R.id.address);
        locationTextView = findViewById(R.id.locationTextView);

        final LinearLayout qualityLayout = findViewById(R.id.root_oil_api_quality);
        final TextView showQuality = findViewById(R.id.oil_api_quality_TextView);

        editBtn = findViewById(R.id.editBtn);

        // The current shop comes from the base class, and without one the screen closes. The shop
        // is wrapped in a one-item list and passed through the same success handler a server
        // response would use, so the spinner is filled and its selection binds the views. All
        // views must be found before this call, because the handler hides the progress bar and
        // fills the spinner.
        final ServiceShopJDto serviceShopJDto = getCurrentServiceShop();
        if (serviceShopJDto == null) {
            Log.e(TAG, "Shop type not found.");
            finish();
            return;
        }
        final ServiceShopJDtoList currentShopList = new ServiceShopJDtoList();
        currentShopList.add(serviceShopJDto);
        new ListenerServiceShopRequest().onRequestSuccess(currentShopList);

        // init handlers

        if (isBossMode()) {
            // In boss mode the title rows open edit dialogs; otherwise a click only reports a
            // permission denial. The short title row and the address button below follow the same
            // rule.
            titleLayout.setOnClickListener(new EditAgencyTitleOnClickListener(this, false));
        } else {
            titleLayout.setOnClickListener(v -> triggerWorkerPermissionDeny());
        }

        if (isBossMode()) {
            smallTitleLayout.setOnClickListener(new EditAgencyTitleOnClickListener(this, true));
        } else {
            smallTitleLayout.setOnClickListener(v -> triggerWorkerPermissionDeny());
        }

        if (isBossMode()) {
            // The address dialog starts from the shop's stored address, not from a pending address
            // edit that has not been submitted.
            addressBtn.setOnClickListener(v -> {
                if (currentShop == null) {
                    return;
                }
                View view = LayoutInflater.from(this).inflate(R.layout.add_address_dialog, null);
                final DialogInterface.OnShowListener listener = new ListenerAddAddressDialog(currentShop.getAddress(), view);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Both buttons get null listeners here; the show listener attaches the real
                // positive handler so that the dialog stays open when validation fails.
                builder.setCustomTitle(DialogHelper.getCustomTitle(LayoutInflater.from(this), R.string.add_address))
                        .setPositiveButton(R.string.add, null)
                        .setNegativeButton(R.string.cancel, null)
                        .setOnCancelListener(null)
                        .setView(view);
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(listener);
                dialog.show();
            });
        } else {
            addressBtn.setOnClickListener(v -> triggerWorkerPermissionDeny());
        }

        // States load in the background, and the address button stays disabled until they arrive.
        performRequestForStates();

        editBtn.setOnClickListener(new SubmitClickListener());

        final String[] oilQualityModeNames = getResources().getStringArray(R.array.oil_quality_show);
        // The oil quality display mode is stored as the clicked index under the oil_quality_show
        // key and read back, defaulting to 0, to preselect the dialog.
        showOilQualityDialog = new ChoiceDialog(this, qualityLayout, showQuality);
        showOilQualityDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.oil_api_quality_show))
                .setList(Arrays.asList(oilQualityModeNames))
                .setOnItemClicked((item, allSelected) -> {
                    Settings.put(getBaseContext(), "oil_quality_show", allSelected);
                })
                .setCheckItem((int) Settings.getLong(this, "oil_quality_show", 0L));

        // init engine oil select

        LinearLayout engineOilRootChoiceLayout = findViewById(R.id.root_engine_oil);
        TextView engineOilText = findViewById(R.id.engine_oil_TextView);
        LinearLayout engineOilAllOrSelective = findViewById(R.id.root_engine_oil_list_selective);
        TextView engineOilAllOrSelectiveText = findViewById(R.id.engine_oil_selective_TextView);
        final ChoiceDialog engineOilModeDialog = new ChoiceDialog(this, engineOilRootChoiceLayout, engineOilText);
        // Engine and gear oil use separate Settings keys for their mode and their id list, so
        // their selections are independent.
        engineOilSelectiveList = new SelectiveListMode(engineOilModeDialog, engineOilAllOrSelective, engineOilAllOrSelectiveText, "engine_oil_list_show", "engine_oil_selective_list");

        LinearLayout gearOilRootChoiceLayout = findViewById(R.id.root_gear_oil);
        TextView gearOilText = findViewById(R.id.gear_oil_TextView);
        LinearLayout gearOilAllOrSelective = findViewById(R.id.root_gear_oil_list_selective);
        TextView gearOilAllOrSelectiveText = findViewById(R.id.gear_oil_selective_TextView);
        final ChoiceDialog gearOilModeDialog = new ChoiceDialog(this, gearOilRootChoiceLayout, gearOilText);
        gearOilSelectiveList = new SelectiveListMode(gearOilModeDialog, gearOilAllOrSelective, gearOilAllOrSelectiveText, "gear_oil_list_show", "gear_oil_selective_list");

        // The supplier requests go out only after both SelectiveListMode objects exist, because
        // their callbacks hand the results to them.
        performEngineOilSupplierRequest();
        performGearOilSupplierRequest();
    }

    /**
     * Handles the shop list refetched after an update. It stores the list in global memory and in
     * the file, closes the loading dialog opened on submit and confirms success. A failure goes
     * through the shared error report, which also closes that dialog.
     */
    private class ServiceShopRequestResult implements RequestListener<ServiceShopJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            if (isLogEnable()) {
                Log.d(TAG, "service shop response: " + serviceShopJDtoList.toString());
            }
            GlobalMemoryAndFileSettings.updateServiceShopListMemoryAndSave(serviceShopJDtoList);
            dismissDialog();
            getSuccessSnackbar(serviceShopSpinner, R.string.msg_user_success_operation, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the pending edits. With nothing changed it reports success without any request;
     * otherwise each unchanged field is sent as null.
     */
    private class SubmitClickListener implements View.OnClickListener, RequestListener<ServiceShopJDto> {

        @Override
        public void onClick(View v) {
            if (!titleChangedFlag && !smallTitleChangedFlag && !addressChangedFlag) {
                getSuccessSnackbar(serviceShopSpinner, R.string.msg_user_success_operation, Snackbar.LENGTH_LONG).show();
                return;
            }
            final String updateTitle = titleChangedFlag ? agencyTitleTextView.getText().toString() : null;
            final String updateSmallTitle = smallTitleChangedFlag ? agencySmallTitleTextView.getText().toString() : null;
            final AddressJDto updateAddress = addressChangedFlag ? addressJDto : null;

            // With no shop selected, nothing is sent and no loading dialog appears.
            if (currentShop == null) {
                return;
            }
            // The loading dialog stays up until the follow-up shop refresh finishes, or until any
            // step reports an error.
            showLoadingDialog();
            performServiceShopUpdateRequest(currentShop.getId(), updateTitle, updateSmallTitle, updateAddress, this);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDto serviceShopJDto) {
            if (isLogEnable()) {
                Log.d(TAG, "response: " + serviceShopJDto.toString());
            }

            // A mismatched id is only logged; the flags are still cleared and the refresh still
            // runs.
            if (currentShop.getId().longValue() != serviceShopJDto.getId().longValue()) {
                Log.e(TAG, "service shop id is not equals");
            }
            // The flags are cleared before the refresh, so a second submit sends nothing until new
            // edits are made.
            titleChangedFlag = false;
            smallTitleChangedFlag = false;
            addressChangedFlag = false;

            // update shop data in global memory
            performRequestForServiceShops();
        }
    }

    /**
     * A single instance serves either the full title or the short title, chosen by smallTitle. It
     * builds the edit dialog on click and, when the dialog shows, replaces the positive button's
     * handler so that invalid input keeps the dialog open.
     */
    private class EditAgencyTitleOnClickListener implements View.OnClickListener, DialogInterface.OnShowListener {

        private final Context context;
        private final boolean smallTitle;

        /**
         * Reassigned for every dialog that is opened, and read by the positive handler of the
         * dialog that was just shown.
         */
        private EditText editText;

        public EditAgencyTitleOnClickListener(final Context context, final boolean smallTitle) {
            this.context = context;
            this.smallTitle = smallTitle;
        }

        @Override
        public void onClick(View v) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String descMsg = getString(R.string.msg_user_enter_title_with_min_10);
            if (smallTitle) {
                descMsg = getString(R.string.msg_user_enter_title_with_max_10) + " " + getString(R.string.msg_user_small_title_usage_info);
            }
            editText = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text,
                    getString(smallTitle ? R.string.small_title : R.string.agency_title),
                    descMsg).findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_title);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);

            // Typing is capped at 10 characters for the short title and at 30 for the full title;
            // the positive handler checks the trimmed length again.
            final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(smallTitle ? 10 : 30);
            editText.setFilters(new InputFilter[]{lengthFilter});

            final TextView textView = smallTitle ? agencySmallTitleTextView : agencyTitleTextView;
            final CharSequence currentTitle = textView.getText();
            editText.setText(currentTitle);
            // The current text is preselected, so typing replaces it.
            editText.setSelection(0, currentTitle.length());

            // Null listeners are set here because the default handling would dismiss the dialog
            // even on invalid input; onShow sets the real handlers.
            builder.setPositiveButton(R.string.edit, null);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();
        }

        @Override
        public void onShow(final DialogInterface dialog) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            final Button posBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            posBtn.setOnClickListener(view -> {
                final String text = editText.getText().toString();
                final String trimmedText = text.trim();
                // Short titles need 1 to 10 characters after trimming. Full titles need at least
                // 10, which together with the 30-character cap means 10 to 30. For example, "  ab
                // " passes as a short title and is stored with its spaces, since the untrimmed
                // text is saved; "my shop" fails as a full title with 7 characters.
                if (smallTitle) {
                    if (trimmedText.isEmpty() || trimmedText.length() > 10) {
                        Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                        return;
                    }
                    agencySmallTitleTextView.setText(text);
                    smallTitleChangedFlag = true;
                } else {
                    if (trimmedText.isEmpty() || trimmedText.length() < 10) {
                        Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                        return;
                    }
                    agencyTitleTextView.setText(text);
                    titleChangedFlag = true;
                }
                dialog.dismiss();
            });
            final Button negBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negBtn.setOnClickListener(view -> dialog.dismiss());
        }
    }

    /**
     * Fills the spinner with only the shops that list an oil-change type. As the spinner's
     * selection listener, it also binds the chosen shop to the views. onCreate calls its success
     * method directly with the current shop.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            serviceShopProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) Log.i(TAG, serviceShopJDtoList.toString());

            // filter oil-change shops
            final ServiceShopJDtoList oilShopJDtoList = new ServiceShopJDtoList();
            // A shop is kept when one of its types has an English name equal, ignoring case, to
            // the OIL_CHANGE value; shops with no type list are skipped.
            for (ServiceShopJDto obj : serviceShopJDtoList) {
                List<ServiceShopTypeJDto> shopTypeJDtoList = obj.getShopTypes();
                if (shopTypeJDtoList == null) {
                    continue;
                }
                for (ServiceShopTypeJDto serviceShopTypeJDto : shopTypeJDtoList) {
                    if (serviceShopTypeJDto.getNameEn().equalsIgnoreCase(ShopType.OIL_CHANGE.value)) {
                        oilShopJDtoList.add(obj);
                    }
                }
            }

            final List<CharSequence> titleList = new ArrayList<>();
            for (ServiceShopJDto obj : oilShopJDtoList) {
                titleList.add(obj.getTitle());
            }

            final SimpleAdapter<CharSequence> serviceShopAdapter = new SimpleAdapter<CharSequence>(getApplicationContext(), R.layout.filter_spinner_item, titleList);
            serviceShopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter's holder keeps the filtered shops in the same order as the titles, so a
            // single spinner position indexes both.
            serviceShopAdapter.setHolder(oilShopJDtoList);

            serviceShopSpinner.setOnItemSelectedListener(this);
            serviceShopSpinner.setAdapter(serviceShopAdapter);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            final SimpleAdapter<CharSequence> serviceShopAdapter = (SimpleAdapter<CharSequence>) serviceShopSpinner.getAdapter();
            final ServiceShopJDtoList oilShopJDtoList = serviceShopAdapter.getHolder();

            // Picking a shop discards any unsent edits: the views are overwritten from the shop
            // and all three flags are cleared.
            currentShop = oilShopJDtoList.get(pos);
            // bind all views information
            agencyTitleTextView.setText(currentShop.getTitle());
            agencySmallTitleTextView.setText(currentShop.getSmallTitle());
            updateAddressView(currentShop.getAddress());

            // reset changed status
            titleChangedFlag = smallTitleChangedFlag = addressChangedFlag = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    }

    /**
     * Drives the address dialog: state and city spinners loaded in two steps, a map picker for the
     * location, and validation on the positive button. Each spinner has a not-selected entry at
     * position 0, so position p maps to item p - 1 of its holder list.
     */
    private class ListenerAddAddressDialog implements DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogActivityResultListener {

        private View rootView;
        private AddressJDto address;
        private Spinner stateSpinner;
        private Spinner citySpinner;
        private EditText editText;
        private Button btnMapLocation;
        private TextView textMapLocation;
        private StateJDto selectedState;
        private CityJDto selectedCity;
        private LocationJDto selectLocation;

        public ListenerAddAddressDialog(AddressJDto address, View rootView) {
            this.address = address;
            this.rootView = rootView;

            stateSpinner = rootView.findViewById(R.id.stateSpinner);
            citySpinner = rootView.findViewById(R.id.citySpinner);
            editText = rootView.findViewById(R.id.address);
            btnMapLocation = rootView.findViewById(R.id.btnMapLocation);
            textMapLocation = rootView.findViewById(R.id.textMapLocation);

            // Position 0 is the not-selected entry, and the states follow in list order.
            List<CharSequence> stateNameArrayList = new ArrayList<>();
            stateNameArrayList.add(getString(R.string.not_select));
            for (StateJDto obj : stateJDtoList) {
                stateNameArrayList.add(obj.getState());
            }


            SimpleAdapter<CharSequence> stateAdapter = new SimpleAdapter<CharSequence>(getApplicationContext(), R.layout.filter_spinner_item, stateNameArrayList);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stateAdapter.setHolder(stateJDtoList);
            stateSpinner.setAdapter(stateAdapter);

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                    // Choosing the placeholder clears the state; choosing a real state requests
                    // its cities, which replaces the city spinner's adapter.
                    if (pos == 0) {
                        selectedState = null;
                        return;
                    }
                    SimpleAdapter<CharSequence> stateAdapter =
                            (SimpleAdapter<CharSequence>) stateSpinner.getAdapter();
                    StateJDtoList stateJDtoList = stateAdapter.getHolder();

                    selectedState = stateJDtoList.get(pos - 1);

                    clientPerformRequestForStateCities(selectedState.getId().intValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // With an existing address, the state whose name equals the address city's state is
            // selected, and the state listener then loads that state's cities; the city itself is
            // not preselected.
            if (address != null) {
                for (int pos = 1; pos < stateNameArrayList.size(); pos++) {
                    if (stateNameArrayList.get(pos).equals(address.getCity().getState())) {
                        stateSpinner.setSelection(pos);
                    }
                }
            }

            // The picker starts at the state's location, or at the city's when a city with a
            // location is chosen, since the second putExtra under the same key replaces the first.
            // With neither, no starting point is passed.
            btnMapLocation.setOnClickListener(view -> {
                Intent intent = new Intent(AgencyServiceShopAdminActivity.this, PikAddressActivity.class);
                if (selectedState != null && selectedState.getLocation() != null) {
                    intent.putExtra("latLng-value", new LatLng(selectedState.getLocation().getLatitude(), selectedState.getLocation().getLongitude()));
                }
                if (selectedCity != null && selectedCity.getLocation() != null) {
                    intent.putExtra("latLng-value", new LatLng(selectedCity.getLocation().getLatitude(), selectedCity.getLocation().getLongitude()));
                }
                // Registers this listener with the activity, because the picker's result is
                // delivered to the activity and has to come back here.
                AgencyServiceShopAdminActivity.this.addressDialog = ListenerAddAddressDialog.this;
                startActivityForResult(intent, RQ_PIC_ADDRESS);
            });

        }

        @Override
        public void onShow(DialogInterface dialog) {
            final Button posBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            // Checks run in this order: state, city, non-empty address, an address of at least 10
            // characters, then a chosen location. The first failure shows a snackbar and keeps the
            // dialog open.
            posBtn.setOnClickListener(view -> {
                if (selectedState == null) {
                    snackbar = Snackbar.make(posBtn, R.string.msg_error_enter_state, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (selectedCity == null) {
                    snackbar = Snackbar.make(posBtn, R.string.msg_error_enter_city, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (editText.getText().toString().isEmpty()) {
                    snackbar = Snackbar.make(posBtn, R.string.msg_error_enter_address, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (editText.getText().toString().length() < 10) {
                    snackbar = Snackbar.make(posBtn, R.string.msg_error_invalid_address, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (selectLocation == null) {
                    snackbar = Snackbar.make(posBtn, R.string.msg_validation_select_location, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }

                // A new CityJDto carries the id, the state name and the city name. The address is
                // held at activity level with its flag set, and is only sent when the user
                // submits.
                final CityJDto city = new CityJDto();
                city.setId(selectedCity.getId());
                city.setState(selectedState.getState());
                city.setCity(selectedCity.getCity());

                addressJDto = new AddressJDto();
                addressJDto.setAddress(editText.getText().toString());
                addressJDto.setCity(city);
                addressJDto.setLocation(selectLocation);
                addressChangedFlag = true;
                updateAddressView(addressJDto);

                dialog.dismiss();
            });
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == RQ_PIC_ADDRESS) {
                // The activity's reference is cleared first, so a later result is not routed to
                // this dialog again.
                addressDialog = null;
                if (resultCode == Activity.RESULT_OK) {
                    final LatLng latLng = data.getParcelableExtra("latLng-value");
                    // Coordinates are shown as latitude,longitude with default-locale %f
                    // formatting, which gives six decimals each.
                    textMapLocation.setText(String.format(Locale.getDefault(), "%f,%f", latLng.latitude, latLng.longitude));
                    selectLocation = new LocationJDto(latLng.latitude, latLng.longitude);
                } else {
                    Toast.makeText(rootView.getContext(), R.string.msg_validation_select_location, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void clientPerformRequestForStateCities(final int stateId) {
            // With the cache off, -1 is passed as the cache duration; otherwise cities are cached
            // for one day under the request's own cache key.
            long cacheDuration = isCacheOff() ? -1L : DurationInMillis.ONE_DAY;
            final CitiesRequest citiesRequest = new CitiesRequest(stateId);
            spiceManager.execute(citiesRequest, citiesRequest.createCacheKey(), cacheDuration, new RequestListener<CitiesJDtoList>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    spiceException.printStackTrace();
                    triggerServerResponseError();
                }

                @Override
                public void onRequestSuccess(CitiesJDtoList cityJDtoList) {
                    List<CharSequence> cityNames = new ArrayList<>();
                    cityNames.add(getString(R.string.not_select));
                    for (CityJDto cityJDto : cityJDtoList) {
                        cityNames.add(cityJDto.getCity());
                    }

                    // The holder mirrors the names that follow the placeholder, so pos - 1 indexes
                    // it.
                    SimpleAdapter<CharSequence> citiesJDtoListSimpleAdapter = new SimpleAdapter<>(getApplicationContext(), R.layout.filter_spinner_item, cityNames);
                    citiesJDtoListSimpleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    citiesJDtoListSimpleAdapter.setHolder(cityJDtoList);
                    citySpinner.setAdapter(citiesJDtoListSimpleAdapter);

                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                            if (pos == 0) {
                                selectedCity = null;
                                return;
                            }
                            SimpleAdapter<CharSequence> citiesJDtoListSimpleAdapter =
                                    (SimpleAdapter<CharSequence>) citySpinner.getAdapter();
                            CitiesJDtoList cityJDtoList = citiesJDtoListSimpleAdapter.getHolder();
                            selectedCity = cityJDtoList.get(pos - 1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Shared failure report for every request on this screen. It closes any loading dialog, then
     * shows a long connection message when there is no internet, or a short server message
     * otherwise.
     */
    void triggerServerResponseError() {
        dismissDialog();
        final Snackbar snackbar;
        if (!isInternetConnected()) {
            snackbar = getSnackbar(serviceShopSpinner, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG);
        } else {
            snackbar = getSnackbar(serviceShopSpinner, R.string.msg_error_server_connection, Snackbar.LENGTH_SHORT);
        }
        snackbar.show();
    }

    /**
     * A null address clears the city and shows the unknown text; a non-null address must carry a
     * city. The location text is only written when a location exists, so otherwise it keeps
     * whatever it showed before.
     */
    void updateAddressView(final AddressJDto address) {
        if (address == null) {
            cityNameTextView.setText("");
            addressTextView.setText(getString(R.string.unknown));
        } else {

            final CityJDto city = address.getCity();
            cityNameTextView.setText(city.getCity());
            addressTextView.setText(address.getAddress());

            LocationJDto location = address.getLocation();
            if (location != null) {
                final String latStr = String.format(Locale.getDefault(), "%f,%f", location.getLatitude(), location.getLongitude());
                locationTextView.setText(latStr);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the framework's onStop, the base class's spiceStop is called.
        spiceStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLogEnable()) {
            Log.i(TAG, "onActivityResult: " + "requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
        // Map picker results are consumed here even when no address dialog is registered, so they
        // never reach the base class.
        if (requestCode == RQ_PIC_ADDRESS) {
            if (addressDialog != null) {
                addressDialog.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void performRequestForServiceShops() {
        final MyServiceShopRequest myServiceShopRequest = new MyServiceShopRequest();
        // Uses a cache duration of -1, the same value the city lookup uses when caching is off,
        // and reports the result through ServiceShopRequestResult.
        spiceManager.execute(myServiceShopRequest, myServiceShopRequest.createCacheKey(), -1L, new ServiceShopRequestResult());
    }

    void performRequestForStates() {
        // Cached for one week normally and one second when caching is off. The address button
        // shows an ellipsis and stays disabled until the request succeeds, so after a failure it
        // remains disabled.
        final long duration = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_WEEK;
        addressBtn.setEnabled(false);
        addressBtn.setText("...");
        final StatesRequest statesRequest = new StatesRequest();
        spiceManager.execute(statesRequest, statesRequest.createCacheKey(), duration, new RequestListener<StateJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerResponseError();
            }

            @Override
            public void onRequestSuccess(StateJDtoList result) {
                stateJDtoList = result;
                addressBtn.setEnabled(true);
                addressBtn.setText(getString(R.string.edit_address));
            }
        });
    }

    void performServiceShopUpdateRequest(final long serviceShopId, final String title, final String smallTitle,
                                         final AddressJDto address, final RequestListener<ServiceShopJDto> callback) {
        final UpdateServiceShopRequest updateServiceShopRequest =
                new UpdateServiceShopRequest(serviceShopId, title, smallTitle, address);
        // Sent without a cache key or duration, unlike the other requests here; the result goes
        // straight to the given callback.
        spiceManager.execute(updateServiceShopRequest, callback);
    }

    void performEngineOilSupplierRequest() {
        final long duration = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_WEEK;
        // The engine list is requested with (true, null) and the gear list with (null, true). Each
        // result is handed to its own SelectiveListMode.
        final OilSupplierRequest oilSupplierRequest = new OilSupplierRequest(true, null);
        spiceManager.execute(oilSupplierRequest, oilSupplierRequest.createCacheKey(), duration, new RequestListener<OilSupplierJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerResponseError();
            }

            @Override
            public void onRequestSuccess(OilSupplierJDtoList result) {
                if (isLogEnable()) {
                    Log.i(TAG, "engine success response:" + result);
                }
                engineOilSelectiveList.dataSetReady(result);
            }
        });
    }

    /**
     * Same caching and error handling as the engine request; the result feeds the gear oil
     * selection.
     */
    void performGearOilSupplierRequest() {
        final long duration = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_WEEK;
        final OilSupplierRequest oilSupplierRequest = new OilSupplierRequest(null, true);
        spiceManager.execute(oilSupplierRequest, oilSupplierRequest.createCacheKey(), duration, new RequestListener<OilSupplierJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerResponseError();
            }

            @Override
            public void onRequestSuccess(OilSupplierJDtoList result) {
                if (isLogEnable()) {
                    Log.i(TAG, "gear success response:" + result);
                }
                gearOilSelectiveList.dataSetReady(result);
            }
        });
    }

}
