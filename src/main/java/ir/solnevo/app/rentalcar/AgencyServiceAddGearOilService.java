/*
 * Lets a user record a new gear oil service for a car, or edit an existing one, and sends it to
 * the server. onCreate reads the car, an optional parent service, tracking data and edit-mode
 * records from the launching Intent, binds the form and its choice dialogs, prefills fields in
 * edit mode, and then fills the shop, technician, supplier, viscosity and API quality choices.
 * Each choice's listener stores the pick in one of the underscore fields. SubmitButtonListener
 * validates those fields, copies them into a GearOilServiceJDto and sends an update, a new-service
 * or a sub-service request. Every path that finishes the activity passes the result Intent through
 * addExtraTrackingData, so the caller gets its tracking extra back.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilApiQualityJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilApiQualityJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.EngineOilTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilApiQualityRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilSupplierRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateGearOilServiceRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateNextDateSpinner;
import ir.solnevo.app.rentalcar.util.dialog.UpdateOilValueSpinner;
import ir.solnevo.app.rentalcar.util.dialog.UpdateValueSpinner;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;
import ir.solnevo.app.rentalcar.util.helper.SupplierHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Members used here without a declaration, such as spiceManager, dialog, isLogEnable,
 * getCurrentServiceShop and getSnackbar, come from BaseAppCompatActivity.
 */
public class AgencyServiceAddGearOilService extends BaseAppCompatActivity {

    /**
     * Log tag for this screen, also returned by getTag.
     */
    public static final String TAG = "gearOil-Add";
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Current shop and technician picks, set by the spinner selection callbacks and checked first
     * by submit; choosing a new shop resets the technician to null until a technician is picked
     * again.
     */
    private ServiceShopJDto _serviceShop = null;
    private TechnicianJDto _technician = null;
    /**
     * Oil amounts parsed from the two oil value dialogs. Null means nothing was picked or the
     * value could not be parsed; submit refuses a null added amount but turns a null reduced
     * amount into 0.
     */
    private Float _addOilLevelValue;
    private Float _reduceOilLevelValue;
    /**
     * Objects picked in the supplier, API quality and viscosity dialogs, taken from each dialog's
     * holder at the clicked position minus one; they become null when the leading "not select"
     * entry is picked.
     */
    private OilSupplierJDto _oilSupplier;
    private OilApiQualityJDto _apiQuality;
    private EngineOilTypeJDto _engineOilType;
    /**
     * Days until the next check, from the next-date dialog; submit turns it into a date counted
     * from the moment of submission.
     */
    private Integer _nextDayValue;

    /**
     * Form views, all bound in onCreate before any listener reads them.
     */
    Spinner serviceShopTitleSpinner;
    Spinner technicianNameSpinner;
    EditText currentKilometer;
    LinearLayout nextKilometerLayout;
    EditText nextKilometer;
    LinearLayout gearOilLayout;
    LinearLayout gearOilNameLayout;
    EditText gearOilNameValue;
    CheckBox gearFilterChanged;
    CheckBox frontDefOilChanged;
    CheckBox rearDefOilChanged;
    CheckBox helperGearOilChanged;
    EditText totalPrice;
    AutoCompleteTextView additionalDetails;
    Button submitBtn;

    /**
     * Loading indicators, one per choice list; each is shown when its load starts and hidden when
     * results arrive or, for the three server requests, when they fail.
     */
    ProgressBar serviceShopProgressBar;
    ProgressBar technicianProgressBar;
    ProgressBar oilSupplierProgressBar;
    ProgressBar oilApiQualityProgressBar;
    ProgressBar oilTypeProgressBar;

    /**
     * Each dialog wraps a clickable row and the TextView that shows the chosen entry. All of them
     * are built in onCreate before the spinner helpers and request listeners attach to them.
     */
    ChoiceDialog nextKilometerValueDialog;
    ChoiceDialog changedGearOilValueDialog;
    ChoiceDialog reducedGearOilValueDialog;
    ChoiceSearchDialog oilSupplierDialog;
    ChoiceSearchDialog oilApiQualityDialog;
    ChoiceSearchDialog oilViscosityDialog;
    ChoiceDialog nextDateDialog;

    /**
     * Car being serviced. onCreate finishes the activity when this extra is missing, so later code
     * calls scar.getId without a null check.
     */
    private SCarJDto scar;
    /**
     * Opaque extra from the caller, sent back unchanged in every result Intent.
     */
    private Serializable trackingData;
    /**
     * Optional parent service. When present in add mode, the record is sent as a sub-service of it
     * and its valid current kilometer prefills the form.
     */
    private ServiceJDto extraServiceJDto;

