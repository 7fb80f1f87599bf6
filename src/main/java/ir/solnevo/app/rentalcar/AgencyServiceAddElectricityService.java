/*
 * Records a new electrical service entry for a car, or edits a saved one: six component rows of
 * radio buttons, kilometers, price, notes, a technician and a next-check date, sent to the server
 * as an ElectricityServiceJDto. onCreate reads the car, an optional parent service and the
 * edit-mode extras from the Intent, wires up the widgets, fills them from the saved entry in edit
 * mode, and then loads the shop spinner. Both spinners are filled locally from the current service
 * shop: picking a shop sets _serviceShop and refills the technician spinner, whose choice sets
 * _technician. On submit the form is validated and an update, new-service or sub-service request
 * runs through spiceManager; each cancel and success result carries the caller's tracking extra
 * back.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateElectricityServiceRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateNextDateSpinner;
import ir.solnevo.app.rentalcar.util.dialog.UpdateValueSpinner;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Needs a current service shop and a "scar" extra, and in edit mode also the saved entry and its
 * shop, or it finishes straight away.
 */
public class AgencyServiceAddElectricityService extends BaseAppCompatActivity {

    /**
     * Returned by getTag, so it is the tag on every log line written here.
     */
    public static final String TAG = "electricity-service";

    /**
     * Set only by the shop spinner's onItemSelected; submit refuses to run while it is null.
     */
    private ServiceShopJDto _serviceShop = null;
    /**
     * Reset to null whenever a new shop is picked and set by the technician spinner's
     * onItemSelected, so a technician from an old shop cannot be submitted with a new shop.
     */
    private TechnicianJDto _technician = null;
    /**
     * Number of days from today to the next check, chosen in the next-date dialog; null means no
     * choice, which submit rejects only when adding a new entry.
     */
    private Integer _nextDayValue;

    Spinner serviceShopTitleSpinner;
    Spinner technicianNameSpinner;
    EditText currentKilometer;
    LinearLayout nextKilometerLayout;
    EditText nextKilometer;
    ProgressBar serviceShopProgressBar;
    ProgressBar technicianProgressBar;
    EditText totalPrice;
    AutoCompleteTextView additionalDetails;
    Button submitBtn;

    RadioGroup batteryRadioGroup;
    RadioButton batteryChecked;
    RadioButton batteryChanged;
    ImageView batteryClear;
    RadioGroup sparkRadioGroup;
    RadioButton sparkChecked;
    RadioButton sparkChanged;
    ImageView sparkClear;
    RadioGroup wireSparkRadioGroup;
    RadioButton wireSparkChecked;
    RadioButton wireSparkChanged;
    ImageView wireSparkClear;
    RadioGroup generatorRadioGroup;
    RadioButton generatorChecked;
    RadioButton generatorFixed;
    RadioButton generatorChanged;
    ImageView generatorClear;
    RadioGroup coilRadioGroup;
    RadioButton coilChecked;
    RadioButton coilChanged;
    ImageView coilClear;
    RadioGroup delcoRadioGroup;
    RadioButton delcoChecked;
    RadioButton delcoChanged;
    ImageView delcoClear;

    /**
     * Both dialogs wrap layouts from the main view; the spinner builders below attach choice lists
     * and listeners to them.
     */
    ChoiceDialog nextKilometerValueDialog;
    ChoiceDialog nextDateDialog;

    /**
     * Car the entry belongs to; its id goes in every request and it is returned in the update
     * result.
     */
    private SCarJDto scar;
    /**
     * Parent service passed by the caller; when present the entry is saved as a sub-service under
     * it, and its valid current kilometer pre-fills the form.
     */
    private ServiceJDto extraServiceJDto;
    /**
     * Shop of the entry being edited, used only to preselect the shop spinner in edit mode.
     */
    private ServiceShopJDto extraServiceShopJDto;
    /**
     * Opaque value from the caller that addExtraTrackingData puts back into each cancel and
     * success result unchanged.
     */
    private Serializable trackingData;

    /**
     * Read once from the "editKey" extra; it switches binding, spinner preselection and locking,
     * the technician list, the next-date rule and the request sent on submit.
     */
    private boolean isEditMode = false;
    private ElectricityServiceJDto editElectricityServiceJDto;

    @Override
    protected String getTag() {
        return AgencyServiceAddElectricityService.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_electricity_service);

        this.setTitle(R.string.electricity_service);

