/*
 * Lets the user record a belt service for a car, or edit an existing one, and sends it to the
 * server. onCreate reads the car, an optional parent service and, in edit mode, the record and its
 * shop from the launching intent, and finishes with RESULT_CANCELED if a required extra is
 * missing. It then wires number watchers and choice dialogs, prefills the form and fills the
 * pickers: the shop and technician spinners are filled locally and chained, while suppliers come
 * from a cached network request. The submit listener checks the choices held in the underscore
 * fields and sends one of three requests, each of whose success finishes with RESULT_OK and echoes
 * the tracking extra.
 */
package ir.solnevo.app.rentalcar;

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

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SupplierRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateBeltServiceRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateNextDateSpinner;
import ir.solnevo.app.rentalcar.util.dialog.UpdateValueSpinner;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;
import ir.solnevo.app.rentalcar.util.helper.SupplierHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fields fall into views found in onCreate, values read from the intent, and the underscore fields
 * holding the current picker choices that the submit listener checks before building a request.
 */
public class AgencyServiceAddBeltService extends BaseAppCompatActivity {

    /**
     * Returned by getTag and used as the tag of every log line in this activity.
     */
    public static final String TAG = "belt-Add";
    AutoCompleteTextView additionalDetails;
    CheckBox timingBeltChanged;
    CheckBox generatorBeltChanged;
    CheckBox coolingBeltChanged;
    CheckBox butterflyBeltChanged;
    CheckBox spammerChanged;
    ProgressBar serviceShopProgressBar;
    ProgressBar technicianProgressBar;
    ProgressBar supplierProgressBar;
    EditText totalPrice;
    Button submitBtn;

    /**
     * Optional parent service from the intent; when non-null in new mode, submit adds a
     * sub-service under it instead of creating a new service, and its valid current kilometer
     * prefills the form.
     */
    private ServiceJDto extraServiceJDto;
    private SCarJDto scar;
    private ServiceShopJDto extraServiceShopJDto;
    /**
     * Record being edited, set only in edit mode; its fields prefill the form, its id names the
     * update target, and its technician and supplier ids choose the initial picker positions.
     */
    private BeltServiceJDto editBeltServiceJDto;
    /**
     * Opaque value from the launching intent, put back by addExtraTrackingData on every result
     * this activity sets.
     */
    private Serializable trackingData;

    /**
     * Set by the shop spinner listener; null until a shop is selected, and submit shows a toast
     * and stops while it is null.
     */
    private ServiceShopJDto _serviceShop = null;
    /**
     * Cleared whenever a new shop is selected and set again by the technician spinner, so submit
     * never pairs a shop with a technician picked for an earlier shop.
     */
    private TechnicianJDto _technician = null;
    /**
     * Number of days from today to the next check, set by the next-date dialog; null means none
     * chosen, which submit allows only in edit mode.
     */
    private Integer _nextDayValue;
    /**
     * Null while the "not select" row of the supplier dialog is chosen; otherwise the supplier
     * object at the clicked position minus one.
     */
    private SupplierJDto _supplier;