    /**
     * Set from the editKey extra. When true, onCreate has already checked that
     * editGearOilServiceJDto and extraServiceShopJDto are both non-null, and the listeners rely on
     * this.
     */
    private boolean isEditMode = false;
    private GearOilServiceJDto editGearOilServiceJDto;
    private ServiceShopJDto extraServiceShopJDto;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gear_oil_service);
        setTitle(R.string.gear_box_oil_service);

        serviceShopTitleSpinner = findViewById(R.id.service_shop_title);
        technicianNameSpinner = findViewById(R.id.technician_name_spinner);
        currentKilometer = findViewById(R.id.current_kilometer);
        nextKilometerLayout = findViewById(R.id.next_kilometer_layout);
        nextKilometer = findViewById(R.id.next_kilometer);
        gearOilLayout = findViewById(R.id.engine_oil_details);
        gearOilNameLayout = findViewById(R.id.engine_oil_name_layout);
        gearOilNameValue = findViewById(R.id.engine_oil_name);
        serviceShopProgressBar = findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = findViewById(R.id.technicianProgressBar);
        oilSupplierProgressBar = findViewById(R.id.oilSupplierProgressBar);
        oilTypeProgressBar = findViewById(R.id.oilTypeProgressBar);
        oilApiQualityProgressBar = findViewById(R.id.oilApiQualityProgressBar);
        gearFilterChanged = findViewById(R.id.gear_filter_changed);
        frontDefOilChanged = findViewById(R.id.front_def_oil_changed);
        rearDefOilChanged = findViewById(R.id.rear_def_oil_changed);
        helperGearOilChanged = findViewById(R.id.helper_gear_oil_changed);
        totalPrice = findViewById(R.id.total_price);
        additionalDetails = findViewById(R.id.additional_details);
        submitBtn = findViewById(R.id.submitBtn);

        // Autocomplete for the details field uses the stored word dictionary; a threshold of 1
        // shows suggestions after the first typed character, and submitted text is added back
        // through addWordToDetailsDic.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        additionalDetails.setAdapter(adapter);
        additionalDetails.setThreshold(1);

        // Clickable rows and their text views, passed in pairs to the choice dialogs created
        // below.
        LinearLayout root_next_kilometer_value = findViewById(R.id.root_next_kilometer_value);
        LinearLayout root_changed_gear_oil_value = findViewById(R.id.root_changed_engine_oil_value);
        LinearLayout root_reduce_gear_oil_level = findViewById(R.id.root_reduce_engine_oil_level);
        LinearLayout root_oil_supplier = findViewById(R.id.root_oil_supplier);
        LinearLayout root_oil_api_quality = findViewById(R.id.root_oil_api_quality);
        LinearLayout root_oil_viscosity = findViewById(R.id.root_oil_viscosity);
        LinearLayout root_next_date = findViewById(R.id.root_next_date);
        TextView next_kilometer_value_textView = findViewById(R.id.next_kilometer_value_TextView);
        TextView changed_gear_oil_value_TextView = findViewById(R.id.changed_engine_oil_value_TextView);
        TextView reduce_gear_oil_level_TextView = findViewById(R.id.reduce_engine_oil_level_TextView);
        TextView oil_support_TextView = findViewById(R.id.oil_support_TextView);
        TextView oil_api_quality_TextView = findViewById(R.id.oil_api_quality_TextView);
        TextView oil_viscosity_TextView = findViewById(R.id.oil_viscosity_TextView);
        TextView next_date_TextView = findViewById(R.id.next_date_TextView);

        // The oil name field starts hidden and is shown only when the supplier entry at dialog
        // position 1 is clicked. Progress bars stay invisible until their loads begin.
        gearOilNameLayout.setVisibility(View.GONE);
        serviceShopProgressBar.setVisibility(View.INVISIBLE);
        technicianProgressBar.setVisibility(View.INVISIBLE);
        oilSupplierProgressBar.setVisibility(View.INVISIBLE);
        oilTypeProgressBar.setVisibility(View.INVISIBLE);
        oilApiQualityProgressBar.setVisibility(View.INVISIBLE);

        nextKilometerValueDialog = new ChoiceDialog(this, root_next_kilometer_value, next_kilometer_value_textView);
        changedGearOilValueDialog = new ChoiceDialog(this, root_changed_gear_oil_value, changed_gear_oil_value_TextView);
        reducedGearOilValueDialog = new ChoiceDialog(this, root_reduce_gear_oil_level, reduce_gear_oil_level_TextView);
        oilSupplierDialog = new ChoiceSearchDialog(this, root_oil_supplier, oil_support_TextView);
        oilApiQualityDialog = new ChoiceSearchDialog(this, root_oil_api_quality, oil_api_quality_TextView);
        oilViscosityDialog = new ChoiceSearchDialog(this, root_oil_viscosity, oil_viscosity_TextView);
        nextDateDialog = new ChoiceDialog(this, root_next_date, next_date_TextView);

        // A current service shop is required before anything else. Without one the user sees an
        // error and the activity closes, and the return stops the rest of onCreate from running.
        ServiceShopJDto shopTypeJDto = this.getCurrentServiceShop();
        if (shopTypeJDto == null) {
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Both extras may be absent: a null parent service means a standalone service, and a null
        // tracking value is simply not sent back.
        extraServiceJDto = (ServiceJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");

        scar = (SCarJDto) getIntent().getSerializableExtra("scar");

        // Without a car nothing can be submitted, so the caller gets RESULT_CANCELED with its
        // tracking data.
        if (scar == null) {
            if (this.isLogEnable())
                Log.i(TAG, "scar is empty!");
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }

        // Edit mode needs both the record being edited and its shop; if either is missing the
        // activity cancels, just as it does for a missing car.
        this.isEditMode = getIntent().getBooleanExtra("editKey", false);
        if (this.isEditMode) {
            this.editGearOilServiceJDto = (GearOilServiceJDto) getIntent().getSerializableExtra("gearOilServiceJDtoKey");
            this.extraServiceShopJDto = (ServiceShopJDto) getIntent().getSerializableExtra("serviceShopJDtoKey");
            if (this.editGearOilServiceJDto == null || this.extraServiceShopJDto == null) {
                if (this.isLogEnable())
                    Log.i(TAG, "gear oil or service shop jdto is empty!");
                setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
                finish();
                return;
            }
        }

        // current kilometer
        NumberTextWatcher currentKilometerTextWatcher = new NumberTextWatcher(currentKilometer);
        // Each watcher is stored as its view's tag so the kilometer listener and submit can read
        // its parsed number through getTag. The watchers are attached before the edit-mode
        // prefill, so the setText calls below pass through them.
        currentKilometer.setTag(currentKilometerTextWatcher);
        currentKilometer.addTextChangedListener(currentKilometerTextWatcher);

        NumberTextWatcher nextKilometerTextWatcher = new NumberTextWatcher(nextKilometer);
        nextKilometer.setTag(nextKilometerTextWatcher);
        nextKilometer.addTextChangedListener(nextKilometerTextWatcher);

        // Next kilometer suggestions: the list starts with a "not select" entry, has no "other"
        // entry, and shows each value formatted with a kilometer postfix. The chosen value is an
        // offset added to the current kilometer.
        new UpdateValueSpinner(this, nextKilometerValueDialog, R.array.kilometer_suggestion_value)
                .setIncludeNotSelect(true)
                .setIncludeOther(false)
                .setZeroDefault(false)
                .setPostfix("+ " + getString(R.string.kilometer))
                .setNumberBeautify(true)
                .setListener((value, type) -> {
                    if (isLogEnable())
                        Log.i(TAG, "select: value:" + value + ", type:" + type);
                    // a value picked from the suggestion list
                    if (type == 1) {
                        // For example, a current kilometer of 45000 and a picked suggestion of
                        // 5000 put 50000 in the next kilometer field. A value that does not parse
                        // only prints a stack trace and leaves the field as it was.
                        try {
                            int valueInt = Integer.parseInt((String) value);

                            int currentKilometer_ = ((NumberTextWatcher) currentKilometer.getTag()).number;

                            int nextKilometer_ = currentKilometer_ + valueInt;

                            AgencyServiceAddGearOilService.this.nextKilometer.setText(nextKilometer_ + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build();

        // Total price uses the same tag pattern, and submit sends the watcher's number as the
        // price.
        NumberTextWatcher totalPriceTextWatcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(totalPriceTextWatcher);
        totalPrice.addTextChangedListener(totalPriceTextWatcher);

        // Amount of oil added: the dialog passes a String that is parsed to Float. A null value or
        // a parse failure leaves _addOilLevelValue null, which later blocks submit.
        UpdateOilValueSpinner changeGearOilValueSpinner = new UpdateOilValueSpinner(changedGearOilValueDialog,
                value -> {
                    try {
                        _addOilLevelValue = value != null ? Float.parseFloat((String) value) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        _addOilLevelValue = null;
                    }
                }, false);

        // Amount of oil reduced, parsed the same way; a null result here does not block submit,
        // because submit treats it as 0.
        UpdateOilValueSpinner reduceGearOilValueSpinner = new UpdateOilValueSpinner(reducedGearOilValueDialog,
                value -> {
                    try {
                        _reduceOilLevelValue = value != null ? Float.parseFloat((String) value) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        _reduceOilLevelValue = null;
                    }
                }, true);

        // The next-date dialog passes an Integer count of days, or null when nothing is picked.
        new UpdateNextDateSpinner(this, nextDateDialog, value -> {
            _nextDayValue = value != null ? (Integer) value : null;
        });

        submitBtn.setOnClickListener(new SubmitButtonListener());


        // Edit mode copies the stored record into the form. Choice lists that load later preselect
        // their own entries from editGearOilServiceJDto in their success listeners.
        if (isEditMode) {
            final GearOilServiceJDto gearOilServiceJDto = this.editGearOilServiceJDto;

            // Formatted with the device locale's digits; because the watchers are already
            // attached, the text also updates the numbers submit will read.
            currentKilometer.setText(String.format(Locale.getDefault(), "%d", gearOilServiceJDto.getCurrentKilometer()));
            nextKilometer.setText(String.format(Locale.getDefault(), "%d", gearOilServiceJDto.getNextKilometer()));

            // Select oil level
            changeGearOilValueSpinner.selectFloatValue(gearOilServiceJDto.getChangedOilValue());

            // Select oil level from list
            reduceGearOilValueSpinner.selectFloatValue(gearOilServiceJDto.getReduceOilLevel());

            // gear oil name
            if (gearOilServiceJDto.getOilName() != null)
                gearOilNameValue.setText(gearOilServiceJDto.getOilName());

            // gear filter changed
            gearFilterChanged.setChecked(gearOilServiceJDto.getGearFilterChanged() != null ? gearOilServiceJDto.getGearFilterChanged() : false);

            // front def oil changed
            frontDefOilChanged.setChecked(gearOilServiceJDto.getFrontDefOilChanged() != null ? gearOilServiceJDto.getFrontDefOilChanged() : false);

            // rear def oil changed
            rearDefOilChanged.setChecked(gearOilServiceJDto.getRearDefOilChanged() != null ? gearOilServiceJDto.getRearDefOilChanged() : false);

            // helper gear oil changed
            helperGearOilChanged.setChecked(PropertyHelper.pars(gearOilServiceJDto.getHelperGearOilChanged()));

            // Price is reloaded the same way as the kilometers, through its watcher.
            totalPrice.setText(String.format(Locale.getDefault(), "%d", gearOilServiceJDto.getTotalPrice()));

            // Setting text on the AutoCompleteTextView programmatically may show the suggestion
            // list for the loaded details.
            additionalDetails.setText(gearOilServiceJDto.getAdditionalDetails());

            // The button label changes to edit, while the same listener handles the click and
            // sends an update because isEditMode is set.
            submitBtn.setText(R.string.edit);
        } else {
            // In add mode with a parent service, its valid current kilometer is the starting
            // value, if it has one.
            if (extraServiceJDto != null) {
                Integer validCurrentKilometer = extraServiceJDto.getValidCurrentKilometer();
                if (validCurrentKilometer != null) {
                    currentKilometer.setText(String.format(Locale.getDefault(), "%d", validCurrentKilometer));
                }
            }
        }

        // Shops resolve locally and their listener runs at once, and the shop selection callback
        // then loads technicians. The other three calls start asynchronous spiceManager requests
        // whose listeners fill the search dialogs.
        this.performRequestForServiceShops();
        this.performRequestForOilSupplier();
        this.performRequestForEngineOilType();
        this.performRequestForOilApiQuality();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button leaves without saving, returning RESULT_CANCELED with the
        // tracking data.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a short toast: shop,
     * technician, kilometers, added oil, supplier, API quality, then next date in add mode only.
     * Only after all checks pass does it fill the record and pick the request.
     */
    private class SubmitButtonListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            if (AgencyServiceAddGearOilService.this.isLogEnable())
                Log.i(TAG, "submit clicked.");

            // Created before validation but filled only after all checks pass; if any check fails,
            // it is discarded.
            GearOilServiceJDto gearOilJDto = new GearOilServiceJDto();

            if (_serviceShop == null) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_choose_agency, Toast.LENGTH_SHORT).show();
                return;
            }

            if (_technician == null) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_choose_technician, Toast.LENGTH_SHORT).show();
                return;
            }

            // Both numbers come from the watchers stored as tags in onCreate.
            int currentKilometerInt = ((NumberTextWatcher) currentKilometer.getTag()).number;
            int nextKilometerInt = ((NumberTextWatcher) nextKilometer.getTag()).number;

            // The next kilometer must be strictly greater; for example, current 50000 with next
            // 50000 is rejected, and so is 50000 with 49000.
            if (currentKilometerInt >= nextKilometerInt) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_greater_than_next_kilometer, Toast.LENGTH_SHORT).show();
                return;
            }

            if (_addOilLevelValue == null) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_enter_add_oil_level, Toast.LENGTH_SHORT).show();
                return;
            }
            // The reduced amount is optional and is sent as 0 when not picked.
            if (_reduceOilLevelValue == null)
                _reduceOilLevelValue = 0f;

            if (_oilSupplier == null) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_choose_oil_supplier, Toast.LENGTH_SHORT).show();
                return;
            }

            if (_apiQuality == null) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_choose_oil_api_quality, Toast.LENGTH_SHORT).show();
                return;
            }

            // A next date is required only when adding. When editing with no date picked,
            // setNextCheckAt is never called on the outgoing record.
            if (_nextDayValue == null && !isEditMode) {
                Toast.makeText(AgencyServiceAddGearOilService.this.getBaseContext(), R.string.msg_validation_choose_next_inspect_date, Toast.LENGTH_SHORT).show();
                return;
            }

            gearOilJDto.setChangedOilValue(_addOilLevelValue);
            gearOilJDto.setReduceOilLevel(_reduceOilLevelValue);
            // Nested objects carry only the id of each pick, built through their id constructors.
            gearOilJDto.setOilSupplier(new OilSupplierJDto(_oilSupplier.getId()));

            // The typed oil name is sent only while its field is visible and not empty. If the
            // field is hidden during an edit, an empty string is sent instead of leaving the name
            // unset.
            if (gearOilNameLayout.getVisibility() == View.VISIBLE) {
                final String gearOilNameValueStr = gearOilNameValue.getText().toString();
                if (!gearOilNameValueStr.isEmpty())
                    gearOilJDto.setOilName(gearOilNameValueStr);
            } else if (isEditMode)
                gearOilJDto.setOilName("");

            // Viscosity is optional: with no pick, no oil type is set on the record.
            if (_engineOilType != null)
                gearOilJDto.setGearOilType(new EngineOilTypeJDto(_engineOilType.getId()));

            gearOilJDto.setOilApiQuality(new OilApiQualityJDto(_apiQuality.getId()));
            gearOilJDto.setTechnician(new TechnicianJDto(_technician.getId()));

            gearOilJDto.setCurrentKilometer(currentKilometerInt);
            gearOilJDto.setNextKilometer(nextKilometerInt);

            gearOilJDto.setGearFilterChanged(gearFilterChanged.isChecked());
            gearOilJDto.setFrontDefOilChanged(frontDefOilChanged.isChecked());
            gearOilJDto.setRearDefOilChanged(rearDefOilChanged.isChecked());
            gearOilJDto.setHelperGearOilChanged(helperGearOilChanged.isChecked());

            // Typed details are sent and added to the suggestion dictionary. If the field is empty
            // during an edit of a record that had details, an empty string is sent rather than
            // leaving it unset.
            if (additionalDetails.getText().length() > 0) {
                gearOilJDto.setAdditionalDetails(additionalDetails.getText().toString());
                addWordToDetailsDic(additionalDetails.getText().toString());
            } else if (isEditMode && editGearOilServiceJDto.getAdditionalDetails() != null) {
                // set empty
                gearOilJDto.setAdditionalDetails("");
            }

            // A price that parsed to nothing is sent as whatever number the watcher holds.
            gearOilJDto.setTotalPrice(((NumberTextWatcher) totalPrice.getTag()).number);
            // The date is counted from the device clock at submit time; for example, 30 days
            // picked on the 10th of a 31-day month gives the 9th of the next month, at the same
            // time of day.
            if (_nextDayValue != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.DATE, _nextDayValue);
                gearOilJDto.setNextCheckAt(cal.getTime());
            }

            // Edit mode updates the existing record by car and record id; otherwise a new service
            // is created for the chosen shop, as a sub-service when a parent service was passed
            // in.
            if (isEditMode) {
                performRequestForUpdateGearOilService(scar.getId(), editGearOilServiceJDto.getId(), gearOilJDto);
            } else {
                if (extraServiceJDto == null) {
                    performRequestForNewService(_serviceShop.getId(), scar.getId(), gearOilJDto);
                } else {
                    performRequestForNewService(_serviceShop.getId(), scar.getId(), extraServiceJDto.getId(), gearOilJDto);
                }
            }
        }

    }

    /**
     * Fills the shop spinner from a shop list and reacts to shop selection, which in turn triggers
     * the technician load.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final ServiceShopJDtoList jDtoList) {
            // The progress bar is hidden first, so it disappears even when no shop passes the
            // filter.
            serviceShopProgressBar.setVisibility(View.GONE);
            if (isLogEnable())
                Log.i(TAG, jDtoList.toString());

            // Keeps only shops with a type whose English name equals the oil change value,
            // ignoring case; shops with a null type list are skipped.
            ServiceShopJDtoList listHolder = new ServiceShopJDtoList();
            for (ServiceShopJDto shop : jDtoList) {
                List<ServiceShopTypeJDto> types = shop.getShopTypes();
                if (types != null)
                    for (ServiceShopTypeJDto type : types) {
                        if (type.getNameEn().equalsIgnoreCase(ShopType.OIL_CHANGE.value)) {
                            listHolder.add(shop);
                        }
                    }
            }

            // Titles are built in the same order as listHolder, so a spinner position indexes
            // both.
            List<String> list = new ArrayList<>();
            for (ServiceShopJDto serviceShopJDto : listHolder) {
                list.add(serviceShopJDto.getTitle());
            }

            final SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), R.layout.filter_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The adapter keeps the shop objects so onItemSelected can map a position back to a
            // shop.
            adapter.setHolder(listHolder);

            // The listener is set before the adapter, so the spinner's initial selection callback
            // already reaches onItemSelected and sets a shop.
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(adapter);

            // When editing, the shop of the edited record is selected by id and the spinner is
            // locked so the shop cannot change. If no id matches, the first entry stays selected.
            if (isEditMode) {
                for (int i = 0; i < listHolder.size(); i++) {
                    ServiceShopJDto serviceShopJDto = listHolder.get(i);
                    if (extraServiceShopJDto.getId().longValue() == serviceShopJDto.getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }
                serviceShopTitleSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            final SimpleAdapter adapter = (SimpleAdapter) serviceShopTitleSpinner.getAdapter();
            _serviceShop = ((ServiceShopJDtoList) adapter.getHolder()).get(i);
            _technician = null;
            // The old list is cleared only when the technician spinner already shows entries,
            // which is not yet the case on the first shop selection.
            if (technicianNameSpinner.getChildCount() > 0) {
                SimpleAdapter adapter2 = (SimpleAdapter) technicianNameSpinner.getAdapter();
                adapter2.getListOfItems().clear();
                adapter2.notifyDataSetChanged();
            }
            performRequestForTechnicians(_serviceShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Fills the technician spinner and stores the picked technician; it is always created fresh by
     * performRequestForTechnicians.
     */
    private class ListenerTechnicianRequest implements RequestListener<TechnicianJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final TechnicianJDtoList technicianJDtoList) {
            technicianProgressBar.setVisibility(View.GONE);
            if (isLogEnable())
                Log.i(TAG, technicianJDtoList.toString());

            List<String> list = new ArrayList<>();
            for (TechnicianJDto technicianJDto : technicianJDtoList) {
                list.add(String.format("%s %s", technicianJDto.getFirstName(), technicianJDto.getLastName()));
            }

            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), R.layout.filter_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The list is kept as the adapter holder so a spinner position maps back to a
            // technician.
            adapter.setHolder(technicianJDtoList);

            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(adapter);

            // When editing, the technician of the edited record is selected by id and the spinner
            // is locked; if no id matches, the first entry remains.
            if (isEditMode) {
                TechnicianJDto currentTechnician = editGearOilServiceJDto.getTechnician();
                for (int i = 0; i < technicianJDtoList.size(); i++) {
                    TechnicianJDto technicianJDto = technicianJDtoList.get(i);
                    if (currentTechnician.getId().longValue() == technicianJDto.getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }
                technicianNameSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            final SimpleAdapter adapter = (SimpleAdapter) technicianNameSpinner.getAdapter();
            _technician = ((TechnicianJDtoList) adapter.getHolder()).get(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Chooses the message by connectivity: no internet gives a connection message, otherwise a
     * server error message. It also closes the loading dialog so the form can be used again.
     */
    private void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(gearOilLayout, R.string.msg_error_internet_connection, 0).show();
        else
            getSnackbar(gearOilLayout, R.string.msg_error_server_connection, 0).show();

        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Adds the caller's tracking extra to a result Intent when one was passed in, and returns the
     * same Intent for chaining into setResult.
     */
    private Intent addExtraTrackingData(Intent intent) {
        if (trackingData != null)
            intent.putExtra("trackingSerializeData", trackingData);
        return intent;
    }

    // progress dialog
    @Override
    public void showLoadingDialog() {
        if (dialog != null && dialog.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_loading_simple, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialogInterface -> {
        });
        dialog.show();
    }

    /**
     * Works without the network: the current service shop alone is wrapped in a list and passed
     * straight to the listener, so the progress bar is shown and hidden within this one call.
     */
    private void performRequestForServiceShops() {
        serviceShopProgressBar.setVisibility(View.VISIBLE);
        ServiceShopJDto serviceShopJDto = this.getCurrentServiceShop();
        RequestListener<ServiceShopJDtoList> listener = new ListenerServiceShopRequest();
        ServiceShopJDtoList holder = new ServiceShopJDtoList();
        holder.add(serviceShopJDto);
        listener.onRequestSuccess(holder);
    }

    /**
     * Technicians come from the current service shop, not from a request. Edit mode lists all its
     * technicians so the edited record's technician can be matched; add mode lists only the shop's
     * main worker.
     */
    private void performRequestForTechnicians(final long agencyId) {
        technicianProgressBar.setVisibility(View.VISIBLE);
        ServiceShopJDto currentServiceShopJDto = this.getCurrentServiceShop();
        RequestListener<TechnicianJDtoList> listener = new ListenerTechnicianRequest();
        TechnicianJDtoList technicianJDtoList = new TechnicianJDtoList();
        if (isEditMode)
            technicianJDtoList.addAll(currentServiceShopJDto.getTechnicians());
        else
            technicianJDtoList.add(this.getMainWorkerOfServiceShop());
        listener.onRequestSuccess(technicianJDtoList);
    }

    /**
     * The result is cached for a week, or only 1000 ms when caching is off, under a key built by
     * the request itself.
     */
    private void performRequestForOilSupplier() {
        long cacheExpiry = isCacheOff() ? 1000L : DurationInMillis.ONE_WEEK;
        OilSupplierRequest request = new OilSupplierRequest(null, true);
        spiceManager.execute(request, request.createCacheKey(), cacheExpiry, new ListenerOilSupplierRequest());
        oilSupplierProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * API qualities are cached for four days, or 1000 ms when caching is off.
     */
    private void performRequestForOilApiQuality() {
        long cacheExpiry = isCacheOff() ? 1000L : DurationInMillis.ONE_DAY * 4;
        OilApiQualityRequest request = new OilApiQualityRequest();
        spiceManager.execute(request, request.createCacheKey(), cacheExpiry, new ListenerOilApiQualityRequest());
        oilApiQualityProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Oil types are cached for five days, or 1000 ms when caching is off; the results fill the
     * viscosity dialog.
     */
    private void performRequestForEngineOilType() {
        long cacheExpiry = isCacheOff() ? 1000L : DurationInMillis.ONE_DAY * 5;
        EngineOilTypeRequest request = new EngineOilTypeRequest();
        spiceManager.execute(request, request.createCacheKey(), cacheExpiry, new ListenerEngineOilTypeRequest());
        oilTypeProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the supplier search dialog and handles clicks in it; each dialog position is one more
     * than the holder index because of the leading "not select" entry.
     */
    private class ListenerOilSupplierRequest implements RequestListener<OilSupplierJDtoList>, OnItemClicked<String> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            oilSupplierProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final OilSupplierJDtoList oilSupplierJDtoList) {
            oilSupplierProgressBar.setVisibility(View.GONE);
            if (isLogEnable())
                Log.i(TAG, oilSupplierJDtoList.toString());

            // SupplierHelper narrows the server list to the suppliers chosen for gear oil.
            OilSupplierJDtoList oilSupplierJDtoSelected = SupplierHelper.applySelectiveGearOil(oilSupplierJDtoList);

            // add the edited oil supplier if it is missing from the selected list
            if (isEditMode) {
                // The supplier of the edited record is appended when the narrowing dropped it, so
                // it can still be preselected; the match is done by id.
                OilSupplierJDto oilSupplierJDto = editGearOilServiceJDto.getOilSupplier();
                if (oilSupplierJDto != null) {
                    boolean found = false;
                    for (OilSupplierJDto tmpOilSupplierJDto : oilSupplierJDtoSelected)
                        if (oilSupplierJDto.getId().longValue() == tmpOilSupplierJDto.getId().longValue()) {
                            found = true;
                            break;
                        }
                    if (!found)
                        oilSupplierJDtoSelected.add(oilSupplierJDto);
                }
            }

            // Sorting happens after any append, so the holder order and the label order below stay
            // the same.
            SortHelper.sort(oilSupplierJDtoSelected);

            // Entry 0 is "not select", so dialog position p maps to holder index p minus 1.
            List<String> listOfItems = new ArrayList<>();
            listOfItems.add(0, getString(R.string.not_select));
            for (OilSupplierJDto oilSupplierJDto : oilSupplierJDtoSelected)
                listOfItems.add(SupplierHelper.formatName(oilSupplierJDto));

            // The check is reset to the "not select" entry before any edit-mode preselection.
            oilSupplierDialog
                    .setSearchHint(getString(R.string.msg_enter_brand_name))
                    .setList(listOfItems)
                    .setHolder(oilSupplierJDtoSelected)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // The edited record's supplier is checked at its holder index plus one to skip "not
            // select"; for example, holder index 2 becomes dialog item 3.
            if (isEditMode) {
                OilSupplierJDto oilSupplierJDto = editGearOilServiceJDto.getOilSupplier();
                if (oilSupplierJDto != null) {
                    for (int i = 0; i < oilSupplierJDtoSelected.size(); i++) {
                        OilSupplierJDto tmpOilSupplierJDto = oilSupplierJDtoSelected.get(i);
                        if (oilSupplierJDto.getId().longValue() == tmpOilSupplierJDto.getId().longValue()) {
                            oilSupplierDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }

        }

        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable())
                Log.i(TAG, "select oil supplier in position:" + item);
            if (position == 1)
                gearOilNameLayout.setVisibility(View.VISIBLE);
            else
                gearOilNameLayout.setVisibility(View.GONE);
            if (position <= 0) {
                _oilSupplier = null;
                return;
            }
            OilSupplierJDtoList list = (OilSupplierJDtoList) oilSupplierDialog.getHolder();
            _oilSupplier = list.get(position - 1);
        }
    }

    /**
     * Fills the API quality search dialog and stores the pick, with the same "not select" offset
     * as the supplier dialog.
     */
    private class ListenerOilApiQualityRequest implements RequestListener<OilApiQualityJDtoList>, OnItemClicked<String> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            oilApiQualityProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final OilApiQualityJDtoList oilApiQualityJDtoList) {
            oilApiQualityProgressBar.setVisibility(View.GONE);
            if (isLogEnable())
                Log.i(TAG, oilApiQualityJDtoList.toString());

            // Keeps only qualities flagged as gear or petrol.
            final OilApiQualityJDtoList oilApiQualityJDtoSelected = new OilApiQualityJDtoList();
            for (OilApiQualityJDto oilJDto : oilApiQualityJDtoList) {
                if (oilJDto.isGear() || oilJDto.isPetrol())
                    oilApiQualityJDtoSelected.add(oilJDto);
            }

            if (isEditMode) {
                // The edited record's quality is appended when the filter dropped it, so it can
                // still be preselected; the match is done by id.
                OilApiQualityJDto oilApiQualityJDto = editGearOilServiceJDto.getOilApiQuality();
                if (oilApiQualityJDto != null) {
                    boolean found = false;
                    for (OilApiQualityJDto tmpOilApiQualityJDto : oilApiQualityJDtoSelected)
                        if (oilApiQualityJDto.getId().longValue() == tmpOilApiQualityJDto.getId().longValue()) {
                            found = true;
                            break;
                        }
                    if (!found)
                        oilApiQualityJDtoSelected.add(oilApiQualityJDto);
                }
            }

            // Sorted by the type's natural order after any append, so labels and holder stay
            // aligned.
            Collections.sort(oilApiQualityJDtoSelected);

            // Labels are the API strings, behind a leading "not select" entry.
            List<String> listOfItems = new ArrayList<>();
            listOfItems.add(0, getString(R.string.not_select));
            for (OilApiQualityJDto tmpOilJDto : oilApiQualityJDtoSelected)
                listOfItems.add(tmpOilJDto.getApi());

            oilApiQualityDialog
                    .setSearchHint(getString(R.string.msg_enter_oil_api_quality))
                    .setList(listOfItems)
                    .setHolder(oilApiQualityJDtoSelected)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // When editing, the stored quality is checked at its holder index plus one.
            if (isEditMode) {
                OilApiQualityJDto oilApiQualityJDto = editGearOilServiceJDto.getOilApiQuality();
                if (oilApiQualityJDto != null) {
                    for (int i = 0; i < oilApiQualityJDtoSelected.size(); i++) {
                        OilApiQualityJDto tmpOilApiQualityJDto = oilApiQualityJDtoSelected.get(i);
                        if (oilApiQualityJDto.getId().longValue() == tmpOilApiQualityJDto.getId().longValue()) {
                            oilApiQualityDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable())
                Log.i(TAG, "select oil api quality in position:" + item);
            if (position <= 0) {
                _apiQuality = null;
                return;
            }
            OilApiQualityJDtoList list = (OilApiQualityJDtoList) oilApiQualityDialog.getHolder();
            _apiQuality = list.get(position - 1);
        }
    }

    /**
     * Fills the viscosity search dialog from oil types and stores the pick. Unlike the other two
     * dialogs, the list is not filtered and nothing is appended in edit mode.
     */
    private class ListenerEngineOilTypeRequest implements RequestListener<EngineOilTypeJDtoList>, OnItemClicked<String> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            oilTypeProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final EngineOilTypeJDtoList gearOilTypeJDtoList) {
            oilTypeProgressBar.setVisibility(View.GONE);
            if (isLogEnable())
                Log.i(TAG, gearOilTypeJDtoList.toString());

            // The received list is sorted in place and then used as the holder, so labels and
            // holder share one order.
            Collections.sort(gearOilTypeJDtoList);

            List<String> listOfItems = new ArrayList<>();
            listOfItems.add(0, getString(R.string.not_select));
            for (EngineOilTypeJDto engineOilTypeJDto : gearOilTypeJDtoList)
                listOfItems.add(engineOilTypeJDto.getName());

            oilViscosityDialog
                    .setSearchHint(getString(R.string.msg_enter_oil_viscosity))
                    .setList(listOfItems)
                    .setHolder(gearOilTypeJDtoList)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // When editing, the stored oil type is checked at its index plus one. If it is not in
            // the list, "not select" stays checked and submit will send no oil type.
            if (isEditMode) {
                EngineOilTypeJDto editEngineOilTypeJDto = editGearOilServiceJDto.getGearOilType();
                if (editEngineOilTypeJDto != null) {
                    for (int i = 0; i < gearOilTypeJDtoList.size(); i++) {
                        EngineOilTypeJDto engineOilTypeJDto = gearOilTypeJDtoList.get(i);
                        if (editEngineOilTypeJDto.getId().longValue() == engineOilTypeJDto.getId().longValue()) {
                            oilViscosityDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable())
                Log.i(TAG, "select oil viscosity in position:" + item);
            if (position <= 0) {
                _engineOilType = null;
                return;
            }
            EngineOilTypeJDtoList list = (EngineOilTypeJDtoList) oilViscosityDialog.getHolder();
            _engineOilType = list.get(position - 1);
        }
    }

    /**
     * Sends the edited record with a loading dialog showing. On success the caller gets RESULT_OK
     * with the car and the record returned by the server; on failure the activity stays open for
     * another try.
     */
    private void performRequestForUpdateGearOilService(final long scarId, final long gearOilServiceId, final GearOilServiceJDto gearOilServiceJDto) {
        showLoadingDialog();
        UpdateGearOilServiceRequest request = new UpdateGearOilServiceRequest(scarId, gearOilServiceId, gearOilServiceJDto);
        spiceManager.execute(request, new RequestListener<GearOilServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(GearOilServiceJDto gearOilServiceJDtoSuccess) {
                if (isLogEnable())
                    Log.i(TAG, "update successful.");
                if (dialog != null)
                    dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("scar", scar);
                intent.putExtra("gearOilServiceJDtoKey", gearOilServiceJDtoSuccess);
                setResult(Activity.RESULT_OK, addExtraTrackingData(intent));
                finish();
            }
        });
    }

    /**
     * Wraps the gear oil record in a new ServiceJDto for the chosen shop and sends it for the car.
     * On success the caller gets RESULT_OK carrying only the tracking extra.
     */
    private void performRequestForNewService(final long agencyId, final long carId, final GearOilServiceJDto gearOilServiceJDto) {
        showLoadingDialog();
        final ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(agencyId);
        serviceJDto.setGearOilService(gearOilServiceJDto);
        AddNewServiceRequest request = new AddNewServiceRequest(carId, serviceJDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(final ServiceJDto serviceJDto) {
                if (isLogEnable())
                    Log.i(TAG, "submit successful.");
                if (dialog != null)
                    dialog.dismiss();
                final Intent intent = new Intent();

                setResult(Activity.RESULT_OK, addExtraTrackingData(intent));
                finish();
            }
        });
    }

    /**
     * Same as the standalone version, except the service is sent as a sub-service of the given
     * parent service, and the shop id also goes to the request itself.
     */
    private void performRequestForNewService(final long agencyId, final long carId, final long parentServiceId, final GearOilServiceJDto gearOilServiceJDto) {
        showLoadingDialog();
        final ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(agencyId);
        serviceJDto.setGearOilService(gearOilServiceJDto);
        AddNewSubServiceRequest request = new AddNewSubServiceRequest(agencyId, carId, parentServiceId, serviceJDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(final ServiceJDto serviceJDto) {
                if (isLogEnable())
                    Log.i(TAG, "submit successful.");
                if (dialog != null)
                    dialog.dismiss();
                final Intent intent = new Intent();

                setResult(Activity.RESULT_OK, addExtraTrackingData(intent));
                finish();
            }
        });
    }

}