        // filter controls
        serviceShopTitleSpinner = (Spinner) findViewById(R.id.service_shop_title);
        // Every view is looked up before the early-exit checks below, so the widgets exist even
        // when the activity finishes without showing the form.
        technicianNameSpinner = (Spinner) findViewById(R.id.technician_name_spinner);
        currentKilometer = (EditText) findViewById(R.id.current_kilometer);
        nextKilometerLayout = (LinearLayout) findViewById(R.id.next_kilometer_layout);
        nextKilometer = (EditText) findViewById(R.id.next_kilometer);
        serviceShopProgressBar = (ProgressBar) findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = (ProgressBar) findViewById(R.id.technicianProgressBar);
        totalPrice = (EditText) findViewById(R.id.total_price);
        additionalDetails = (AutoCompleteTextView) findViewById(R.id.additional_details);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        batteryClear = (ImageView) findViewById(R.id.battery_clear);
        sparkClear = (ImageView) findViewById(R.id.spark_clear);
        wireSparkClear = (ImageView) findViewById(R.id.wire_spark_clear);
        generatorClear = (ImageView) findViewById(R.id.generator_clear);
        coilClear = (ImageView) findViewById(R.id.coil_clear);
        delcoClear = (ImageView) findViewById(R.id.delco_clear);

        batteryRadioGroup = (RadioGroup) findViewById(R.id.battery_radio_group);
        sparkRadioGroup = (RadioGroup) findViewById(R.id.spark_radio_group);
        wireSparkRadioGroup = (RadioGroup) findViewById(R.id.wire_spark_radio_group);
        generatorRadioGroup = (RadioGroup) findViewById(R.id.generator_radio_group);
        coilRadioGroup = (RadioGroup) findViewById(R.id.coil_radio_group);
        delcoRadioGroup = (RadioGroup) findViewById(R.id.delco_radio_group);

        batteryChecked = (RadioButton) findViewById(R.id.battery_checked);
        batteryChanged = (RadioButton) findViewById(R.id.battery_changed);

        sparkChecked = (RadioButton) findViewById(R.id.spark_checked);
        sparkChanged = (RadioButton) findViewById(R.id.spark_changed);

        wireSparkChecked = (RadioButton) findViewById(R.id.wire_spark_checked);
        wireSparkChanged = (RadioButton) findViewById(R.id.wire_spark_changed);

        generatorChecked = (RadioButton) findViewById(R.id.generator_checked);
        generatorChanged = (RadioButton) findViewById(R.id.generator_changed);
        generatorFixed = (RadioButton) findViewById(R.id.generator_fixed);

        coilChecked = (RadioButton) findViewById(R.id.coil_checked);
        coilChanged = (RadioButton) findViewById(R.id.coil_changed);