    Spinner serviceShopTitleSpinner;
    Spinner technicianNameSpinner;
    /**
     * Read from the "editKey" extra; selects between the update request and the two create
     * requests, and relaxes the next-date check.
     */
    private boolean isEditMode = false;
    EditText currentKilometer;
    LinearLayout nextKilometerLayout;
    EditText nextKilometer;
    LinearLayout supplierNameLayout;
    EditText supplierName;
    ChoiceDialog nextKilometerValueDialog;
    ChoiceDialog nextDateDialog;
    LinearLayout supplierLayout;
    ChoiceSearchDialog supplierDialog;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_belt_service);

        setTitle(R.string.belt_service);

        serviceShopTitleSpinner = findViewById(R.id.service_shop_title);
        technicianNameSpinner = findViewById(R.id.technician_name_spinner);
        currentKilometer = findViewById(R.id.current_kilometer);
        nextKilometerLayout = findViewById(R.id.next_kilometer_layout);
        nextKilometer = findViewById(R.id.next_kilometer);
        supplierLayout = findViewById(R.id.root_supplier);
        supplierNameLayout = findViewById(R.id.supplier_name_layout);
        supplierName = findViewById(R.id.supplier_name);

        timingBeltChanged = findViewById(R.id.timing_belt_changed);
        generatorBeltChanged = findViewById(R.id.generator_belt_changed);
        coolingBeltChanged = findViewById(R.id.cooling_belt_changed);
        butterflyBeltChanged = findViewById(R.id.butterfly_belt_changed);
        spammerChanged = findViewById(R.id.spammer_changed);


        serviceShopProgressBar = findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = findViewById(R.id.technicianProgressBar);
        supplierProgressBar = findViewById(R.id.supplierProgressBar);
        totalPrice = findViewById(R.id.total_price);
        additionalDetails = findViewById(R.id.additional_details);
        submitBtn = findViewById(R.id.submitBtn);


        //init auto complete dic.
        ArrayAdapter<String> detailAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        additionalDetails.setAdapter(detailAdapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        additionalDetails.setThreshold(1);

        LinearLayout nextKilometerValueLayout = (LinearLayout) findViewById(R.id.root_next_kilometer_value);
        LinearLayout nextDateLayout = (LinearLayout) findViewById(R.id.root_next_date);


        TextView nextKilometerValueText = (TextView) findViewById(R.id.next_kilometer_value_TextView);
        TextView supplierText = (TextView) findViewById(R.id.supplier_TextView);
        TextView nextDateText = (TextView) findViewById(R.id.next_date_TextView);

        // The free-text supplier name field stays hidden until the supplier dialog's position 1 is
        // clicked; see onItemClicked in ListenerSupplierRequest.
        supplierNameLayout.setVisibility(View.GONE);

        // INVISIBLE keeps each bar's space in the layout; each request path makes its bar VISIBLE
        // and the success callback sets it to GONE.
        serviceShopProgressBar.setVisibility(View.INVISIBLE);
        technicianProgressBar.setVisibility(View.INVISIBLE);
        supplierProgressBar.setVisibility(View.INVISIBLE);

        //dialog
        nextKilometerValueDialog = new ChoiceDialog(this, nextKilometerValueLayout, nextKilometerValueText);
        supplierDialog = new ChoiceSearchDialog(this, supplierLayout, supplierText);
        nextDateDialog = new ChoiceDialog(this, nextDateLayout, nextDateText);

        ///////////// check input data validate /////////////////////////
        ServiceShopJDto currentShop = getCurrentServiceShop();

        if (currentShop == null) {
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        Intent intent = getIntent();
        extraServiceJDto = (ServiceJDto) intent.getSerializableExtra("serviceJDtoKey");
        trackingData = intent.getSerializableExtra("trackingSerializeData");

        // The car is required by every request path; without it the activity returns
        // RESULT_CANCELED, still carrying the tracking extra.
        scar = (SCarJDto) intent.getSerializableExtra("scar");
        if (scar == null) {
            if (isLogEnable()) {
                Log.i(TAG, "scar is empty!");
            }
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, addExtraTrackingData(returnIntent));
            finish();
            return;
        }

        // Edit mode needs both the belt record and its shop; if either extra is missing the
        // activity cancels the same way as for a missing car.
        isEditMode = getIntent().getBooleanExtra("editKey", false);

        if (isEditMode) {
            editBeltServiceJDto = (BeltServiceJDto) getIntent().getSerializableExtra("beltServiceJDtoKey");
            extraServiceShopJDto = (ServiceShopJDto) getIntent().getSerializableExtra("serviceShopJDtoKey");
            if (editBeltServiceJDto == null || extraServiceShopJDto == null) {
                if (isLogEnable()) {
                    Log.i(TAG, "belt or service shop jdto is empty!");
                }
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, addExtraTrackingData(returnIntent));
                finish();
                return;
            }

        }

        ///////////////////  current kilometer  //////////////////////////
        NumberTextWatcher currentKilometerTextWatcher = new NumberTextWatcher(currentKilometer);
        currentKilometer.setTag(currentKilometerTextWatcher);
        currentKilometer.addTextChangedListener(currentKilometerTextWatcher);

        NumberTextWatcher nextKilometerTextWatcher = new NumberTextWatcher(nextKilometer);
        nextKilometer.setTag(nextKilometerTextWatcher);
        nextKilometer.addTextChangedListener(nextKilometerTextWatcher);
        /////////////////////////  update next kilometer   ////////////////////////////////
        new UpdateValueSpinner(this, nextKilometerValueDialog, R.array.kilometer_suggestion_value)
                .setIncludeNotSelect(true)
                .setIncludeOther(false)
                .setZeroDefault(false)
                .setPostfix("+ " + getString(R.string.kilometer))
                .setNumberBeautify(true)
                .setListener((value, type) -> {
                    // The suggestion list comes from the kilometer_suggestion_value array, shows a
                    // not-selected entry and a kilometer postfix, and reports each pick through
                    // this listener.
                    if (isLogEnable()) {
                        Log.i(TAG, "select: value:" + value + ", type:" + type);
                    }

                    // Only type 1 picks are applied: the chosen value is parsed as an offset and
                    // added to the current reading, e.g. current 12000 and value "5000" puts 17000
                    // in the next kilometer field. A value that fails to parse is printed and
                    // leaves the field as it was.
                    if (type == 1) {
                        try {
                            NumberTextWatcher watcher = (NumberTextWatcher) currentKilometer.getTag();
                            int numRes = watcher.number + Integer.parseInt((String) value);
                            nextKilometer.setText(String.valueOf(numRes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
                .build();

        ///////////////////  total price //////////////////////////
        NumberTextWatcher totalPriceTextWatcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(totalPriceTextWatcher);
        totalPrice.addTextChangedListener(totalPriceTextWatcher);

        ///////////////////  next date  //////////////////////////
        new UpdateNextDateSpinner(this, nextDateDialog, nextDate -> {
            // Stores the picked day offset, or null when the dialog reports nothing chosen; submit
            // turns it into a date.
            _nextDayValue = nextDate != null ? (Integer) nextDate : null;
        });

        ///////////////////////////// submit button  /////////////////////////////
        submitBtn.setOnClickListener(new SubmitButtonListener());

        /////////////////////   edit mode   /////////////////////////
        if (isEditMode) {

            // Prefills every field from the record being edited; null checkbox flags are shown
            // unchecked rather than left in their layout state.
            BeltServiceJDto beltServiceJDto = editBeltServiceJDto;
            currentKilometer.setText(String.format(Locale.getDefault(), "%d", beltServiceJDto.getCurrentKilometer()));
            nextKilometer.setText(String.format(Locale.getDefault(), "%d", beltServiceJDto.getNextKilometer()));


            if (beltServiceJDto.getSupplierName() != null) {
                supplierName.setText(beltServiceJDto.getSupplierName());
            }

            timingBeltChanged.setChecked(beltServiceJDto.getTimingBeltChanged() != null ? beltServiceJDto.getTimingBeltChanged() : false);
            generatorBeltChanged.setChecked(beltServiceJDto.getGeneratorBeltChanged() != null ? beltServiceJDto.getGeneratorBeltChanged() : false);
            coolingBeltChanged.setChecked(beltServiceJDto.getCoolingBeltChanged() != null ? beltServiceJDto.getCoolingBeltChanged() : false);
            butterflyBeltChanged.setChecked(beltServiceJDto.getButterflyBeltChanged() != null ? beltServiceJDto.getButterflyBeltChanged() : false);
            spammerChanged.setChecked(beltServiceJDto.getSpammerChanged() != null ? beltServiceJDto.getSpammerChanged() : false);
            totalPrice.setText(String.format(Locale.getDefault(), "%d", beltServiceJDto.getTotalPrice()));
            additionalDetails.setText(beltServiceJDto.getAdditionalDetails());

            // The same button is reused; only its label changes, while the listener picks the
            // update request from isEditMode.
            submitBtn.setText(R.string.edit);

        } else {

            // In new mode the current kilometer is prefilled only when a parent service was passed
            // and it reports a valid reading.
            if (extraServiceJDto != null) {
                Integer cKilometer = extraServiceJDto.getValidCurrentKilometer();
                if (cKilometer != null) {
                    currentKilometer.setText(String.format(Locale.getDefault(), "%d", cKilometer));
                }
            }
        }

        //request for service shops
        performRequestForServiceShops();

        //request for service supplier
        performRequestForBeltSupplier();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button cancels like a missing extra, returning RESULT_CANCELED with the
        // tracking extra.
        if (item.getItemId() == android.R.id.home) {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, addExtraTrackingData(returnIntent));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks shop, technician, kilometer order, supplier and next date in that order; the first
     * failure shows a toast and returns without sending anything. Only when all pass does it build
     * the record and choose the request.
     */
    private class SubmitButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isLogEnable()) {
                Log.i(TAG, "submit clicked.");
            }


            BeltServiceJDto beltServiceJDto = new BeltServiceJDto();

            /////////////////   service shop  /////////////////
            if (_serviceShop == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_agency, Toast.LENGTH_SHORT).show();
                return;
            }

            /////////////////   technician  /////////////////
            if (_technician == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_technician, Toast.LENGTH_SHORT).show();
                return;
            }

            ///////////// current kilometer  //////////////////
            int currentKm = ((NumberTextWatcher) currentKilometer.getTag()).number;

            ///////////// next kilometer  //////////////////
            int nextKm = ((NumberTextWatcher) nextKilometer.getTag()).number;
            // The next reading must be strictly greater: current 50000 with next 50000 is
            // rejected, while 50000 with 60000 passes.
            if (currentKm >= nextKm) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_greater_than_next_kilometer, Toast.LENGTH_SHORT).show();
                return;
            }

            ///////////////// supplier ///////////////////
            if (_supplier == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_supplier, Toast.LENGTH_SHORT).show();
                return;
            }

            //////////////// next date  ////////
            if (_nextDayValue == null && !isEditMode) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_next_inspect_date, Toast.LENGTH_SHORT).show();
                return;
            }


            // Only the supplier id is sent, wrapped in a new SupplierJDto.
            beltServiceJDto.setSupplier(new SupplierJDto(_supplier.getId()));
            // When the name field is shown, non-empty text is sent as the supplier name and empty
            // text sends nothing; when it is hidden, edit mode sets an empty string instead of
            // leaving the name null.
            if ((supplierNameLayout.getVisibility() == View.VISIBLE)) {
                String name = supplierName.getText().toString();
                if (!name.isEmpty()) {
                    beltServiceJDto.setSupplierName(name);
                }
            } else {
                if (isEditMode) {
                    beltServiceJDto.setSupplierName("");
                }
            }

            beltServiceJDto.setTechnician(new TechnicianJDto(_technician.getId()));
            beltServiceJDto.setCurrentKilometer(currentKm);
            beltServiceJDto.setNextKilometer(nextKm);
            beltServiceJDto.setTimingBeltChanged(timingBeltChanged.isChecked());
            beltServiceJDto.setGeneratorBeltChanged(generatorBeltChanged.isChecked());
            beltServiceJDto.setCoolingBeltChanged(coolingBeltChanged.isChecked());
            beltServiceJDto.setButterflyBeltChanged(butterflyBeltChanged.isChecked());
            beltServiceJDto.setSpammerChanged(spammerChanged.isChecked());

            // Non-empty details are sent and also added to the autocomplete dictionary; empty
            // details in edit mode send an empty string only when the old record had details.
            if (additionalDetails.getText().length() > 0) {
                beltServiceJDto.setAdditionalDetails(additionalDetails.getText().toString());
                addWordToDetailsDic(additionalDetails.getText().toString());
            } else if (isEditMode && editBeltServiceJDto.getAdditionalDetails() != null) {
                beltServiceJDto.setAdditionalDetails("");
            }


            NumberTextWatcher totalPriceTextWatcher = (NumberTextWatcher) totalPrice.getTag();
            beltServiceJDto.setTotalPrice(totalPriceTextWatcher.number);

            // The next check date is now plus the chosen days, keeping the current time of day;
            // e.g. 90 gives the moment 90 days from now, with Calendar handling month and year
            // rollover.
            if (_nextDayValue != null) {
                Date newNextDate = null;
                Calendar cal = Calendar.getInstance();
                Date date = new Date();
                cal.setTime(date);
                cal.add(Calendar.DATE, _nextDayValue);
                newNextDate = cal.getTime();
                beltServiceJDto.setNextCheckAt(newNextDate);
            }


            ////////////////////////  edit mode  ///////////////////////
            if (isEditMode) {
                performRequestForUpdateBeltService(scar.getId(), editBeltServiceJDto.getId(), beltServiceJDto);
            } else
                ////////////////////////  new mode  ///////////////////////
                if (extraServiceJDto == null) {
                    performRequestForNewService(_serviceShop.getId(), scar.getId(), beltServiceJDto);
                } else {
                    performRequestForNewSubService(_serviceShop.getId(), scar.getId(), extraServiceJDto.getId(), beltServiceJDto);
                }

        }
    }

    /**
     * Shared by the failure callbacks: the message depends on whether an internet connection is
     * present, and the loading dialog is dismissed so the form can be submitted again.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(supplierLayout, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(supplierLayout, R.string.msg_error_server_connection, 0).show();
        }

        dismissDialog();
    }

    /**
     * Adds the tracking extra only when one was received and returns the same intent so calls can
     * be chained into setResult.
     */
    private Intent addExtraTrackingData(Intent returnIntent) {
        if (trackingData != null) {
            returnIntent.putExtra("trackingSerializeData", trackingData);
        }

        return returnIntent;
    }


    //////////////////////////  request builder  ///////////////////////////////////
    private void performRequestForServiceShops() {
        serviceShopProgressBar.setVisibility(View.VISIBLE);
        ServiceShopJDto serviceShop = getCurrentServiceShop();

        //no have other service shop - use current service shop
        ListenerServiceShopRequest listener = new ListenerServiceShopRequest();
        ServiceShopJDtoList serviceShopJDtoList = new ServiceShopJDtoList();
        serviceShopJDtoList.add(serviceShop);
        listener.onRequestSuccess(serviceShopJDtoList);
    }

    /**
     * Also built locally from the current shop: edit mode lists all of its technicians so the
     * recorded one can be found and selected, while new mode lists only the main worker.
     */
    private void performRequestForTechnicians(long serviceShopId) {
        technicianProgressBar.setVisibility(View.VISIBLE);
        ServiceShopJDto serviceShop = getCurrentServiceShop();

        //no have other service shop - use current service shop
        ListenerTechnicianRequest listener = new ListenerTechnicianRequest();
        TechnicianJDtoList technicianJDtoList = new TechnicianJDtoList();
        if (isEditMode) {
            technicianJDtoList.addAll(serviceShop.getTechnicians());
        } else {
            TechnicianJDto manager = getMainWorkerOfServiceShop();
            technicianJDtoList.add(manager);
        }

        listener.onRequestSuccess(technicianJDtoList);
    }

    /**
     * The cached supplier list expires after one second when caching is off and after one week
     * otherwise, keyed by the request's own cache key.
     */
    private void performRequestForBeltSupplier() {

        long cacheExpirationTime = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_WEEK;
        SupplierRequest request = new SupplierRequest(null, null, true);
        String cacheKey = request.createCacheKey();
        spiceManager.execute(request, cacheKey, cacheExpirationTime, new ListenerSupplierRequest());

        supplierProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On success returns the car and the server's updated record under "beltServiceJDtoKey", so
     * the caller can refresh its display.
     */
    private void performRequestForUpdateBeltService(long scarId, long beltServiceId, BeltServiceJDto beltServiceJDto) {
        showLoadingDialog(false);
        UpdateBeltServiceRequest request = new UpdateBeltServiceRequest(scarId, beltServiceId, beltServiceJDto);
        spiceManager.execute(request, new RequestListener<BeltServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(BeltServiceJDto beltServiceJDtoResult) {
                if (isLogEnable()) {
                    Log.i(TAG, "update successful.");
                }

                dismissDialog();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("scar", scar);
                returnIntent.putExtra("beltServiceJDtoKey", beltServiceJDtoResult);
                setResult(RESULT_OK, addExtraTrackingData(returnIntent));
                finish();
            }
        });
    }

    /**
     * Wraps the belt record in a new ServiceJDto tied to the selected shop id, which arrives in
     * the parameter named serviceTypeId, and creates it for the car; success returns only the
     * tracking extra.
     */
    private void performRequestForNewService(long serviceTypeId, long scarId, BeltServiceJDto beltServiceJDto) {
        showLoadingDialog(false);
        ServiceJDto service = new ServiceJDto();
        service.setServiceShopId(serviceTypeId);
        service.setBeltService(beltServiceJDto);
        AddNewServiceRequest request = new AddNewServiceRequest(scarId, service);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto newExtraServiceJDto) {
                if (isLogEnable()) {
                    Log.i(TAG, "submit successful.");
                }

                if (dialog != null) {
                    dialog.dismiss();
                }

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, addExtraTrackingData(returnIntent));
                finish();
            }
        });
    }


    /**
     * Like performRequestForNewService, but the request also carries the parent service id so the
     * belt record is added under that existing service.
     */
    private void performRequestForNewSubService(long serviceTypeId, long scarId, long extraServiceId, BeltServiceJDto beltServiceJDto) {
        showLoadingDialog(false);
        ServiceJDto service = new ServiceJDto();
        service.setServiceShopId(serviceTypeId);
        service.setBeltService(beltServiceJDto);
        AddNewSubServiceRequest request = new AddNewSubServiceRequest(serviceTypeId, scarId, extraServiceId, service);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto newExtraSubServiceJDto) {
                if (isLogEnable()) {
                    Log.i(TAG, "submit successful.");
                }

                dismissDialog();

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, addExtraTrackingData(returnIntent));
                finish();
            }
        });
    }


    //////////////////////////   request listener  ///////////////////////////////////
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();

            triggerServerError();
        }


        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtos) {

            serviceShopProgressBar.setVisibility(View.GONE);

            if (isLogEnable()) {
                Log.i(TAG, serviceShopJDtos.toString());
            }


            //filter auto-service only.
            ServiceShopJDtoList autoServiceList = new ServiceShopJDtoList();
            for (ServiceShopJDto item : serviceShopJDtos) {
                List<ServiceShopTypeJDto> shopTypes = item.getShopTypes();
                if (shopTypes != null) {
                    for (ServiceShopTypeJDto row : shopTypes) {
                        if (row.getNameEn().equalsIgnoreCase(ShopType.AUTO_SERVICE.value))
                            autoServiceList.add(item);

                    }
                }
            }

            List<String> names = new ArrayList<>();
            for (ServiceShopJDto item : autoServiceList) {
                names.add(item.getTitle());
            }

            // The adapter keeps the filtered list as its holder, so a spinner position maps back
            // to the shop object at the same index as its title.
            SimpleAdapter<String> arrayAdapter = new SimpleAdapter<>(getApplicationContext(), R.layout.filter_spinner_item, names);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            arrayAdapter.setHolder(autoServiceList);
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(arrayAdapter);


            // Selects the edited record's shop by id and disables the spinner so the shop cannot
            // change; if no id matches, the spinner keeps its default selection.
            if (isEditMode) {
                for (int i = 0; i < autoServiceList.size(); i++) {
                    if (extraServiceShopJDto.getId().longValue() == autoServiceList.get(i).getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }


                //--------------------  no allow change agency.   --------------------
                serviceShopTitleSpinner.setEnabled(false);
            }

        }


        /**
         * Stores the selected shop, clears the technician so an earlier choice cannot be
         * submitted, empties the old technician list if the spinner has items, then reloads
         * technicians.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            SimpleAdapter arrayAdapter = (SimpleAdapter) serviceShopTitleSpinner.getAdapter();
            _serviceShop = ((ServiceShopJDtoList) arrayAdapter.getHolder()).get(position);
            _technician = null;

            if (technicianNameSpinner.getChildCount() > 0) {
                ((SimpleAdapter) technicianNameSpinner.getAdapter()).getListOfItems().clear();
                ((SimpleAdapter) technicianNameSpinner.getAdapter()).notifyDataSetChanged();
            }

            performRequestForTechnicians(_serviceShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }


    /**
     * Fills the technician spinner from the list it receives and records the technician the user
     * selects.
     */
    private class ListenerTechnicianRequest implements RequestListener<TechnicianJDtoList>, AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerError();
        }


        @Override
        public void onRequestSuccess(TechnicianJDtoList technicianJDtoAllList) {
            technicianProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, technicianJDtoAllList.toString());
            }

            List<String> names = new ArrayList<>();
            for (TechnicianJDto item : technicianJDtoAllList) {
                // Each entry shows the first and last name separated by a space, at the same index
                // as its object in the holder list.
                names.add(String.format("%s %s", item.getFirstName(), item.getLastName()));
            }

            // Creating adapter for spinner
            SimpleAdapter<String> arrayAdapter = new SimpleAdapter<>(getApplicationContext(), R.layout.filter_spinner_item, names);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            arrayAdapter.setHolder(technicianJDtoAllList);

            // Attaching data adapter to spinner
            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(arrayAdapter);

            // Selects the technician stored on the edited record by id and disables the spinner,
            // so an edit keeps the original technician.
            if (isEditMode) {
                TechnicianJDto technician = editBeltServiceJDto.getTechnician();
                for (int i = 0; i < technicianJDtoAllList.size(); i++) {
                    if (technician.getId().longValue() == technicianJDtoAllList.get(i).getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }

                //--------------------  no allow change technician.   --------------------
                technicianNameSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            SimpleAdapter arrayAdapter = (SimpleAdapter) technicianNameSpinner.getAdapter();
            // The holder list shares indexes with the displayed names, so the position selects the
            // matching technician object.
            _technician = ((TechnicianJDtoList) arrayAdapter.getHolder()).get(position);


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }


    /**
     * Fills the searchable supplier dialog from the server list and maps dialog clicks back to
     * supplier objects.
     */
    private class ListenerSupplierRequest implements RequestListener<SupplierJDtoList>, OnItemClicked<String> {

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // The bar is hidden here as well so it does not keep spinning after a failed load.
            supplierProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }


        @Override
        public void onRequestSuccess(SupplierJDtoList holders) {

            supplierProgressBar.setVisibility(View.GONE);

            if (isLogEnable()) {
                Log.i(TAG, holders.toString());
            }


            // The list is sorted before names are built, so names and holders stay in the same
            // order.
            SortHelper.sort(holders);

            List<String> names = new ArrayList<>();
            // The "not select" entry at index 0 shifts every supplier by one: with holders [A, B],
            // names are [not select, A, B], and clicking B reports position 2, which maps to
            // holders.get(1).
            names.add(0, getString(R.string.not_select));
            for (SupplierJDto row : holders) {
                names.add(SupplierHelper.formatName(row));
            }


            supplierDialog.setSearchHint(getString(R.string.msg_enter_brand_name))
                    .setList(names)
                    .setHolder(holders)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode) {
                SupplierJDto selectedSupplier = editBeltServiceJDto.getSupplier();
                if (selectedSupplier != null) {
                    for (int i = 0; i < holders.size(); i++) {
                        if (selectedSupplier.getId().longValue() == holders.get(i).getId().longValue()) {
                            // The matching index is shifted by one to account for the "not select"
                            // entry.
                            supplierDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }


        @Override
        public void onItemClicked(String name, int position) {
            if (isLogEnable()) {
                Log.i(TAG, "select oil supplier in position:" + name);
            }

            //always add not select - position  is ++1.
            if (position == 1) {
                // Only position 1, the first supplier after sorting, shows the free-text supplier
                // name field; any other click hides it, and a hidden field is ignored at submit.
                supplierNameLayout.setVisibility(View.VISIBLE);
            } else {
                supplierNameLayout.setVisibility(View.GONE);
            }

            // Position 0, the "not select" entry, clears the supplier, so submit will ask for one
            // again.
            if (position <= 0) {
                _supplier = null;
                return;
            }

            List<SupplierJDto> holders = ((SupplierJDtoList) supplierDialog.getHolder());
            // Subtracting one undoes the shift from the "not select" entry, e.g. position 3
            // selects holders.get(2).
            _supplier = holders.get(position - 1);
        }
    }

}
