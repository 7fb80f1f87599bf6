/*
 * Records a car-wash service for the car passed in the intent. It can create a new service, add a
 * sub-service under an existing service, or update an existing car-wash record in edit mode.
 * onCreate checks the intent extras and finishes early when required ones are missing, pre-fills
 * the form in edit mode, then starts a selection chain: the shop list feeds
 * ListenerServiceShopRequest, whose spinner selection sets _serviceShop and loads technicians into
 * ListenerTechnicianRequest, whose selection sets _technician. SubmitButtonListener needs both
 * selections, builds a CarWashServiceJDto from the form and picks one of three server calls. Each
 * successful call returns RESULT_OK with the tracking data and finishes.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateCarWashServiceRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgencyServiceAddCarWashService extends BaseAppCompatActivity {

    /**
     * Returned by getTag and used as the tag for every log line in this activity.
     */
    public static final String TAG = "carwash-Add";

    /**
     * Each bar is made visible when its spinner's list is being built and hidden again in the
     * matching listener's onRequestSuccess.
     */
    ProgressBar serviceShopProgressBar;
    ProgressBar technicianProgressBar;

    Spinner serviceShopTitleSpinner;
    Spinner technicianNameSpinner;
    CheckBox faceWashChecked;
    CheckBox boxWashChecked;
    CheckBox engineWashChecked;
    CheckBox indoorVacuumChecked;
    CheckBox indoorDuraclinChecked;
    CheckBox outdoorDuraclinChecked;
    CheckBox zeroWashChecked;
    CheckBox polishChecked;
    CheckBox nanoCeramicChecked;
    CheckBox indoorWaxChecked;
    CheckBox tiresWaxChecked;
    /**
     * The view's tag holds the NumberTextWatcher installed in onCreate, and the submit handler
     * reads the price from that watcher's number field rather than from the raw text.
     */
    EditText totalPrice;
    AutoCompleteTextView additionalDetails;
    Button submitBtn;

    /**
     * Required extra: onCreate finishes with RESULT_CANCELED when it is absent. Its id goes into
     * every server call, and the update result sends it back to the caller.
     */
    private SCarJDto scar;
    /**
     * Opaque value taken from the intent and echoed back unchanged through addExtraTrackingData in
     * every result this activity sets.
     */
    private Serializable trackingData;
    /**
     * When present and not in edit mode, submit adds a sub-service under this service's id instead
     * of creating a new service.
     */
    private ServiceJDto extraServiceJDto;

    /**
     * Both selections start as null and are set only by spinner selection; submit refuses to
     * proceed while either is null. Choosing a shop resets _technician, so a technician from a
     * previous shop is never sent.
     */
    private ServiceShopJDto _serviceShop = null;
    private TechnicianJDto _technician = null;

    /**
     * Read from the "editKey" extra. When it is true, both editCarWashServiceJDto and
     * extraServiceShopJDto must be present, otherwise the activity cancels.
     */
    private boolean isEditMode = false;
    private CarWashServiceJDto editCarWashServiceJDto;
    private ServiceShopJDto extraServiceShopJDto;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_car_wash_service);
        setTitle(R.string.car_wash_service);

        serviceShopTitleSpinner = (Spinner) findViewById(R.id.service_shop_title);
        technicianNameSpinner = (Spinner) findViewById(R.id.technician_name_spinner);
        faceWashChecked = (CheckBox) findViewById(R.id.face_wash_checked);
        boxWashChecked = (CheckBox) findViewById(R.id.box_wash_checked);
        engineWashChecked = (CheckBox) findViewById(R.id.engine_wash_checked);
        indoorVacuumChecked = (CheckBox) findViewById(R.id.indoor_vacuum_checked);
        indoorDuraclinChecked = (CheckBox) findViewById(R.id.indoor_duraclin_checked);
        outdoorDuraclinChecked = (CheckBox) findViewById(R.id.outdoor_duraclin_checked);
        zeroWashChecked = (CheckBox) findViewById(R.id.zero_wash_checked);
        polishChecked = (CheckBox) findViewById(R.id.polish_checked);
        nanoCeramicChecked = (CheckBox) findViewById(R.id.nano_ceramic_checked);
        indoorWaxChecked = (CheckBox) findViewById(R.id.indoor_wax_checked);
        tiresWaxChecked = (CheckBox) findViewById(R.id.tires_wax_checked);

        serviceShopProgressBar = (ProgressBar) findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = (ProgressBar) findViewById(R.id.technicianProgressBar);

        totalPrice = (EditText) findViewById(R.id.total_price);
        additionalDetails = (AutoCompleteTextView) findViewById(R.id.additional_details);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        // additionalDetails setup
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(
                this, android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        // Suggestions come from the details dictionary's words; submit adds each non-empty entry
        // to that dictionary, so later forms can suggest it.
        additionalDetails.setAdapter(autoCompleteAdapter);
        additionalDetails.setThreshold(1); //will start working from first character

        // Checking shop type
        if (getCurrentServiceShop() == null) {
            // Without a current shop there is nothing to list. Unlike the checks below, no
            // explicit result or tracking data is set before finishing.
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Checking Car
        this.extraServiceJDto = (ServiceJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        this.trackingData = getIntent().getSerializableExtra("trackingSerializeData");
        this.scar = (SCarJDto) getIntent().getSerializableExtra("scar");
        if (this.scar == null) {
            if (isLogEnable()) Log.i(TAG, "scar is empty!");
            // The cancel result still carries the tracking data, so the caller can match it to its
            // request.
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }
        isEditMode = getIntent().getBooleanExtra("editKey", false);
        if (isEditMode) {
            editCarWashServiceJDto = (CarWashServiceJDto)
                    getIntent().getSerializableExtra("carWashServiceJDtoKey");
            extraServiceShopJDto = (ServiceShopJDto)
                    getIntent().getSerializableExtra("serviceShopJDtoKey");
            // Edit mode needs both the record to edit and the shop it belongs to: the record
            // pre-fills the form and the shop id preselects the shop spinner.
            if (editCarWashServiceJDto == null || extraServiceShopJDto == null) {
                if (isLogEnable()) Log.i(TAG, "car wash or service shop jdto is empty!");
                setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
                finish();
                return;
            }
        }

        // The same watcher instance is stored as the view's tag and registered as listener. The
        // submit handler casts the tag back to read the parsed number, so the two must stay the
        // same object.
        NumberTextWatcher numberTextWatcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(numberTextWatcher);
        totalPrice.addTextChangedListener(numberTextWatcher);

        submitBtn.setOnClickListener(new SubmitButtonListener());

        if (isEditMode) {

            // Initialize fields from input model
            faceWashChecked.setChecked(editCarWashServiceJDto.getFaceWash() != null ?
                    editCarWashServiceJDto.getFaceWash().booleanValue() : false);
            boxWashChecked.setChecked(editCarWashServiceJDto.getBoxWash() != null ?
                    editCarWashServiceJDto.getBoxWash().booleanValue() : false);
            engineWashChecked.setChecked(editCarWashServiceJDto.getEngineWash() != null ?
                    editCarWashServiceJDto.getEngineWash().booleanValue() : false);
            indoorVacuumChecked.setChecked(editCarWashServiceJDto.getIndoorVacuum() != null ?
                    editCarWashServiceJDto.getIndoorVacuum().booleanValue() : false);
            indoorDuraclinChecked.setChecked(editCarWashServiceJDto.getIndoorDuraclin() != null ?
                    editCarWashServiceJDto.getIndoorDuraclin().booleanValue() : false);
            outdoorDuraclinChecked.setChecked(editCarWashServiceJDto.getOutdoorDuraclin() != null ?
                    editCarWashServiceJDto.getOutdoorDuraclin().booleanValue() : false);
            zeroWashChecked.setChecked(editCarWashServiceJDto.getZeroWash() != null ?
                    editCarWashServiceJDto.getZeroWash().booleanValue() : false);
            polishChecked.setChecked(editCarWashServiceJDto.getPolish() != null ?
                    editCarWashServiceJDto.getPolish().booleanValue() : false);
            nanoCeramicChecked.setChecked(editCarWashServiceJDto.getNanoCeramic() != null ?
                    editCarWashServiceJDto.getNanoCeramic().booleanValue() : false);
            indoorWaxChecked.setChecked(editCarWashServiceJDto.getIndoorWax() != null ?
                    editCarWashServiceJDto.getIndoorWax().booleanValue() : false);
            tiresWaxChecked.setChecked(editCarWashServiceJDto.getTiresWax() != null ?
                    editCarWashServiceJDto.getTiresWax().booleanValue() : false);
            // The watcher was attached before this setText, so it is notified of the pre-filled
            // price as well as later edits.
            totalPrice.setText(String.format(Locale.getDefault(), "%d", editCarWashServiceJDto.getTotalPrice()));
            additionalDetails.setText(editCarWashServiceJDto.getAdditionalDetails());

            // Only the button label changes here; the edit-versus-add choice is made again from
            // isEditMode at submit time.
            submitBtn.setText(R.string.edit);
        }

        // Runs last so that the views and the edit-mode models are ready before the listeners read
        // them.
        performRequestForServiceShops();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button cancels the same way as a failed check, returning the tracking
        // data.
        if (item.getItemId() == android.R.id.home) {
            // go back to previous activity
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the tracking extra only when one was received, and returns the same intent so callers
     * can pass the result straight into setResult.
     */
    private Intent addExtraTrackingData(Intent intent) {
        if (this.trackingData != null) {
            intent.putExtra("trackingSerializeData", this.trackingData);
        }
        return intent;
    }

    /**
     * Picks the message by connectivity: no connection shows the internet error, otherwise the
     * server error. The snackbar is anchored to the shop spinner, and the loading dialog is
     * dismissed so the form becomes usable again.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(serviceShopTitleSpinner, R.string.msg_error_internet_connection,
                    0).show();
        } else {
            getSnackbar(serviceShopTitleSpinner, R.string.msg_error_server_connection,
                    0).show();
        }
        dismissDialog();
    }

    private void performRequestForServiceShops() {
        // No network call is made: a one-element list holding the current shop is handed straight
        // to onRequestSuccess, so the progress bar is hidden again within this same call on the UI
        // thread.
        serviceShopProgressBar.setVisibility(View.VISIBLE);
        ServiceShopJDto currentServiceShop = getCurrentServiceShop();
        RequestListener<ServiceShopJDtoList> listener = new ListenerServiceShopRequest();
        ServiceShopJDtoList items = new ServiceShopJDtoList();
        // query only current service shop (no request)
        items.add(currentServiceShop);
        listener.onRequestSuccess(items);
    }

    private void performRequestForTechnicians(long serviceShopId) {
        // The list comes from the current shop, not from the server. Edit mode takes all of its
        // technicians so the stored technician can be found and preselected; otherwise only the
        // shop's main worker is offered.
        technicianProgressBar.setVisibility(View.VISIBLE);
        ServiceShopJDto currentServiceShop = getCurrentServiceShop();
        RequestListener<TechnicianJDtoList> listener = new ListenerTechnicianRequest();
        TechnicianJDtoList items = new TechnicianJDtoList();
        // query all technician in edit mode
        if (isEditMode)
            items.addAll(currentServiceShop.getTechnicians());
            // query only current worker (mechanic) in service shop (no request)
        else
            items.add(getMainWorkerOfServiceShop());
        listener.onRequestSuccess(items);
    }

    // region REQUEST TO SERVER

    private void performRequestForUpdateCarWashService(long scarId, long carWashServiceId,
                                                       CarWashServiceJDto carWashServiceJDto) {
        // The dialog shown here is dismissed on failure through triggerServerError and on success
        // directly, before the activity finishes.
        showLoadingDialog(false);

        UpdateCarWashServiceRequest request = new UpdateCarWashServiceRequest(
                scarId, carWashServiceId, carWashServiceJDto);
        spiceManager.execute(request, new RequestListener<CarWashServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(CarWashServiceJDto carWashServiceJDto) {
                if (isLogEnable()) Log.i(TAG, "update successful.");
                dismissDialog();

                // The result uses the same keys as the input extras ("scar",
                // "carWashServiceJDtoKey"), and the record is the server's returned copy, so the
                // caller can replace its stale data.
                Intent data = new Intent();
                // Update current scar
                data.putExtra("scar", scar);
                // Update edit carWashServiceJDto
                data.putExtra("carWashServiceJDtoKey", carWashServiceJDto);
                setResult(Activity.RESULT_OK, addExtraTrackingData(data));
                finish();
            }
        });
    }

    private void performRequestForNewService(long shopId, long scarId,
                                             final CarWashServiceJDto carWashServiceJDto) {
        showLoadingDialog(false);

        // A new car-wash service is sent wrapped in a ServiceJDto that carries the chosen shop id.
        ServiceJDto jDto = new ServiceJDto();
        jDto.setServiceShopId(shopId);
        jDto.setCarWashService(carWashServiceJDto);

        AddNewServiceRequest request = new AddNewServiceRequest(scarId, jDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();

                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto serviceJDto) {
                if (isLogEnable()) Log.i(TAG, "submit successful.");

                // Checks and dismisses the dialog field itself instead of calling dismissDialog,
                // then returns an empty OK result with tracking data.
                if (dialog != null)
                    dialog.dismiss();
                setResult(Activity.RESULT_OK, addExtraTrackingData(new Intent()));
                finish();
            }
        });
    }

    private void performRequestForNewSubService(long serviceId, long scarId,
                                                long mainServiceId,
                                                final CarWashServiceJDto carWashServiceJDto) {
        showLoadingDialog(false);

        ServiceJDto jDto = new ServiceJDto();
        jDto.setServiceShopId(serviceId);
        jDto.setCarWashService(carWashServiceJDto);

        // mainServiceId is the id of the service received in the intent, so the new entry is
        // attached beneath that existing service.
        AddNewSubServiceRequest request =
                new AddNewSubServiceRequest(serviceId, scarId, mainServiceId, jDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();

                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto serviceJDto) {
                if (isLogEnable()) Log.i(TAG, "submit successful.");
                dismissDialog();

                setResult(Activity.RESULT_OK, addExtraTrackingData(new Intent()));
                finish();
            }
        });
    }

    // endregion

    // region LISTENER

    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>,
            AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            serviceShopProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) Log.i(TAG, serviceShopJDtoList.toString());

            // filter by Car-Wash shop type
            ServiceShopJDtoList carWashServiceShopJDtoList = new ServiceShopJDtoList();
            for (ServiceShopJDto serviceShopJDto : serviceShopJDtoList) {
                List<ServiceShopTypeJDto> types = serviceShopJDto.getShopTypes();
                if (types != null) {
                    for (ServiceShopTypeJDto type : types) {
                        if (type.getNameEn().equalsIgnoreCase(ShopType.CAR_WASH.value)) {
                            carWashServiceShopJDtoList.add(serviceShopJDto);
                        }
                    }
                }
            }

            List<String> items = new ArrayList<>();
            for (ServiceShopJDto serviceShopJDto : carWashServiceShopJDtoList) {
                items.add(serviceShopJDto.getTitle());
            }

            SimpleAdapter<String> spinnerAdapter = new SimpleAdapter<>(
                    getApplicationContext(),
                    R.layout.filter_spinner_item, items);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The holder keeps the DTO list aligned by index with the titles, which lets
            // onItemSelected map a position back to its shop.
            spinnerAdapter.setHolder(carWashServiceShopJDtoList);

            // The listener is set before the adapter, so the automatic selection of the first item
            // after the adapter is set reaches onItemSelected and loads technicians without any
            // user action.
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(spinnerAdapter);

            // Initialize data for edit mode
            if (isEditMode) {
                // Set default selected item
                for (int i = 0; i < carWashServiceShopJDtoList.size(); i++) {
                    // Ids are compared with longValue because == on two Long objects would compare
                    // references, not numbers.
                    if (extraServiceShopJDto.getId().longValue()
                            == carWashServiceShopJDtoList.get(i).getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }
                // disable change fields
                serviceShopTitleSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            SimpleAdapter<String> spinnerAdapter =
                    (SimpleAdapter<String>) serviceShopTitleSpinner.getAdapter();

            ServiceShopJDtoList serviceShopJDtoList =
                    (ServiceShopJDtoList) spinnerAdapter.getHolder();

            _serviceShop = serviceShopJDtoList.get(i);

            // invalidate technicians
            _technician = null;

            // Clearing old data
            if (technicianNameSpinner.getChildCount() > 0) {
                ((SimpleAdapter<String>) technicianNameSpinner.getAdapter()).getListOfItems().clear();
                ((SimpleAdapter<String>) technicianNameSpinner.getAdapter()).notifyDataSetChanged();
            }

            // LOAD TECHNICIANS
            performRequestForTechnicians(_serviceShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    private class ListenerTechnicianRequest implements RequestListener<TechnicianJDtoList>,
            AdapterView.OnItemSelectedListener {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(TechnicianJDtoList technicianJDtoList) {
            technicianProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) Log.i(TAG, technicianJDtoList.toString());

            List<String> items = new ArrayList<>();
            for (TechnicianJDto technicianJDto : technicianJDtoList) {
                items.add(String.format("%s %s",
                        technicianJDto.getFirstName(),
                        technicianJDto.getLastName()));
            }

            SimpleAdapter<String> spinnerAdapter = new SimpleAdapter<>(
                    getApplicationContext(),
                    R.layout.filter_spinner_item, items);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // As with shops, the holder keeps the technician DTOs index-aligned with the displayed
            // names.
            spinnerAdapter.setHolder(technicianJDtoList);

            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(spinnerAdapter);

            // Initialize data for edit mode
            if (isEditMode) {
                // The stored technician is matched by id against the shop's full list (edit mode
                // loads all technicians), then the spinner is locked.
                TechnicianJDto technicianJDto = editCarWashServiceJDto.getTechnician();
                // Set default selected item
                for (int i = 0; i < technicianJDtoList.size(); i++) {
                    // longValue is used so the ids are compared as numbers, not as Long
                    // references.
                    if (technicianJDto.getId().longValue()
                            == technicianJDtoList.get(i).getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }
                // disable change field
                technicianNameSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            SimpleAdapter<String> spinnerAdapter =
                    (SimpleAdapter<String>) technicianNameSpinner.getAdapter();

            TechnicianJDtoList technicianJDtoList = (TechnicianJDtoList) spinnerAdapter.getHolder();

            // Overwrites the reset made on shop selection; this is the only place a technician
            // becomes non-null.
            _technician = technicianJDtoList.get(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    // endregion

    private class SubmitButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isLogEnable()) Log.i(TAG, "submit clicked.");
            CarWashServiceJDto carWashServiceJDto = new CarWashServiceJDto();

            if (_serviceShop == null) {
                Toast.makeText(getBaseContext(),
                        R.string.msg_validation_choose_agency, Toast.LENGTH_SHORT).show();
                return;
            }

            if (_technician == null) {
                Toast.makeText(getBaseContext(),
                        R.string.msg_validation_choose_technician, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the technician's id is sent, wrapped in a fresh TechnicianJDto.
            carWashServiceJDto.setTechnician(new TechnicianJDto(_technician.getId()));
            carWashServiceJDto.setFaceWash(faceWashChecked.isChecked());
            carWashServiceJDto.setBoxWash(boxWashChecked.isChecked());
            carWashServiceJDto.setEngineWash(engineWashChecked.isChecked());
            carWashServiceJDto.setIndoorVacuum(indoorVacuumChecked.isChecked());
            carWashServiceJDto.setIndoorDuraclin(indoorDuraclinChecked.isChecked());
            carWashServiceJDto.setOutdoorDuraclin(outdoorDuraclinChecked.isChecked());
            carWashServiceJDto.setZeroWash(zeroWashChecked.isChecked());
            carWashServiceJDto.setPolish(polishChecked.isChecked());
            carWashServiceJDto.setNanoCeramic(nanoCeramicChecked.isChecked());
            carWashServiceJDto.setIndoorWax(indoorWaxChecked.isChecked());
            carWashServiceJDto.setTiresWax(tiresWaxChecked.isChecked());
            // Non-empty text is sent and saved to the dictionary. Empty text in edit mode, when
            // the record had details, sends "" so the old text is cleared. Empty text when adding
            // leaves the field unset.
            if (additionalDetails.getText().length() > 0) {
                carWashServiceJDto.setAdditionalDetails(additionalDetails.getText().toString());
                addWordToDetailsDic(additionalDetails.getText().toString());

            } else if (isEditMode &&
                    editCarWashServiceJDto.getAdditionalDetails() != null) {
                carWashServiceJDto.setAdditionalDetails("");
            }
            // The price comes from the watcher's parsed number, not from the displayed text.
            carWashServiceJDto.setTotalPrice(
                    ((NumberTextWatcher) totalPrice.getTag()).number);

            // Edit mode updates the existing record by its id. Otherwise, with no service in the
            // intent a new service is created, and with one a sub-service is added under its id.
            if (isEditMode)
                performRequestForUpdateCarWashService(
                        scar.getId(), editCarWashServiceJDto.getId(), carWashServiceJDto);
            else if (extraServiceJDto == null)
                performRequestForNewService(_serviceShop.getId(),
                        scar.getId(), carWashServiceJDto);
            else
                performRequestForNewSubService(_serviceShop.getId(),
                        scar.getId(),
                        extraServiceJDto.getId(), carWashServiceJDto);
        }
    }
}