        delcoChecked = (RadioButton) findViewById(R.id.delco_checked);
        delcoChanged = (RadioButton) findViewById(R.id.delco_changed);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.select_dialog_item, getDetailsDictionary().getWords());

        // Suggestions come from the details dictionary, and submit adds each non-empty note to it;
        // a threshold of 1 shows them after the first typed character.
        additionalDetails.setAdapter(adapter);
        additionalDetails.setThreshold(1);

        // update dialog views
        LinearLayout nextKilometerValueLayout =
                (LinearLayout) findViewById(R.id.root_next_kilometer_value);
        LinearLayout nextDateLayout =
                (LinearLayout) findViewById(R.id.root_next_date);

        TextView nextKilometerValueTextView = (TextView) findViewById(R.id.next_kilometer_value_TextView);
        TextView nextDateTextView = (TextView) findViewById(R.id.next_date_TextView);

        // Hidden but still taking space until a load starts; the load methods make them visible
        // and the success callbacks set them to GONE.
        serviceShopProgressBar.setVisibility(View.INVISIBLE);
        technicianProgressBar.setVisibility(View.INVISIBLE);

        // construct custom dialog update views
        nextKilometerValueDialog =  new ChoiceDialog(this, nextKilometerValueLayout,
                nextKilometerValueTextView);
        nextDateDialog = new ChoiceDialog(this, nextDateLayout, nextDateTextView);


        // Checked first and without setting a result, because every later step, including the
        // spinner loads, reads the current service shop.
        if (getCurrentServiceShop() == null) {
            Log.e(getTag(), "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Missing extras come back as null: a null parent service means a top-level entry, and a
        // null tracking value is simply not echoed back.
        extraServiceJDto = (ServiceJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");
        scar = (SCarJDto) getIntent().getSerializableExtra("scar");

        if ( scar == null ) {
            if(isLogEnable())
                Log.i(getTag(), "scar is empty!");

            // prepare intent response
            setResult(Activity.RESULT_CANCELED,
                    addExtraTrackingData(new Intent()));

            // The return stops onCreate here, since the rest of setup and the edit binding would
            // use the null car.
            finish();
            return;
        }

        // Defaults to false, so callers that add entries need not pass the key.
        isEditMode = getIntent().getBooleanExtra("editKey", false);

        // start edit mode
        if ( isEditMode ) {
            // Edit mode needs both the saved entry and its shop, because the binding and the
            // spinner preselection read them without null checks.
            editElectricityServiceJDto =
                    (ElectricityServiceJDto) getIntent().getSerializableExtra("electricityServiceJDtoKey");
            extraServiceShopJDto = (ServiceShopJDto)
                    getIntent().getSerializableExtra("serviceShopJDtoKey");

            if (editElectricityServiceJDto == null || extraServiceShopJDto == null) {
                if(isLogEnable())
                    Log.i(getTag(), "electricity or service shop jdto is empty!");

                // prepare intent response
                setResult(Activity.RESULT_CANCELED,
                        addExtraTrackingData(new Intent()));

                finish();
                return;
            }
        }

        // apply text watchers
        NumberTextWatcher currentKilometerTextWatcher = new NumberTextWatcher(currentKilometer);
        // Each watcher is kept as its view's tag so that the listeners and the submit code can
        // read its number field later; watchers are attached before the edit binding calls
        // setText, so those values reach them.
        currentKilometer.setTag(currentKilometerTextWatcher);
        currentKilometer.addTextChangedListener(currentKilometerTextWatcher);

        NumberTextWatcher nextKilometerTextWatcher = new NumberTextWatcher(nextKilometer);
        nextKilometer.setTag(nextKilometerTextWatcher);
        nextKilometer.addTextChangedListener(nextKilometerTextWatcher);

        // Builds the suggestion list for the next-kilometer dialog from
        // R.array.kilometer_suggestion_value, with a "not selected" entry, no "other" entry and
        // the kilometer unit as a postfix.
        new UpdateValueSpinner(this, nextKilometerValueDialog, R.array.kilometer_suggestion_value)
                .setIncludeNotSelect(true)
                .setIncludeOther(false)
                .setZeroDefault(false)
                .setPostfix("+ " + getString(R.string.kilometer))
                .setNumberBeautify(true)
                .setListener((value, dimensionType) -> {
                    // Only a report with dimensionType 1 changes the form; any other type is just
                    // logged.
                    if(isLogEnable())
                        Log.i(getTag(), "select: value:" + String.valueOf(value)
                                + ", type:" + dimensionType);

                    // update next kilometer
                    if (dimensionType == 1) {
                        // The suggested amount is added to the current kilometer, for example
                        // current 12000 plus a chosen "5000" puts 17000 in next kilometer; if the
                        // cast or the parse fails, the stack trace is printed and next kilometer
                        // keeps its old text.
                        try {
                            int currentKilometerValue =
                                    ((NumberTextWatcher) currentKilometer.getTag()).number;
                            currentKilometerValue += Integer.parseInt((String) value);
                            nextKilometer.setText(String.valueOf(currentKilometerValue));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build();

        NumberTextWatcher totalPriceTextWatcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(totalPriceTextWatcher);
        totalPrice.addTextChangedListener(totalPriceTextWatcher);

        // A null selection clears _nextDayValue again, so picking a date and then "not selected"
        // makes the value count as not chosen.
        new UpdateNextDateSpinner(this, nextDateDialog, selectedValue -> {
            if(selectedValue != null) {
                _nextDayValue = (Integer) selectedValue;
            } else {
                _nextDayValue = null;
            }
        });

        // clearCheck runs before the icon is hidden because it fires the group's change listener;
        // in this order the listener sees the icon still visible and does nothing, while in the
        // reverse order it would show the icon again.
        batteryClear.setOnClickListener((view) -> {
            batteryRadioGroup.clearCheck();
            batteryClear.setVisibility(View.GONE);
        });

        // Any check change, including the ones made by the edit binding, shows this row's clear
        // icon; the visibility test keeps the 300 ms fade-in from replaying on every later change.
        batteryRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(batteryClear.getVisibility() != View.VISIBLE) {
                batteryClear.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(radioGroup.getContext(),
                        R.anim.fade_in);
                animation.setDuration(300);

                batteryClear.startAnimation(animation);
            }
        });

        // Same clear pattern as the battery row: uncheck the group first, then hide the icon.
        sparkClear.setOnClickListener((view) -> {
            sparkRadioGroup.clearCheck();
            sparkClear.setVisibility(View.GONE);
        });

        // Same as the battery row: the first check in the group fades the spark clear icon in.
        sparkRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(sparkClear.getVisibility() != View.VISIBLE) {
                sparkClear.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(radioGroup.getContext(),
                        R.anim.fade_in);
                animation.setDuration(300);

                sparkClear.startAnimation(animation);
            }
        });

        // Uncheck first, then hide, so that the change listener fired by clearCheck does not bring
        // the icon back.
        wireSparkClear.setOnClickListener((view) -> {
            wireSparkRadioGroup.clearCheck();
            wireSparkClear.setVisibility(View.GONE);
        });

        // Shows the wire clear icon on the first check change only, using the same fade-in.
        wireSparkRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(wireSparkClear.getVisibility() != View.VISIBLE) {
                wireSparkClear.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(radioGroup.getContext(),
                        R.anim.fade_in);
                animation.setDuration(300);

                wireSparkClear.startAnimation(animation);
            }
        });

        // The generator group has three buttons, but one clearCheck resets all of them.
        generatorClear.setOnClickListener((view) -> {
            generatorRadioGroup.clearCheck();
            generatorClear.setVisibility(View.GONE);
        });

        // Shows the generator clear icon with the fade-in whichever of its three buttons is
        // picked.
        generatorRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(generatorClear.getVisibility() != View.VISIBLE) {
                generatorClear.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(radioGroup.getContext(),
                        R.anim.fade_in);
                animation.setDuration(300);

                generatorClear.startAnimation(animation);
            }
        });

        // Uncheck first, then hide, in the same order as the other rows.
        coilClear.setOnClickListener((view) -> {
            coilRadioGroup.clearCheck();
            coilClear.setVisibility(View.GONE);
        });

        // Shows the coil clear icon with the fade-in on the first check change in the group.
        coilRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(coilClear.getVisibility() != View.VISIBLE) {
                coilClear.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(radioGroup.getContext(),
                        R.anim.fade_in);
                animation.setDuration(300);

                coilClear.startAnimation(animation);
            }
        });

        // Uncheck first, then hide, in the same order as the other rows.
        delcoClear.setOnClickListener((view) -> {
            delcoRadioGroup.clearCheck();
            delcoClear.setVisibility(View.GONE);
        });

        // Shows the delco clear icon with the fade-in on the first check change in the group.
        delcoRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(delcoClear.getVisibility() != View.VISIBLE) {
                delcoClear.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(radioGroup.getContext(),
                        R.anim.fade_in);
                animation.setDuration(300);

                delcoClear.startAnimation(animation);
            }
        });

        // Registered before the edit binding, but a submit still fails until the spinner callbacks
        // have set a shop and a technician.
        submitBtn.setOnClickListener(new SubmitButtonListener());

        // edit mode: bind value
        if (isEditMode) {
            // Null Boolean flags count as false; within one radio group the later setChecked(true)
            // wins, so a saved entry marked both checked and changed shows as changed.
            ElectricityServiceJDto serviceJDto = editElectricityServiceJDto;

            // Kilometers and price are formatted with %d in the default locale, so these getters
            // must not return null.
            currentKilometer.setText(String.format(Locale.getDefault(), "%d",
                    serviceJDto.getCurrentKilometer()));

            nextKilometer.setText(String.format(Locale.getDefault(), "%d",
                    serviceJDto.getNextKilometer()));

            batteryChecked.setChecked(serviceJDto.getBatteryChecked()
                    !=null ? serviceJDto.getBatteryChecked() : false);

            batteryChanged.setChecked(serviceJDto.getBatteryChanged()
                    !=null ? serviceJDto.getBatteryChanged() : false);

            sparkChecked.setChecked(serviceJDto.getSparkPlugChecked()
                    !=null ? serviceJDto.getSparkPlugChecked() : false);

            sparkChanged.setChecked(serviceJDto.getSparkPlugChanged()
                    !=null ? serviceJDto.getSparkPlugChanged() : false);

            wireSparkChecked.setChecked(serviceJDto.getWireSparkPlugChecked()
                    !=null ? serviceJDto.getWireSparkPlugChecked() : false);

            wireSparkChanged.setChecked(serviceJDto.getWireSparkPlugChanged()
                    !=null ? serviceJDto.getWireSparkPlugChanged() : false);

            generatorChecked.setChecked(serviceJDto.getGeneratorChecked()
                    !=null ? serviceJDto.getGeneratorChecked() : false);

            generatorFixed.setChecked(serviceJDto.getGeneratorFixed()
                    !=null ? serviceJDto.getGeneratorFixed() : false);

            generatorChanged.setChecked(serviceJDto.getGeneratorChanged()
                    !=null ? serviceJDto.getGeneratorChanged() : false);

            coilChecked.setChecked(serviceJDto.getCoilChecked()
                    !=null ? serviceJDto.getCoilChecked() : false);

            coilChanged.setChecked(serviceJDto.getCoilChanged()
                    !=null ? serviceJDto.getCoilChanged() : false);

            delcoChecked.setChecked(serviceJDto.getDelcoChecked()
                    !=null ? serviceJDto.getDelcoChecked() : false);

            delcoChanged.setChecked(serviceJDto.getDelcoChanged()
                    !=null ? serviceJDto.getDelcoChanged() : false);

            // The saved price goes through the price watcher like the kilometers do, so
            // resubmitting unchanged keeps the same value.
            totalPrice.setText(String.format(Locale.getDefault(), "%d",
                    serviceJDto.getTotalPrice()));

            // In edit mode the submit button reads "edit" instead of its default text.
            additionalDetails.setText(serviceJDto.getAdditionalDetails());

            // change title
            submitBtn.setText(R.string.edit);

        } else if (extraServiceJDto != null) { // child-service data bind
            // A new sub-service only pre-fills the current kilometer from its parent, and only
            // when the parent has a valid value; the other fields start empty.
            ServiceJDto serviceJDto = extraServiceJDto;
            Integer validCurrentKilometer = serviceJDto.getValidCurrentKilometer();

            if (validCurrentKilometer != null)
                currentKilometer.setText(String.format(Locale.getDefault(), "%d", validCurrentKilometer));
        }

        // Runs last, so the spinner callbacks can rely on isEditMode and the edit extras already
        // being set.
        performRequestForServiceShops();
    }

    /**
     * The toolbar's home button cancels like a back action, but still returns the tracking extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED,
                    addExtraTrackingData(new Intent()));

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the message by connectivity: no connection gives the internet error, otherwise the
     * server error; in both cases the loading dialog is dismissed so the form can be used again.
     */
    private void triggerServerError() {
        if(!isInternetConnected())
            this.getSnackbar(nextKilometerLayout, R.string.msg_error_internet_connection,
                    0).show();
        else
            this.getSnackbar(nextKilometerLayout, R.string.msg_error_server_connection,
                    0).show();

        dismissDialog();
    }

    /**
     * Puts the tracking value back under the same key it came in on; when it is null the Intent is
     * returned unchanged.
     */
    private Intent addExtraTrackingData(Intent intent) {
        if(trackingData != null)
            intent.putExtra("trackingSerializeData", trackingData);

        return intent;
    }

    /**
     * Fills the shop spinner and reacts to its selection, so that changing the shop reloads the
     * technicians.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>,
            AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        /**
         * Only shops with at least one shop type whose English name equals ShopType.OIL_CHANGE's
         * value, ignoring case, are kept; a shop with two matching types would be added twice.
         */
        @Override
        public void onRequestSuccess(ServiceShopJDtoList result) {

            serviceShopProgressBar.setVisibility(View.GONE);

            if (isLogEnable())
                Log.i(getTag(), result.toString());

            ServiceShopJDtoList shopList = new ServiceShopJDtoList();

            // With the single-shop input built by performRequestForServiceShops, the list ends up
            // holding that shop or nothing; when empty, _serviceShop stays null and submit asks
            // the user to choose an agency.
            for (ServiceShopJDto shopJDto : result) {
                List<ServiceShopTypeJDto> serviceShopTypes = shopJDto.getShopTypes();

                if(serviceShopTypes != null) {
                    for (ServiceShopTypeJDto shopTypeJDto : serviceShopTypes) {
                        if(shopTypeJDto.getNameEn().equalsIgnoreCase(ShopType.OIL_CHANGE.value))
                            shopList.add(shopJDto);
                    }
                }
            }

            // Titles are added in the same order as shopList, so a spinner position is also an
            // index into the holder list.
            List<String> spinnerArray = new ArrayList<>();

            for (ServiceShopJDto shopJDto : shopList) {
                spinnerArray.add(shopJDto.getTitle());
            }

            SimpleAdapter<String> dataAdapter = new SimpleAdapter<>(getApplicationContext(),
                    R.layout.filter_spinner_item, spinnerArray);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The holder keeps the filtered DTOs next to their titles; onItemSelected reads the
            // shop back from it by position.
            dataAdapter.setHolder(shopList);

            // The listener is set before the adapter, so the spinner's first selection also
            // reaches onItemSelected and starts the technician load.
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(dataAdapter);

            // preselect item
            if (isEditMode) {
                // Matches on id values, not references; if no shop matches, the spinner keeps its
                // default position.
                for (int i = 0; i < shopList.size(); i++) {
                    if (extraServiceShopJDto.getId().longValue() == shopList.get(i).getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }

                // Locking the spinner in edit mode keeps a saved entry tied to its original shop.
                serviceShopTitleSpinner.setEnabled(false);
            }
        }

        /**
         * Each shop pick replaces _serviceShop, drops the chosen technician and rebuilds the
         * technician list for the new shop.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // get server holder list
            //noinspection rawtypes
            SimpleAdapter simpleAdapter = (SimpleAdapter) serviceShopTitleSpinner.getAdapter();
            _serviceShop = ((ServiceShopJDtoList) simpleAdapter.getHolder()).get(position);
            _technician = null;

            // clear old technicians
            if (technicianNameSpinner.getChildCount() > 0) {
                //noinspection rawtypes
                simpleAdapter = (SimpleAdapter) technicianNameSpinner.getAdapter();

                // Empties the old technician list right away, so it is not shown while the new
                // list is built.
                simpleAdapter.getListOfItems().clear();
                simpleAdapter.notifyDataSetChanged();
            }

            performRequestForTechnicians(_serviceShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Makes no network call: the current shop is wrapped in a one-item list and passed straight to
     * the success callback, so the spinner is filled at once.
     */
    private void performRequestForServiceShops() {
        serviceShopProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDto serviceShopJDto = getCurrentServiceShop();

        ListenerServiceShopRequest listenerServiceShopJDtoList = new ListenerServiceShopRequest();

        // The filter in onRequestSuccess may still drop this shop if none of its types match.
        ServiceShopJDtoList dtoList = new ServiceShopJDtoList();
        dtoList.add(serviceShopJDto);
        listenerServiceShopJDtoList.onRequestSuccess(dtoList); // execute manually
    }

    /**
     * Fills the technician spinner and records the chosen technician in _technician.
     */
    private class ListenerTechnicianRequest implements RequestListener<TechnicianJDtoList>,
            AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        /**
         * Each entry is shown as first name and last name joined by a space, in the same order as
         * result, so a position indexes the holder list directly.
         */
        @Override
        public void onRequestSuccess(TechnicianJDtoList result) {

            technicianProgressBar.setVisibility(View.GONE);

            if (isLogEnable())
                Log.i(getTag(), result.toString());

            List<String> technicianArray = new ArrayList<>();

            for (TechnicianJDto technicianJDto : result) {
                technicianArray.add(String.format("%s %s",
                        technicianJDto.getFirstName(), technicianJDto.getLastName()));
            }

            SimpleAdapter<String> dataAdapter = new SimpleAdapter<>(getApplicationContext(),
                    R.layout.filter_spinner_item, technicianArray);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataAdapter.setHolder(result);

            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(dataAdapter);

            // preselect item
            if (isEditMode) {
                // Preselects the technician saved on the entry, matching by id, and then locks the
                // spinner; if the saved technician is not in the list, the default position stays
                // selected.
                TechnicianJDto technicianJDto = editElectricityServiceJDto.getTechnician();

                for (int i = 0; i < result.size(); i++) {
                    if (technicianJDto.getId().longValue() == result.get(i).getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }

                technicianNameSpinner.setEnabled(false);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // get server holder list
            //noinspection rawtypes
            SimpleAdapter simpleAdapter = (SimpleAdapter) technicianNameSpinner.getAdapter();
            _technician = ((TechnicianJDtoList) simpleAdapter.getHolder()).get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Builds the list from the current service shop rather than the id passed in, and feeds it to
     * the success callback directly.
     */
    private void performRequestForTechnicians(long serviceShopId) {
        technicianProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDto serviceShopJDto = getCurrentServiceShop();

        ListenerTechnicianRequest listenerTechnicianJDtoList =
                new ListenerTechnicianRequest();

        // edit mode lists all technicians of the shop, otherwise only its main worker
        TechnicianJDtoList dtoList = new TechnicianJDtoList();

        // Outside edit mode the list holds exactly one entry, the shop's main worker, which
        // becomes the selection on its own.
        if (isEditMode)
            dtoList.addAll(serviceShopJDto.getTechnicians());
        else
            dtoList.add(getMainWorkerOfServiceShop());

        listenerTechnicianJDtoList.onRequestSuccess(dtoList); // execute manually
    }

    /**
     * Sends the changed fields for an existing entry, identified by the car id and the entry id.
     */
    private void performRequestForUpdateElectricityService(long scarId, long serviceId,
                                                           ElectricityServiceJDto serviceJDto) {
        showLoadingDialog(false);

        UpdateElectricityServiceRequest updateElectricityServiceRequest =
                new UpdateElectricityServiceRequest(scarId, serviceId, serviceJDto);

        // A failure only shows an error and hides the loading dialog, leaving the form filled in
        // so the user can submit again.
        spiceManager.execute(updateElectricityServiceRequest,
                new RequestListener<ElectricityServiceJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        spiceException.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(ElectricityServiceJDto result) {
                        if(isLogEnable())
                            Log.i(getTag(), "update successful.");

                        dismissDialog();

                        // prepare intent response
                        Intent intent = new Intent();
                        // The caller gets back the car and the server's saved entry, along with
                        // the tracking extra.
                        intent.putExtra("scar", scar);
                        intent.putExtra("electricityServiceJDtoKey", result);

                        setResult(Activity.RESULT_OK, addExtraTrackingData(intent));

                        finish();
                    }
                });
    }

    /**
     * Adds a top-level service for the car, carrying this electrical entry and the chosen shop id.
     */
    private void performRequestForNewService(long extraServiceShopJDtoId, long scarId,
                                             ElectricityServiceJDto serviceJDto) {
        showLoadingDialog(false);

        // The electrical data is sent inside a new ServiceJDto that holds only the shop id and
        // this entry.
        ServiceJDto newExtraServiceJDto = new ServiceJDto();
        newExtraServiceJDto.setServiceShopId(extraServiceShopJDtoId);
        newExtraServiceJDto.setElectricityService(serviceJDto);

        AddNewServiceRequest addNewBodyInspectionRequest =
                new AddNewServiceRequest(scarId, newExtraServiceJDto);

        spiceManager.execute(addNewBodyInspectionRequest,
                new RequestListener<ServiceJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        spiceException.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(ServiceJDto result) {
                        if(isLogEnable())
                            Log.i(getTag(), "submit successful.");

                        // The loading dialog is closed before finishing; the result carries only
                        // the tracking extra.
                        if(dialog != null)
                            dialog.dismiss();

                        // prepare intent response
                        setResult(Activity.RESULT_OK,
                                addExtraTrackingData(new Intent()));

                        finish();
                    }
                });
    }

    /**
     * Adds this entry as a sub-service under the parent service id from the caller, scoped by shop
     * and car.
     */
    private void performRequestForNewSubService(long extraServiceShopJDtoId, long scarId,
                                                long serviceId,
                                                ElectricityServiceJDto serviceJDto) {
        showLoadingDialog(false);

        ServiceJDto newExtraServiceJDto = new ServiceJDto();
        newExtraServiceJDto.setServiceShopId(extraServiceShopJDtoId);
        newExtraServiceJDto.setElectricityService(serviceJDto);

        // The shop id is passed both to the request and inside the wrapped ServiceJDto.
        AddNewSubServiceRequest addNewBodyInspectionRequest =
                new AddNewSubServiceRequest(extraServiceShopJDtoId, scarId, serviceId, newExtraServiceJDto);

        // Same result handling as a new service: close the dialog, return OK with the tracking
        // extra, then finish.
        spiceManager.execute(addNewBodyInspectionRequest,
                new RequestListener<ServiceJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        spiceException.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(ServiceJDto result) {
                        if(isLogEnable())
                            Log.i(getTag(), "submit successful.");

                        dismissDialog();

                        // prepare intent response
                        setResult(Activity.RESULT_OK,
                                addExtraTrackingData(new Intent()));

                        finish();
                    }
                });
    }

    /**
     * Validates in a fixed order, stopping at the first failure with a toast: shop, technician,
     * kilometers, then next date.
     */
    private class SubmitButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // validate & construct model
            if(isLogEnable())
                Log.i(getTag(), "submit clicked.");

            ElectricityServiceJDto serviceJDto = new ElectricityServiceJDto();

            // A shop must have come through the spinner callback; an empty filtered list leaves
            // this null.
            if (_serviceShop == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_agency,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (_technician == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_technician,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // current kilometer
            int currentKilometers =
                    ((NumberTextWatcher)currentKilometer.getTag()).number;

            // for next kilometer
            int nextKilometers =
                    ((NumberTextWatcher)nextKilometer.getTag()).number;

            // Next kilometer must be strictly greater: current 10000 with next 10000 is rejected,
            // while next 10001 passes.
            if(currentKilometers >= nextKilometers) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_greater_than_next_kilometer,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // check for next date selected
            if(_nextDayValue == null && !isEditMode) {
                // Only new entries must have a next date; in edit mode a missing choice just
                // leaves nextCheckAt unset below.
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_next_inspect_date,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the technician's id is sent, wrapped in a new TechnicianJDto.
            serviceJDto.setTechnician(new TechnicianJDto(_technician.getId()));
            serviceJDto.setCurrentKilometer(currentKilometers);
            serviceJDto.setNextKilometer(nextKilometers);
            serviceJDto.setBatteryChecked(batteryChecked.isChecked());
            serviceJDto.setBatteryChanged(batteryChanged.isChecked());
            serviceJDto.setSparkPlugChecked(sparkChecked.isChecked());
            serviceJDto.setSparkPlugChanged(sparkChanged.isChecked());
            serviceJDto.setWireSparkPlugChecked(wireSparkChecked.isChecked());
            serviceJDto.setWireSparkPlugChanged(wireSparkChanged.isChecked());
            serviceJDto.setGeneratorChecked(generatorChecked.isChecked());
            serviceJDto.setGeneratorFixed(generatorFixed.isChecked());
            serviceJDto.setGeneratorChanged(generatorChanged.isChecked());
            serviceJDto.setCoilChecked(coilChecked.isChecked());
            serviceJDto.setCoilChanged(coilChanged.isChecked());
            serviceJDto.setDelcoChecked(delcoChecked.isChecked());
            serviceJDto.setDelcoChanged(delcoChanged.isChecked());

            // Non-empty notes are saved and added to the suggestion dictionary; when editing an
            // entry that had notes, an empty field sends "" to clear them, and otherwise the field
            // stays unset.
            if(additionalDetails.getText().length() > 0) {
                serviceJDto.setAdditionalDetails(additionalDetails.getText().toString());
                addWordToDetailsDic(additionalDetails.getText().toString());
            } else if (isEditMode && editElectricityServiceJDto.getAdditionalDetails() != null)
                serviceJDto.setAdditionalDetails(""); // on edit: remove saved value

            // The price is taken from its watcher's number field, like the kilometers, and is not
            // validated.
            serviceJDto.setTotalPrice(((NumberTextWatcher)totalPrice.getTag()).number);

            // The date is counted from the moment of submit: a choice of 90 gives now plus 90
            // calendar days.
            if (_nextDayValue != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, _nextDayValue);

                serviceJDto.setNextCheckAt(c.getTime());
            }

            // The request depends on the mode: edit mode updates the saved entry, no parent
            // service creates a new service, and a parent service creates a sub-service under it.
            if (isEditMode) {
                performRequestForUpdateElectricityService(scar.getId(),
                        editElectricityServiceJDto.getId(), serviceJDto);
            } else if ( extraServiceJDto == null )
                performRequestForNewService(_serviceShop.getId(), scar.getId(),
                        serviceJDto);
            else
                performRequestForNewSubService(_serviceShop.getId(), scar.getId(),
                        extraServiceJDto.getId(), serviceJDto);
        }
    }
}
