/*
 * Runs the form that records an engine oil service for one car, either creating a new record or
 * editing an existing one chosen by the launching intent. onCreate checks the intent extras, wires
 * every widget listener, pre-fills the fields in edit mode and then starts five loaders. Service
 * shops and technicians come from local data and feed their listeners synchronously, while oil
 * suppliers, API qualities and engine oil types are fetched through spiceManager with cached
 * results. Each loader's listener fills a choice widget and stores the user's pick in one of the
 * underscore-prefixed fields, which SubmitButtonListener later validates and packs into an
 * EngineOilServiceJDto. The record is sent as an update, a new service or a sub-service, and on
 * success the activity returns RESULT_OK with the tracking extra echoed back.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.inapp.ClickTrackerDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilApiQualityJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilApiQualityJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.EngineOilTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilApiQualityRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilSupplierRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateEngineOilServiceRequest;
import ir.solnevo.app.rentalcar.util.adapter.OnChangedValueListener;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateValueSpinner;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;
import ir.solnevo.app.rentalcar.util.helper.SupplierHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgencyServiceAddEngineOilService extends BaseAppCompatActivity {
    /**
     * Log tag returned by getTag and used for every log line in this activity.
     */
    public static final String TAG = "engineOil-Add";

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * View references bound once in onCreate; the submit listener reads their checked states and
     * the number watchers stored in their tags.
     */
    Spinner serviceShopTitleSpinner;
    Spinner technicianNameSpinner;
    EditText currentKilometer;
    LinearLayout nextKilometerLayout;
    EditText nextKilometer;
    LinearLayout engineOilLayout;
    LinearLayout engineOilNameLayout;
    EditText engineOilNameValue;
    CheckBox engineOilChanged;
    CheckBox oilFilterChanged;
    CheckBox airFilterChanged;
    CheckBox cabinFilterChanged;
    CheckBox fuelFilterChanged;
    RadioGroup brakeOilRadioGroup;
    RadioButton brakeOilChecked;
    RadioButton brakeOilChanged;
    ImageView brakeOilClear;
    RadioGroup hydraulicOilRadioGroup;
    RadioButton hydraulicOilChecked;
    RadioButton hydraulicOilChanged;
    ImageView hydraulicOilClear;
    CheckBox batteryWaterChecked;
    Button submitBtn;
    CheckBox vaskasinChecked;
    LinearLayout vaskasinValueLayout;
    RadioGroup antifreezeRadioGroup;
    ImageView antifreezeClear;
    RadioButton antifreezeChecked;
    RadioButton antifreezeChanged;

    CheckBox engineInsideWashed;
    CheckBox throttleWashed;
    EditText totalPrice;
    AutoCompleteTextView additionalDetails;
    /**
     * Choice widgets each bind a clickable root layout and a value TextView; the helper classes
     * and request listeners below give them their item lists and click handlers.
     */
    ChoiceDialog nextKilometerValueDialog;
    ChoiceDialog changedEngineOilValueDialog;
    ChoiceDialog reducedEngineOilValueDialog;
    ChoiceSearchDialog oilSupplierDialog;
    ChoiceSearchDialog oilApiQualityDialog;
    ChoiceSearchDialog oilViscosityDialog;
    ChoiceDialog nextDateDialog;
    ChoiceDialog vaskasinValueDialog;

    /**
     * One progress bar per loader, hidden in onCreate and shown while that loader's data is
     * pending.
     */
    ProgressBar serviceShopProgressBar;
    ProgressBar technicianProgressBar;
    ProgressBar oilSupplierProgressBar;
    ProgressBar oilTypeProgressBar;
    ProgressBar oilApiQualityProgressBar;

    /**
     * Current picks from the choice dialogs; null means the "not selected" entry is chosen. The
     * dialog click handlers write them and the submit listener reads them.
     */
    private OilSupplierJDto _oilSupplier;
    private OilApiQualityJDto _apiQuality;
    private EngineOilTypeJDto _engineOilType;
    /**
     * Oil amounts parsed from the chosen oil_level_value strings; a parse failure or the "not
     * selected" entry leaves them null.
     */
    private Float _addOilLevelValue;
    private Float _reduceOilLevelValue;
    private Float _vaskasinValue;
    /**
     * Day offset taken from next_date_inspect_value for the chosen entry; submit adds it to the
     * current date to get the next check time.
     */
    private Integer _nextDayValue;
    /**
     * Set by the shop and technician spinners; submit refuses to continue while either is null,
     * and picking a new shop sets the technician back to null.
     */
    private ServiceShopJDto _serviceShop = null;
    private TechnicianJDto _technician = null;

    /**
     * Car the record belongs to; its id is part of every save request, so onCreate closes the
     * activity when the intent carries none.
     */
    private SCarJDto scar;
    private boolean isEditMode = false;
    /**
     * Record being edited; it pre-fills the form and decides which shop, technician, supplier, API
     * quality and oil type get pre-selected.
     */
    private EngineOilServiceJDto editEngineOilServiceJDto;
    /**
     * Optional parent service from the intent; when present and not editing, its valid kilometer
     * pre-fills the form and the record is saved as a sub-service of it.
     */
    private ServiceJDto extraServiceJDto;
    private ServiceShopJDto extraServiceShopJDto;
    /**
     * Created lazily by getApiClickTracker and saved in onStop only if it was ever created.
     */
    private ClickTrackerDto apiClickTracker = null;
    /**
     * Opaque value from the launching intent, copied into every result intent by
     * addExtraTrackingData.
     */
    private Serializable trackingData;

    /**
     * Loads the tracker on first use under the "clickapiengine_dto" key, the same key onStop saves
     * it under, so click counts kept during one visit reach the next one.
     */
    public synchronized ClickTrackerDto getApiClickTracker() {
        if (apiClickTracker == null) {
            apiClickTracker = getClickTracker("clickapiengine_dto");
        }
        return apiClickTracker;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The null check skips saving when no API quality list was loaded and no quality was
        // clicked; saving happens only when isChangedAndClearFlag returns true.
        if (apiClickTracker != null) {
            if (apiClickTracker.isChangedAndClearFlag()) {
                saveClickTracker(apiClickTracker, "clickapiengine_dto");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_engine_oil_service);
        setTitle(R.string.add_engine_oil_service);

        serviceShopTitleSpinner = (Spinner) findViewById(R.id.service_shop_title);
        technicianNameSpinner = (Spinner) findViewById(R.id.technician_name_spinner);
        currentKilometer = (EditText) findViewById(R.id.current_kilometer);
        nextKilometerLayout = (LinearLayout) findViewById(R.id.next_kilometer_layout);
        nextKilometer = (EditText) findViewById(R.id.next_kilometer);
        engineOilLayout = (LinearLayout) findViewById(R.id.engine_oil_details);
        engineOilNameLayout = (LinearLayout) findViewById(R.id.engine_oil_name_layout);
        engineOilNameValue = (EditText) findViewById(R.id.engine_oil_name);
        engineOilChanged = (CheckBox) findViewById(R.id.engine_oil_changed);
        oilFilterChanged = (CheckBox) findViewById(R.id.oil_filter_changed);
        airFilterChanged = (CheckBox) findViewById(R.id.air_filter_changed);
        cabinFilterChanged = (CheckBox) findViewById(R.id.cabin_filter_changed);
        fuelFilterChanged = (CheckBox) findViewById(R.id.fuel_filter_changed);

        brakeOilRadioGroup = (RadioGroup) findViewById(R.id.brake_oil_radio_group);
        brakeOilChecked = (RadioButton) findViewById(R.id.brake_oil_checked);
        brakeOilChanged = (RadioButton) findViewById(R.id.brake_oil_changed);
        brakeOilClear = (ImageView) findViewById(R.id.brake_oil_clear);

        hydraulicOilRadioGroup = (RadioGroup) findViewById(R.id.hydraulic_radio_group);
        hydraulicOilChecked = (RadioButton) findViewById(R.id.hydraulic_oil_checked);
        hydraulicOilChanged = (RadioButton) findViewById(R.id.hydraulic_oil_changed);
        hydraulicOilClear = (ImageView) findViewById(R.id.hydraulic_oil_clear);

        batteryWaterChecked = (CheckBox) findViewById(R.id.battery_water_checked);
        serviceShopProgressBar = (ProgressBar) findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = (ProgressBar) findViewById(R.id.technicianProgressBar);
        oilSupplierProgressBar = (ProgressBar) findViewById(R.id.oilSupplierProgressBar);
        oilTypeProgressBar = (ProgressBar) findViewById(R.id.oilTypeProgressBar);
        oilApiQualityProgressBar = (ProgressBar) findViewById(R.id.oilApiQualityProgressBar);
        // Buttons
        submitBtn = (Button) findViewById(R.id.submitBtn);

        vaskasinChecked = (CheckBox) findViewById(R.id.vaskasin_checked);
        vaskasinValueLayout = (LinearLayout) findViewById(R.id.vaskasin_value_layout);
        antifreezeRadioGroup = (RadioGroup) findViewById(R.id.antifreeze_radio_group);
        antifreezeChecked = (RadioButton) findViewById(R.id.antifreeze_checked);
        antifreezeChanged = (RadioButton) findViewById(R.id.antifreeze_changed);
        antifreezeClear = (ImageView) findViewById(R.id.antifreeze_clear);
        engineInsideWashed = (CheckBox) findViewById(R.id.engine_inside_washed);
        throttleWashed = (CheckBox) findViewById(R.id.throttle_washed);
        totalPrice = (EditText) findViewById(R.id.total_price);
        additionalDetails = (AutoCompleteTextView) findViewById(R.id.additional_details);

        // Suggestions come from the stored details dictionary, to which submit adds each detail
        // text it sends; a threshold of 1 lets suggestions appear after the first typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        additionalDetails.setAdapter(adapter);
        additionalDetails.setThreshold(1);

        LinearLayout root_next_kilometer_value = (LinearLayout) findViewById(R.id.root_next_kilometer_value);
        LinearLayout root_changed_engine_oil_value = (LinearLayout) findViewById(R.id.root_changed_engine_oil_value);
        LinearLayout root_reduce_engine_oil_level = (LinearLayout) findViewById(R.id.root_reduce_engine_oil_level);
        LinearLayout root_oil_supplier = (LinearLayout) findViewById(R.id.root_oil_supplier);
        LinearLayout root_oil_api_quality = (LinearLayout) findViewById(R.id.root_oil_api_quality);
        LinearLayout root_oil_viscosity = (LinearLayout) findViewById(R.id.root_oil_viscosity);
        LinearLayout root_next_date = (LinearLayout) findViewById(R.id.root_next_date);

        TextView next_kilometer_value = (TextView) findViewById(R.id.next_kilometer_value_TextView);
        TextView changed_engine_oil_value = (TextView) findViewById(R.id.changed_engine_oil_value_TextView);
        TextView reduce_engine_oil_level = (TextView) findViewById(R.id.reduce_engine_oil_level_TextView);
        TextView oil_supplier = (TextView) findViewById(R.id.oil_support_TextView);
        TextView oil_api_quality = (TextView) findViewById(R.id.oil_api_quality_TextView);
        TextView oil_viscosity = (TextView) findViewById(R.id.oil_viscosity_TextView);
        TextView next_date = (TextView) findViewById(R.id.next_date_TextView);
        TextView vaskasin_value = (TextView) findViewById(R.id.vaskasin_value_TextView);

        // INVISIBLE rather than GONE keeps each bar's space in the layout, so showing it later
        // does not move the fields around it.
        serviceShopProgressBar.setVisibility(View.INVISIBLE);
        technicianProgressBar.setVisibility(View.INVISIBLE);
        oilSupplierProgressBar.setVisibility(View.INVISIBLE);
        oilTypeProgressBar.setVisibility(View.INVISIBLE);
        oilApiQualityProgressBar.setVisibility(View.INVISIBLE);


        // The dialogs are built before the intent checks below, but their items and handlers are
        // set only later by UpdateOilValueSpinner, UpdateNextDateSpinner and the request
        // listeners.
        nextKilometerValueDialog = new ChoiceDialog(this, root_next_kilometer_value, next_kilometer_value);
        changedEngineOilValueDialog = new ChoiceDialog(this, root_changed_engine_oil_value, changed_engine_oil_value);
        reducedEngineOilValueDialog = new ChoiceDialog(this, root_reduce_engine_oil_level, reduce_engine_oil_level);
        oilSupplierDialog = new ChoiceSearchDialog(this, root_oil_supplier, oil_supplier);
        oilApiQualityDialog = new ChoiceSearchDialog(this, root_oil_api_quality, oil_api_quality);
        oilViscosityDialog = new ChoiceSearchDialog(this, root_oil_viscosity, oil_viscosity);
        nextDateDialog = new ChoiceDialog(this, root_next_date, next_date);
        vaskasinValueDialog = new ChoiceDialog(this, vaskasinValueLayout, vaskasin_value);

        // Get data from intent.
        if (getCurrentServiceShop() == null) {
            // Without the current service shop neither the shop spinner nor the technician spinner
            // can be filled, so the activity closes here without setting a result, unlike the
            // exits below.
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        extraServiceJDto = (ServiceJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");

        // The assignment sits inside the condition; a missing car ends the activity with
        // RESULT_CANCELED, still passing the tracking data back to the caller.
        if ((scar = (SCarJDto) getIntent().getSerializableExtra("scar")) == null) {
            if (isLogEnable()) {
                Log.i(TAG, "scar is empty!");
            }
            Intent extra = addExtraTrackingData(new Intent());
            this.setResult(RESULT_CANCELED, extra);
            finish();
            return;
        }

        // Edit mode needs both the record and its service shop, because the listeners later match
        // them by id to pre-select spinners; a missing one cancels the activity just like a
        // missing car.
        if ((isEditMode = getIntent().getBooleanExtra("editKey", false))) {
            editEngineOilServiceJDto = (EngineOilServiceJDto) getIntent().getSerializableExtra("engineOilServiceJDtoKey");
            extraServiceShopJDto = (ServiceShopJDto) getIntent().getSerializableExtra("serviceShopJDtoKey");
            if (editEngineOilServiceJDto == null || extraServiceShopJDto == null) {
                if (isLogEnable()) {
                    Log.i(TAG, "engine oil service jdto or service shop is empty!");
                }
                Intent extra = addExtraTrackingData(new Intent());
                this.setResult(RESULT_CANCELED, extra);
                finish();
                return;
            }
        }

        // The watcher is kept as the view's tag, and the submit listener and the kilometer
        // suggestion listener cast the tag back to read its parsed number, so every numeric field
        // must get its watcher here before those listeners can run.
        NumberTextWatcher watcher = new NumberTextWatcher(currentKilometer);
        currentKilometer.setTag(watcher);
        currentKilometer.addTextChangedListener(watcher);

        watcher = new NumberTextWatcher(nextKilometer);
        nextKilometer.setTag(watcher);
        nextKilometer.addTextChangedListener(watcher);

        // Suggests a distance to add to the current kilometer; only events of type 1 are handled,
        // e.g. a current reading of 12000 and a chosen value of 5000 write 17000 into the
        // next-kilometer field, and any parse or cast failure is only printed.
        new UpdateValueSpinner(this, nextKilometerValueDialog, R.array.kilometer_suggestion_value)
                .setIncludeNotSelect(true)
                .setIncludeOther(false)
                .setZeroDefault(false)
                .setPostfix("+ " + getString(R.string.kilometer))
                .setNumberBeautify(true)
                .setListener((value, type) -> {
                    if (isLogEnable()) {
                        Log.i(TAG, "select: value:" + value + ", type:" + type);
                    }
                    if (type == 1) {
                        try {
                            NumberTextWatcher currentWatcher = (NumberTextWatcher) currentKilometer.getTag();
                            int number = currentWatcher.number + Integer.parseInt((String) value);
                            nextKilometer.setText(number + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build();

        watcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(watcher);
        totalPrice.addTextChangedListener(watcher);

        // Both engine oil sections start hidden; the checkbox below shows the details, and the oil
        // name row appears only when the supplier handler sees position 1.
        engineOilLayout.setVisibility(View.GONE);
        engineOilNameLayout.setVisibility(View.GONE);
        engineOilChanged.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                engineOilLayout.setVisibility(View.VISIBLE);
            } else {
                engineOilLayout.setVisibility(View.GONE);
            }
        });

        vaskasinValueLayout.setVisibility(View.GONE);
        // Unchecking also sets the amount to 0, so a value picked earlier is not sent with an
        // unchecked box.
        vaskasinChecked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                vaskasinValueLayout.setVisibility(View.VISIBLE);
            } else {
                vaskasinValueLayout.setVisibility(View.GONE);
                _vaskasinValue = 0f;
            }
        });

        // The boolean decides the first checked item: false leaves "not selected" checked, so the
        // user must pick an added amount before submit accepts an engine oil change, while true
        // pre-checks the first real value for the reduced and vaskasin amounts.
        UpdateOilValueSpinner changedEngineOilValue = new UpdateOilValueSpinner(changedEngineOilValueDialog, (value) -> {
            try {
                _addOilLevelValue = value != null ? Float.parseFloat((String) value) : null;
            } catch (Exception e) {
                e.printStackTrace();
                _addOilLevelValue = null;
            }
        }, false);
        UpdateOilValueSpinner reducedEngineOilValue = new UpdateOilValueSpinner(reducedEngineOilValueDialog, (value) -> {
            try {
                _reduceOilLevelValue = value != null ? Float.parseFloat((String) value) : null;
            } catch (Exception e) {
                e.printStackTrace();
                _reduceOilLevelValue = null;
            }
        }, true);
        UpdateOilValueSpinner vaskasinValue = new UpdateOilValueSpinner(vaskasinValueDialog, (value) -> {
            try {
                _vaskasinValue = value != null ? Float.parseFloat((String) value) : null;
            } catch (Exception e) {
                e.printStackTrace();
                _vaskasinValue = null;
            }
        }, true);
        // The listener receives the Integer day offset of the chosen entry, or null for "not
        // selected", which submit rejects only when adding a new record.
        new UpdateNextDateSpinner(nextDateDialog, (value) -> {
            _nextDayValue = value != null ? (Integer) value : null;
        });

        // clearCheck runs before the icon is hidden because clearing fires the group's change
        // listener too; the listener then sees the icon still visible and does nothing, after
        // which the icon is hidden.
        brakeOilClear.setOnClickListener(v -> {
            brakeOilRadioGroup.clearCheck();
            brakeOilClear.setVisibility(View.GONE);
        });
        // The first check in the group fades the clear icon in over 300 ms; later changes leave it
        // alone because it is already visible.
        brakeOilRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (brakeOilClear.getVisibility() != View.VISIBLE) {
                brakeOilClear.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(radioGroup.getContext(), R.anim.fade_in);
                anim.setDuration(300);
                brakeOilClear.startAnimation(anim);
            }
        });
        hydraulicOilClear.setOnClickListener(v -> {
            hydraulicOilRadioGroup.clearCheck();
            hydraulicOilClear.setVisibility(View.GONE);
        });
        hydraulicOilRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (hydraulicOilClear.getVisibility() != View.VISIBLE) {
                hydraulicOilClear.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(radioGroup.getContext(), R.anim.fade_in);
                anim.setDuration(300);
                hydraulicOilClear.startAnimation(anim);
            }
        });
        antifreezeClear.setOnClickListener(v -> {
            antifreezeRadioGroup.clearCheck();
            antifreezeClear.setVisibility(View.GONE);
        });
        antifreezeRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (antifreezeClear.getVisibility() != View.VISIBLE) {
                antifreezeClear.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(radioGroup.getContext(), R.anim.fade_in);
                anim.setDuration(300);
                antifreezeClear.startAnimation(anim);
            }
        });

        // Adding Listener to submit button.
        submitBtn.setOnClickListener(new SubmitButtonListener());

        // Pre-filling runs after all listeners are attached, so checking a box here also opens its
        // section, e.g. a checked engine oil box shows the oil details layout.
        if (isEditMode) {
            EngineOilServiceJDto jdto = editEngineOilServiceJDto;
            currentKilometer.setText(String.format(Locale.getDefault(), "%d", jdto.getCurrentKilometer()));
            nextKilometer.setText(String.format(Locale.getDefault(), "%d", jdto.getNextKilometer()));
            engineOilChanged.setChecked(jdto.isEngineOilChanged());
            if (jdto.isEngineOilChanged()) {
                // Amounts are matched by exact float equality against the dialog strings, so a
                // stored 4.0 is checked only if some entry parses to exactly 4.0.
                changedEngineOilValue.selectFloatValue(jdto.getChangedEngineOilValue());
                reducedEngineOilValue.selectFloatValue(jdto.getReduceEngineOilLevel());
                if (jdto.getEngineOilName() != null) {
                    engineOilNameValue.setText(jdto.getEngineOilName());
                }
            }
            oilFilterChanged.setChecked(jdto.isOilFilterChanged());
            airFilterChanged.setChecked(jdto.isAirFilterChanged());
            cabinFilterChanged.setChecked(jdto.isCabinFilterChanged());
            fuelFilterChanged.setChecked(jdto.isFuelFilterChanged());
            // Each group's two buttons are set in turn; a RadioGroup keeps at most one checked, so
            // if both flags are true the second call wins.
            brakeOilChecked.setChecked(jdto.isBrakeOilChecked());
            brakeOilChanged.setChecked(jdto.isBrakeOilChanged());
            hydraulicOilChecked.setChecked(jdto.isHydraulicOilChecked());
            hydraulicOilChanged.setChecked(jdto.isHydraulicOilChanged());
            batteryWaterChecked.setChecked(jdto.isBatteryWaterChecked());
            antifreezeChecked.setChecked(jdto.isAntifreezeChecked());
            antifreezeChanged.setChecked(jdto.isAntifreezeChanged());
            engineInsideWashed.setChecked(jdto.isEngineInsideWashed());
            throttleWashed.setChecked(jdto.isThrottleWashed());
            vaskasinChecked.setChecked(jdto.isVaskasinChecked());
            if (jdto.isVaskasinChecked()) {
                vaskasinValue.selectFloatValue(jdto.getAddedVaskasinValue());
            }
            // Prices and kilometers are written as formatted text; the number watchers attached
            // above turn that text back into the numbers that submit reads.
            totalPrice.setText(String.format(Locale.getDefault(), "%d", jdto.getTotalPrice()));
            additionalDetails.setText(jdto.getAdditionalDetails());

            // The same button triggers the update request in edit mode, so only its label changes
            // here.
            submitBtn.setText(R.string.edit);
        } else if (extraServiceJDto != null) {
            Integer km = extraServiceJDto.getValidCurrentKilometer();
            if (km != null) {
                currentKilometer.setText(String.format(Locale.getDefault(), "%d", km));
            }
        }

        // The first two loaders complete synchronously from local data; the other three start
        // network requests whose listeners fill the dialogs later.
        performRequestForServiceShops();
        performRequestForOilSupplier();
        performRequestForEngineOilType();
        performRequestForOilApiQuality();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow cancels the form but still returns the tracking data,
            // matching the other cancel paths.
            case android.R.id.home: {
                Intent extra = addExtraTrackingData(new Intent());
                this.setResult(RESULT_CANCELED, extra);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a short toast, so no
     * request is sent until every rule holds; the built record then goes to one of three save
     * paths.
     */
    private class SubmitButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Built fresh on every click, so a failed validation leaves nothing behind.
            EngineOilServiceJDto engineOilServiceJDto = new EngineOilServiceJDto();

            if (_serviceShop == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_agency, Toast.LENGTH_SHORT).show();
                return;
            }
            if (_technician == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_technician, Toast.LENGTH_SHORT).show();
                return;
            }

            NumberTextWatcher watcher;
            watcher = (NumberTextWatcher) currentKilometer.getTag();
            int _currentKilometerInt = watcher.number;
            watcher = (NumberTextWatcher) nextKilometer.getTag();
            int _nextKilometerInt = watcher.number;

            // Next kilometer must be strictly greater, e.g. 12000 and 12000 are rejected, as is an
            // empty next field if the watcher keeps 0 for it.
            if (_currentKilometerInt >= _nextKilometerInt) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_greater_than_next_kilometer, Toast.LENGTH_SHORT).show();
                return;
            }

            // Oil details are validated and copied only when the box is checked; otherwise none of
            // them are set on the record, even if the user picked values before unchecking.
            if (engineOilChanged.isChecked()) {
                if (_addOilLevelValue == null) {
                    Toast.makeText(getBaseContext(), R.string.msg_validation_enter_add_oil_level, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reduced amount is optional and defaults to 0 here, which also stays in the
                // field for later clicks.
                if (_reduceOilLevelValue == null) {
                    _reduceOilLevelValue = 0f;
                }
                if (_oilSupplier == null) {
                    Toast.makeText(getBaseContext(), R.string.msg_validation_choose_oil_supplier, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (_apiQuality == null) {
                    Toast.makeText(getBaseContext(), R.string.msg_validation_choose_oil_api_quality, Toast.LENGTH_SHORT).show();
                    return;
                }
                engineOilServiceJDto.setChangedEngineOilValue(_addOilLevelValue);
                engineOilServiceJDto.setReduceEngineOilLevel(_reduceOilLevelValue);
                // Only ids are sent for the linked supplier, oil type and API quality, wrapped in
                // new objects built from those ids.
                engineOilServiceJDto.setOilSupplier(new OilSupplierJDto(_oilSupplier.getId()));
                // The free-text oil name is sent only while its row is shown, i.e. when the
                // supplier at position 1 is chosen, and only if it is not empty.
                if (engineOilNameLayout.getVisibility() == View.VISIBLE) {
                    String engineOilName = engineOilNameValue.getText().toString();
                    if (!engineOilName.isEmpty()) {
                        engineOilServiceJDto.setEngineOilName(engineOilName);
                    }
                }
                if (_engineOilType != null) {
                    engineOilServiceJDto.setEngineOilType(new EngineOilTypeJDto(_engineOilType.getId()));
                }
                engineOilServiceJDto.setOilApiQuality(new OilApiQualityJDto(_apiQuality.getId()));
            }

            // A next inspection date is required when adding; when editing, a missing choice
            // simply leaves nextCheckAt unset.
            if (_nextDayValue == null && !isEditMode) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_next_inspect_date, Toast.LENGTH_SHORT).show();
                return;
            }
            engineOilServiceJDto.setTechnician(new TechnicianJDto(_technician.getId()));

            engineOilServiceJDto.setCurrentKilometer(_currentKilometerInt);
            engineOilServiceJDto.setNextKilometer(_nextKilometerInt);
            engineOilServiceJDto.setEngineOilChanged(engineOilChanged.isChecked());
            engineOilServiceJDto.setOilFilterChanged(oilFilterChanged.isChecked());
            engineOilServiceJDto.setAirFilterChanged(airFilterChanged.isChecked());
            engineOilServiceJDto.setCabinFilterChanged(cabinFilterChanged.isChecked());
            engineOilServiceJDto.setFuelFilterChanged(fuelFilterChanged.isChecked());
            engineOilServiceJDto.setBrakeOilChecked(brakeOilChecked.isChecked());
            engineOilServiceJDto.setBrakeOilChanged(brakeOilChanged.isChecked());
            engineOilServiceJDto.setHydraulicOilChecked(hydraulicOilChecked.isChecked());
            engineOilServiceJDto.setHydraulicOilChanged(hydraulicOilChanged.isChecked());
            engineOilServiceJDto.setBatteryWaterChecked(batteryWaterChecked.isChecked());

            engineOilServiceJDto.setVaskasinChecked(vaskasinChecked.isChecked());
            // The amount defaults to 0 even when the box is unchecked, so the record always
            // carries a number.
            if (_vaskasinValue == null) {
                _vaskasinValue = 0f;
            }
            engineOilServiceJDto.setAddedVaskasinValue(_vaskasinValue);
            engineOilServiceJDto.setAntifreezeChecked(antifreezeChecked.isChecked());
            engineOilServiceJDto.setAntifreezeChanged(antifreezeChanged.isChecked());
            engineOilServiceJDto.setEngineInsideWashed(engineInsideWashed.isChecked());
            engineOilServiceJDto.setThrottleWashed(throttleWashed.isChecked());
            // Non-empty details are sent and added to the suggestion dictionary; when editing a
            // record that had details and the field is now empty, an empty string is sent rather
            // than leaving the field unset.
            if (additionalDetails.getText().length() > 0) {
                String val = additionalDetails.getText().toString();
                engineOilServiceJDto.setAdditionalDetails(val);

                //Add word to details dictionary.
                addWordToDetailsDic(val);
            } else if (isEditMode && editEngineOilServiceJDto.getAdditionalDetails() != null) {
                engineOilServiceJDto.setAdditionalDetails("");
            }
            engineOilServiceJDto.setTotalPrice(((NumberTextWatcher) totalPrice.getTag()).number);
            // The next check time is counted from now, e.g. an offset of 30 gives the current
            // moment plus 30 days, with Calendar rolling over month and year ends.
            if (_nextDayValue != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, _nextDayValue);
                engineOilServiceJDto.setNextCheckAt(calendar.getTime());
            }

            // Edit mode updates the existing record; otherwise a missing parent service creates a
            // standalone service and a present one creates a sub-service under it.
            if (isEditMode) {
                performRequestForUpdateEngineOilService(scar.getId(), editEngineOilServiceJDto.getId(), engineOilServiceJDto);
            } else if (extraServiceJDto == null) {
                performRequestForNewService(_serviceShop.getId(), scar.getId(), engineOilServiceJDto);
            } else {
                performRequestForNewService(_serviceShop.getId(), scar.getId(), extraServiceJDto.getId(), engineOilServiceJDto);
            }
        }
    }

    /**
     * Handles the shop list: it keeps shops offering oil change, fills the shop spinner and, on
     * selection, reloads the technicians for that shop.
     */
    private class ListenerServiceShopRequest implements
            RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The same error path as the other loaders shows a connectivity or server snackbar.
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            serviceShopProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, serviceShopJDtoList.toString());
            }

            // A shop is kept when any of its types has an English name equal, ignoring case, to
            // the oil change type value; shops with a null type list are dropped.
            ServiceShopJDtoList filterList = new ServiceShopJDtoList();
            for (ServiceShopJDto jDto : serviceShopJDtoList) {
                List<ServiceShopTypeJDto> list = jDto.getShopTypes();
                if (list != null) {
                    for (ServiceShopTypeJDto sJDto : list) {
                        if (sJDto.getNameEn().equalsIgnoreCase(ShopType.OIL_CHANGE.value)) {
                            filterList.add(jDto);
                        }
                    }
                }
            }

            List<String> array = new ArrayList<>();
            for (ServiceShopJDto s : filterList) {
                array.add(s.getTitle());
            }
            SimpleAdapter<String> dataAdapter = new SimpleAdapter<>(getApplicationContext(),
                    R.layout.filter_spinner_item, array);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter holds the filtered list itself, so a spinner position is also the index
            // into that list when an item is selected.
            dataAdapter.setHolder(filterList);

            // The listener is set before the adapter so the spinner's first selection is delivered
            // and loads technicians.
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(dataAdapter);

            // In edit mode the original shop is selected by id and the spinner is locked; if no id
            // matches, the selection stays at the first shop, but it is still locked.
            if (isEditMode) {
                for (int i = 0; i < filterList.size(); i++) {
                    if (extraServiceShopJDto.getId().longValue() == filterList.get(i).getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }
                serviceShopTitleSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Reads the shop from the adapter's holder rather than the string list, so the
            // position maps straight to a ServiceShopJDto.
            SimpleAdapter<String> dataAdapter = (SimpleAdapter<String>) serviceShopTitleSpinner.getAdapter();
            ServiceShopJDtoList data = (ServiceShopJDtoList)
                    dataAdapter.getHolder();
            _serviceShop = data.get(position);

            // A technician from the previous shop must not survive a shop change, so it is cleared
            // before the new list arrives.
            _technician = null;

            // The old technician list is emptied first, so the spinner shows nothing until the new
            // list is set.
            if (technicianNameSpinner.getChildCount() > 0) {
                ((SimpleAdapter<String>) technicianNameSpinner.getAdapter()).getListOfItems().clear();
                ((SimpleAdapter<String>) technicianNameSpinner.getAdapter()).notifyDataSetChanged();
            }
            performRequestForTechnicians(_serviceShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Handles the technician list; unlike the dialogs below there is no "not selected" entry, so a
     * spinner position is the list index.
     */
    private class ListenerTechnicianRequest implements
            RequestListener<TechnicianJDtoList>, AdapterView.OnItemSelectedListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(TechnicianJDtoList technicianJDtoList) {
            technicianProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, technicianJDtoList.toString());
            }

            List<String> array = new ArrayList<>();
            for (TechnicianJDto s : technicianJDtoList) {
                // Each item is shown as first name, a space, then last name.
                array.add(String.format("%s %s", s.getFirstName(), s.getLastName()));
            }
            SimpleAdapter<String> dataAdapter = new SimpleAdapter<>(getApplicationContext(),
                    R.layout.filter_spinner_item, array);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataAdapter.setHolder(technicianJDtoList);

            // Registering as the selection listener lets the spinner's default selection of the
            // first technician fill the field right away.
            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(dataAdapter);

            // Edit mode pre-selects the record's technician by id and locks the spinner so the
            // technician cannot change.
            if (isEditMode) {
                TechnicianJDto tech = editEngineOilServiceJDto.getTechnician();
                for (int i = 0; i < technicianJDtoList.size(); i++) {
                    if (tech.getId().longValue() == technicianJDtoList.get(i).getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }
                technicianNameSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            SimpleAdapter<String> dataAdapter = (SimpleAdapter<String>) technicianNameSpinner.getAdapter();
            TechnicianJDtoList data = (TechnicianJDtoList)
                    dataAdapter.getHolder();
            _technician = data.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Handles the oil supplier list: it builds the searchable dialog with a leading "not selected"
     * entry and maps the clicked positions back to suppliers.
     */
    private class ListenerOilSupplierRequest implements
            RequestListener<OilSupplierJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Hides this loader's bar on failure, as the API quality and oil type listeners do.
            oilSupplierProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(OilSupplierJDtoList oilSupplierJDtoList) {
            oilSupplierProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, oilSupplierJDtoList.toString());
            }

            // The helper's result replaces the downloaded list, and every later step works on that
            // result.
            oilSupplierJDtoList = SupplierHelper.applySelectiveEngineOil(oilSupplierJDtoList);

            // If the edited record's supplier is missing from the list, it is appended so it can
            // still be shown and pre-selected.
            if (isEditMode && editEngineOilServiceJDto.isEngineOilChanged()) {
                OilSupplierJDto oilSupplierJDto = editEngineOilServiceJDto.getOilSupplier();
                if (oilSupplierJDto != null) {
                    boolean flag = false;
                    for (int i = 0; i < oilSupplierJDtoList.size(); i++) {
                        if (oilSupplierJDto.getId().longValue() == oilSupplierJDtoList.get(i).getId().longValue()) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        oilSupplierJDtoList.add(oilSupplierJDto);
                    }
                }
            }

            // Sorting happens after the append, so the added supplier takes its sorted place and
            // dialog positions match the sorted holder.
            SortHelper.sort(oilSupplierJDtoList);

            // Index 0 is "not selected", so the supplier at list index i sits at dialog position i
            // + 1; the handlers below subtract 1 again.
            List<String> array = new ArrayList<>();
            array.add(0, getString(R.string.not_select));
            for (OilSupplierJDto s : oilSupplierJDtoList) {
                array.add(SupplierHelper.formatName(s));
            }

            oilSupplierDialog
                    .setSearchHint(getString(R.string.msg_enter_brand_name))
                    .setList(array)
                    .setHolder(oilSupplierJDtoList)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // In edit mode with a changed oil, the stored supplier is checked by id at its shifted
            // position; otherwise "not selected" stays checked.
            if (isEditMode && editEngineOilServiceJDto.isEngineOilChanged()) {
                OilSupplierJDto oilSupplierJDto = editEngineOilServiceJDto.getOilSupplier();
                if (oilSupplierJDto != null) {
                    for (int i = 0; i < oilSupplierJDtoList.size(); i++) {
                        if (oilSupplierJDto.getId().longValue() == oilSupplierJDtoList.get(i).getId().longValue()) {
                            oilSupplierDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable()) {
                Log.i(TAG, "select oil supplier in position:" + value);
            }

            // Position 1, the first supplier after sorting, shows the free-text oil name row;
            // every other position hides it, and submit then ignores the name.
            if (position == 1) {
                engineOilNameLayout.setVisibility(View.VISIBLE);
            } else {
                engineOilNameLayout.setVisibility(View.GONE);
            }

            // Position 0 or less means "not selected"; any other position is shifted by one to
            // index the holder list.
            if (position <= 0) {
                _oilSupplier = null;
            } else {
                OilSupplierJDtoList data = (OilSupplierJDtoList) oilSupplierDialog.getHolder();
                _oilSupplier = data.get(position - 1);
            }
        }
    }

    /**
     * Handles the API quality list: it filters entries by a stored setting, attaches click counts
     * and fills the searchable dialog.
     */
    private class ListenerOilApiQualityRequest implements
            RequestListener<OilApiQualityJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            oilApiQualityProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(OilApiQualityJDtoList oilApiQualityJDtoList) {
            oilApiQualityProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, oilApiQualityJDtoList.toString());
            }

            // The "oil_quality_show" setting picks the filter: 1 keeps petrol entries, 2 keeps
            // gasolene entries, and any other value, including the default 0, keeps entries
            // flagged either way.
            long petrol = Settings.getLong(getBaseContext(), "oil_quality_show", 0L);

            OilApiQualityJDtoList list = new OilApiQualityJDtoList();
            if (petrol == 1) {
                for (OilApiQualityJDto jDto : oilApiQualityJDtoList) {
                    if (jDto.isPetrol()) {
                        list.add(jDto);
                    }
                }
            } else if (petrol == 2) {
                for (OilApiQualityJDto jDto : oilApiQualityJDtoList) {
                    if (jDto.isGasolene()) {
                        list.add(jDto);
                    }
                }
            } else {
                for (OilApiQualityJDto jDto : oilApiQualityJDtoList) {
                    if (jDto.isPetrol() || jDto.isGasolene()) {
                        list.add(jDto);
                    }
                }
            }

            // An edited record's quality that the filter dropped is appended so the old value can
            // still be pre-selected.
            if (isEditMode && editEngineOilServiceJDto.isEngineOilChanged()) {
                OilApiQualityJDto oilApiQualityJDto = editEngineOilServiceJDto.getOilApiQuality();
                if (oilApiQualityJDto != null) {
                    boolean flag = false;
                    for (int i = 0; i < list.size(); i++) {
                        if (oilApiQualityJDto.getId().longValue() == list.get(i).getId().longValue()) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        list.add(oilApiQualityJDto);
                    }
                }
            }

            // Usage counts come from the tracker's top-4 view, found by id for every entry, and
            // are attached before sorting so the stored counts are present when the list is
            // ordered.
            ClickTrackerDto trackerDto = getApiClickTracker().getTrackerWithTop(4);

            for (OilApiQualityJDto jDto : list) {
                jDto.setUsageIndex(trackerDto.findById(jDto.getId()).click);
            }

            Collections.sort(list);

            // As with suppliers, position 0 is "not selected" and list index i sits at dialog
            // position i + 1.
            List<String> array = new ArrayList<>();
            array.add(0, getString(R.string.not_select));
            for (OilApiQualityJDto s : list) {
                array.add(s.getApi());
            }

            oilApiQualityDialog
                    .setSearchHint(getString(R.string.msg_enter_oil_api_quality))
                    .setList(array)
                    .setHolder(list)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode && editEngineOilServiceJDto.isEngineOilChanged()) {
                OilApiQualityJDto oilApiQualityJDto = editEngineOilServiceJDto.getOilApiQuality();
                if (oilApiQualityJDto != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (oilApiQualityJDto.getId().longValue() == list.get(i).getId().longValue()) {
                            oilApiQualityDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable()) {
                Log.i(TAG, "select oil api quality in position:" + value);
            }

            // A real pick also adds a click for that quality id to the tracker, which onStop saves
            // under the same key that later orders this list.
            if (position <= 0) {
                _apiQuality = null;
            } else {
                OilApiQualityJDtoList data = (OilApiQualityJDtoList) oilApiQualityDialog.getHolder();
                _apiQuality = data.get(position - 1);
                ClickTrackerDto trackerDto = getApiClickTracker();
                trackerDto.addClick(_apiQuality.getId());
            }

        }
    }

    /**
     * Handles the engine oil type list; the choice is optional, so submit sends a type only when
     * one is picked.
     */
    private class ListenerEngineOilTypeRequest implements
            RequestListener<EngineOilTypeJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            oilTypeProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(EngineOilTypeJDtoList engineOilTypeJDtoList) {
            oilTypeProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, engineOilTypeJDtoList.toString());
            }

            // Sorted before the names are listed, so display order and holder order are the same
            // and positions line up.
            Collections.sort(engineOilTypeJDtoList);

            List<String> array = new ArrayList<>();
            array.add(0, getString(R.string.not_select));
            for (EngineOilTypeJDto s : engineOilTypeJDtoList) {
                array.add(s.getName());
            }

            oilViscosityDialog
                    .setSearchHint(getString(R.string.msg_enter_oil_viscosity))
                    .setList(array)
                    .setHolder(engineOilTypeJDtoList)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // Edit mode checks the stored oil type at its shifted position; a type not found in
            // the list leaves "not selected" checked.
            if (isEditMode && editEngineOilServiceJDto.isEngineOilChanged()) {
                EngineOilTypeJDto jDto = editEngineOilServiceJDto.getEngineOilType();
                if (jDto != null) {
                    for (int i = 0; i < engineOilTypeJDtoList.size(); i++) {
                        if (jDto.getId().longValue() == engineOilTypeJDtoList.get(i).getId().longValue()) {
                            oilViscosityDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable()) {
                Log.i(TAG, "select oil viscosity in position:" + value);
            }

            // Position 0 or less clears the type; other positions index the holder after
            // subtracting the leading entry.
            if (position <= 0) {
                _engineOilType = null;
            } else {
                EngineOilTypeJDtoList data = (EngineOilTypeJDtoList) oilViscosityDialog.getHolder();
                _engineOilType = data.get(position - 1);
            }
        }
    }

    /**
     * Drives one oil amount dialog from the oil_level_value strings and reports the chosen string,
     * or null for "not selected", to a listener.
     */
    private class UpdateOilValueSpinner implements OnItemClicked<String> {

        private final ChoiceDialog choiceDialog;
        private final OnChangedValueListener listener;

        public UpdateOilValueSpinner(ChoiceDialog choiceDialog, OnChangedValueListener listener, boolean selectFirstValue) {
            this.choiceDialog = choiceDialog;
            this.listener = listener;

            // Oil level values, preceded by a "not selected" item.
            String[] kilometerSuggestionValue = getResources().getStringArray(R.array.oil_level_value);

            // The list is copied into an ArrayList because the fixed-size list from Arrays.asList
            // cannot take the inserted entry at index 0.
            List<String> suggestionValue = new ArrayList<>(Arrays.asList(kilometerSuggestionValue));

            suggestionValue.add(0, getString(R.string.not_select));

            // UI event
            choiceDialog
                    .setList(suggestionValue)
                    .setHolder(suggestionValue)
                    .setOnItemClicked(this)
                    .setCheckItem(0);
            if (selectFirstValue) {
                choiceDialog.setCheckItem(1);
            }
        }

        /**
         * Checks the first entry whose text parses to exactly the given value, e.g. 3.5 checks
         * "3.5"; the "not selected" entry fails parsing and is skipped, and a null value throws on
         * unboxing inside the try, so no entry is checked.
         */
        public void selectFloatValue(Float value) {
            List<String> holder = (List<String>) choiceDialog.getHolder();
            for (int i = 0; i < holder.size(); i++) {
                try {
                    if (value == Float.parseFloat(holder.get(i))) {
                        choiceDialog.setCheckItem(i);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable()) {
                Log.i(TAG, "select value in position:" + value);
            }

            // Position 0 or less sends null so the caller's field goes back to "not selected".
            if (position <= 0) {
                listener.onChangedValue(null);
                return;
            }
            List<String> data = (List<String>) choiceDialog.getHolder();
            // No shift is needed because the holder also holds "not selected" at index 0.
            String itemValue = data.get(position);
            listener.onChangedValue(itemValue);
        }
    }

    /**
     * Drives the next inspection date dialog, pairing each name from one resource array with the
     * day offset at the same index in another.
     */
    private class UpdateNextDateSpinner implements OnItemClicked<String> {

        private final ChoiceDialog choiceDialog;
        private final OnChangedValueListener listener;

        public UpdateNextDateSpinner(ChoiceDialog choiceDialog, OnChangedValueListener listener) {
            this.choiceDialog = choiceDialog;
            this.listener = listener;

            // Next inspection date names and their day offsets.
            String[] kilometerSuggestionValue = getResources().getStringArray(R.array.next_date_inspect_name);
            int[] kilometerSuggestionValueInt = getResources().getIntArray(R.array.next_date_inspect_value);

            List<NextDate> nextDates = new ArrayList<>();
            List<String> names = new ArrayList<>();
            names.add(0, getString(R.string.not_select));
            // Both arrays are read by the same index up to the names array length, so the values
            // array must have at least as many entries as the names array.
            for (int i = 0; i < kilometerSuggestionValue.length; i++) {
                nextDates.add(new NextDate(kilometerSuggestionValue[i], kilometerSuggestionValueInt[i]));
                names.add(kilometerSuggestionValue[i]);
            }


            // UI event
            choiceDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.next_date))
                    .setList(names)
                    .setHolder(nextDates)
                    .setOnItemClicked(this)
                    .setCheckItem(0);
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable()) {
                Log.i(TAG, "select next date in position:" + value);
            }

            if (position <= 0) {
                listener.onChangedValue(null);
                return;
            }
            List<NextDate> data = (List<NextDate>) choiceDialog.getHolder();
            // Only the day offset is passed on; the name is kept just for pairing.
            NextDate engineOilTypeDto = data.get(position - 1);
            listener.onChangedValue(engineOilTypeDto.value);
        }

        /**
         * Immutable pair of a display name and its day offset.
         */
        private class NextDate {
            final String name;
            final int value;

            public NextDate(String name, int value) {
                this.name = name;
                this.value = value;
            }
        }
    }

    /**
     * Chooses the snackbar text by connectivity, showing the internet message when offline and the
     * server message otherwise, and closes any loading dialog so the form can be submitted again.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(engineOilLayout, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(engineOilLayout, R.string.msg_error_server_connection, 0).show();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Adds the tracking data only when some was received and returns the same intent, so callers
     * can chain it.
     */
    private Intent addExtraTrackingData(Intent intent) {
        if (trackingData != null) {
            intent.putExtra("trackingSerializeData", trackingData);
        }
        return intent;
    }

    /**
     * Reuses an open loading dialog instead of stacking a second one when the user submits again.
     */
    @Override
    public void showLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_loading_simple, null);
        builder.setView(view);
        dialog = builder.create();
        // Touches outside the dialog do not close it, and the cancel listener does nothing, so a
        // cancel only closes the dialog and leaves the request running.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialog -> {

        });
        dialog.show();
    }

    /**
     * Makes no network request: it wraps the current service shop in a one-item list and calls the
     * listener's success path straight away, which also hides the bar it just showed.
     */
    private void performRequestForServiceShops() {
        serviceShopProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDto serviceShopJDto = getCurrentServiceShop();
        ListenerServiceShopRequest request = new ListenerServiceShopRequest();
        ServiceShopJDtoList serviceShopJDtoList = new ServiceShopJDtoList();
        serviceShopJDtoList.add(serviceShopJDto);
        request.onRequestSuccess(serviceShopJDtoList);
    }

    /**
     * Edit mode lists all technicians of the current shop so the original one can be found; adding
     * offers only the shop's main worker.
     */
    private void performRequestForTechnicians(long serviceShopId) {
        technicianProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDto serviceShopJDto = getCurrentServiceShop();
        ListenerTechnicianRequest request = new ListenerTechnicianRequest();
        TechnicianJDtoList technicianJDtoList = new TechnicianJDtoList();
        if (isEditMode) {
            technicianJDtoList.addAll(serviceShopJDto.getTechnicians());
        } else {
            technicianJDtoList.add(getMainWorkerOfServiceShop());
        }
        request.onRequestSuccess(technicianJDtoList);
    }

    private void performRequestForOilSupplier() {
        // Cache lifetime is one second when caching is off and a week otherwise; API qualities
        // below keep four days and oil types five.
        long cacheDuration = isCacheOff() ? DateUtils.SECOND_IN_MILLIS : DateUtils.WEEK_IN_MILLIS;
        OilSupplierRequest request = new OilSupplierRequest(true, null);
        spiceManager.execute(request, request.createCacheKey(),
                cacheDuration,
                new ListenerOilSupplierRequest());
        oilSupplierProgressBar.setVisibility(View.VISIBLE);
    }

    private void performRequestForOilApiQuality() {
        long cacheDuration = isCacheOff() ? DateUtils.SECOND_IN_MILLIS : DateUtils.DAY_IN_MILLIS * 4;
        OilApiQualityRequest oilApiQualityRequest = new OilApiQualityRequest();
        spiceManager.execute(oilApiQualityRequest, oilApiQualityRequest.createCacheKey(),
                cacheDuration,
                new ListenerOilApiQualityRequest());
        oilApiQualityProgressBar.setVisibility(View.VISIBLE);
    }

    private void performRequestForEngineOilType() {
        long cacheDuration = isCacheOff() ? DateUtils.SECOND_IN_MILLIS : DateUtils.DAY_IN_MILLIS * 5;
        EngineOilTypeRequest request = new EngineOilTypeRequest();
        spiceManager.execute(request, request.createCacheKey(),
                cacheDuration,
                new ListenerEngineOilTypeRequest());
        oilTypeProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the edited record under the car and record ids and shows the loading dialog until a
     * result arrives.
     */
    private void performRequestForUpdateEngineOilService(long scarId, long engineOilServiceId, EngineOilServiceJDto jDto) {
        showLoadingDialog();

        UpdateEngineOilServiceRequest baseRequest = new UpdateEngineOilServiceRequest(scarId, engineOilServiceId, jDto);
        spiceManager.execute(baseRequest, new RequestListener<EngineOilServiceJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        e.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(EngineOilServiceJDto engineOilServiceJDto) {
                        if (isLogEnable()) {
                            Log.i(TAG, "update successful.");
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The result carries the car and the record returned by the server as well
                        // as the tracking data.
                        Intent extra = new Intent();
                        extra.putExtra("scar", scar);
                        extra.putExtra("engineOilServiceJDtoKey", engineOilServiceJDto);

                        Intent extra2 = addExtraTrackingData(extra);
                        AgencyServiceAddEngineOilService.this.setResult(RESULT_OK, extra2);
                        finish();
                    }
                }
        );
    }

    /**
     * Creates a standalone service holding the oil record and the shop id; the result intent
     * carries only the tracking data.
     */
    private void performRequestForNewService(long serviceShopId, long scarId, EngineOilServiceJDto jDto) {
        showLoadingDialog();

        ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(serviceShopId);
        serviceJDto.setEngineOilService(jDto);


        AddNewServiceRequest request = new AddNewServiceRequest(scarId, serviceJDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        e.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(ServiceJDto serviceJDto) {
                        if (isLogEnable()) {
                            Log.i(TAG, "submit successful.");
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent extra = addExtraTrackingData(new Intent());
                        AgencyServiceAddEngineOilService.this.setResult(RESULT_OK, extra);
                        finish();
                    }
                }
        );
    }

    /**
     * Same as the standalone path, but the request also carries the shop and parent service ids so
     * the record is added under that parent.
     */
    private void performRequestForNewService(long serviceShopId, long scarId, long parentServiceId, EngineOilServiceJDto jDto) {
        showLoadingDialog();

        ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(serviceShopId);
        serviceJDto.setEngineOilService(jDto);

        AddNewSubServiceRequest request = new AddNewSubServiceRequest(serviceShopId, scarId, parentServiceId, serviceJDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        e.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(ServiceJDto serviceJDto) {
                        if (isLogEnable()) {
                            Log.i(TAG, "submit successful.");
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent extra = addExtraTrackingData(new Intent());
                        AgencyServiceAddEngineOilService.this.setResult(RESULT_OK, extra);
                        finish();
                    }
                }
        );
    }

}
