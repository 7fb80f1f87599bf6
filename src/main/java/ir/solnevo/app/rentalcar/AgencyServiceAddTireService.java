/*
 * An Android activity that records a tire service for a car: a new service, a sub-service under a
 * parent service passed in the intent, or an edit of an existing tire record. onCreate reads the
 * intent extras, binds the form views and choice dialogs, fills the form in edit mode, then builds
 * one handler per tire attribute and loads the service shop, technician and supplier lists. Dialog
 * and spinner callbacks write the user's choices into shared fields (_serviceShop, _technician,
 * _supplier, _tireInfo, _balanceTypeValue). The submit listener validates those fields and copies
 * them into a TireServiceJDto. It then sends an update, new-service or new-sub-service request
 * through spiceManager, and the activity finishes with a result that carries the tracking extra.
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

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.TireBalanceType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SupplierRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateTireServiceRequest;
import ir.solnevo.app.rentalcar.util.LengthChangedTextWatcher;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateValueSpinner;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;
import ir.solnevo.app.rentalcar.util.helper.SupplierHelper;
import ir.solnevo.app.rentalcar.util.helper.TireInsertedInfoHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class AgencyServiceAddTireService extends BaseAppCompatActivity {

    // region Constants

    public static final String TAG = "tire-Add";

    /**
     * Returns TAG, the same constant this class uses for its own Log calls.
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    // endregion

    // region Variable of class

    private ServiceJDto extraServiceJDto;
    /**
     * Shop of the record being edited, read from the intent only in edit mode; onCreate finishes
     * the activity when it is missing, and the shop spinner preselects by its id.
     */
    private ServiceShopJDto extraServiceShopJDto;
    /**
     * Record being edited, read from the intent only in edit mode. The prefill block, every tire
     * handler and the technician and supplier listeners read it, and its id selects the record to
     * update on submit.
     */
    private TireServiceJDto editTireServiceJDto;

    /**
     * Car the service belongs to. It is required from the intent, its id goes into every submit
     * request, and the update response hands it back to the caller.
     */
    private SCarJDto scar;
    /**
     * Set only by the shop spinner's onItemSelected; it stays null until the spinner reports a
     * selection, and submit refuses to proceed while it is null.
     */
    private ServiceShopJDto _serviceShop = null;
    private TechnicianJDto _technician = null;

    /**
     * Chosen balance type, or null for the "not select" entry; on submit it is stored as the enum
     * ordinal, and when null the balance field is left unset.
     */
    private TireBalanceType _balanceTypeValue;
    private String _tireTypeValue;
    private String _tireWidthValue;
    private String _tireRatioValue;
    private String _tireBuildTypeValue;
    private String _tireRingDiameterValue;
    private String _tireLoadLimitValue;
    private String _tireSpeedLimitValue;

    /**
     * Collects the tire type, width, ratio, build type, ring diameter, load index and speed index
     * chosen in the handler dialogs. Submit accepts it only when every part is set or none is.
     */
    private TireInsertedInfoHelper.TireInfo _tireInfo = new TireInsertedInfoHelper.TireInfo();
    /**
     * Supplier picked in the supplier dialog, null for "not select"; submit requires it and sends
     * only its id.
     */
    private SupplierJDto _supplier;
    /**
     * Opaque value taken from the starting intent and echoed back unchanged with every result set
     * by this activity.
     */
    private Serializable trackingData;

    /**
     * Read from the "editKey" extra before any handler is built, because the handler constructors
     * and request listeners branch on it to preselect the stored values.
     */
    private boolean isEditMode = false;

    // endregion

    // region Views

    Spinner serviceShopTitleSpinner, technicianNameSpinner;
    /**
     * The number fields carry their NumberTextWatcher as the view tag; submit and the kilometer
     * suggestion read the parsed value from the tag's number field rather than from the raw text.
     */
    EditText currentKilometer, nextKilometer, tire4DigitBuildDate, totalPrice, supplierName;
    Button submitBtn;
    AutoCompleteTextView additionalDetails;
    /**
     * The five change-position and five puncture-position boxes each map to one bit of an int mask
     * (1, 2, 4, 8, 16) when saved and loaded.
     */
    CheckBox windAdjustment, nitrogen, tireChanged, changePos1, changePos2, changePos3, changePos4,
            changePos5, tirePunctured, puncturedPos1, puncturedPos2, puncturedPos3, puncturedPos4,
            puncturedPos5;

    /**
     * Layouts shown or hidden by checkbox and dialog choices; submit tests supplierNameLayout's
     * visibility to decide whether the typed supplier name is sent.
     */
    LinearLayout tireChangedPositionLayout, tirePuncturedPositionLayout, supplierNameLayout,
            nextKilometerLayout;
    LinearLayout supplierLayout;
    /**
     * Each dialog is bound to a clickable root layout and a TextView that shows the current
     * choice; the handler classes fill their lists and click callbacks after construction.
     */
    ChoiceSearchDialog supplierDialog;
    ChoiceDialog nextKilometerValueDialog;
    ChoiceDialog tireTypeDialog;
    ChoiceSearchDialog tireWidthDialog;
    ChoiceSearchDialog tireRatioDialog;
    ChoiceDialog tireBuildTypeDialog;
    ChoiceSearchDialog tireRingDiameterDialog;
    ChoiceSearchDialog tireLoadLimitDialog;
    ChoiceSearchDialog tireSpeedLimitDialog;
    ChoiceDialog balanceTypeDialog;
    ProgressBar serviceShopProgressBar, technicianProgressBar, supplierProgressBar;
    TextView tire4DigitBuildDateTextView;

    // endregion

    // region Activate methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tire_service);

        setTitle(R.string.tire_service);

        serviceShopTitleSpinner = (Spinner) findViewById(R.id.service_shop_title);
        technicianNameSpinner = (Spinner) findViewById(R.id.technician_name_spinner);
        currentKilometer = (EditText) findViewById(R.id.current_kilometer);
        nextKilometerLayout = (LinearLayout) findViewById(R.id.next_kilometer_layout);
        nextKilometer = (EditText) findViewById(R.id.next_kilometer);
        supplierLayout = (LinearLayout) findViewById(R.id.root_supplier);
        supplierNameLayout = (LinearLayout) findViewById(R.id.supplier_name_layout);
        supplierName = (EditText) findViewById(R.id.supplier_name);
        tireChangedPositionLayout = (LinearLayout) findViewById(R.id.tire_changed_position);
        tirePuncturedPositionLayout = (LinearLayout) findViewById(R.id.tire_punctured_position);
        tire4DigitBuildDate = (EditText) findViewById(R.id.tire_build_date_4_digit);
        tire4DigitBuildDateTextView = (TextView) findViewById(R.id.tire_build_date_4_digit_result);
        tireChanged = (CheckBox) findViewById(R.id.tire_changed);
        changePos1 = (CheckBox) findViewById(R.id.change_pos_1);
        changePos2 = (CheckBox) findViewById(R.id.change_pos_2);
        changePos3 = (CheckBox) findViewById(R.id.change_pos_3);
        changePos4 = (CheckBox) findViewById(R.id.change_pos_4);
        changePos5 = (CheckBox) findViewById(R.id.change_pos_5);
        tirePunctured = (CheckBox) findViewById(R.id.tire_punctured);
        puncturedPos1 = (CheckBox) findViewById(R.id.punctured_pos_1);
        puncturedPos2 = (CheckBox) findViewById(R.id.punctured_pos_2);
        puncturedPos3 = (CheckBox) findViewById(R.id.punctured_pos_3);
        puncturedPos4 = (CheckBox) findViewById(R.id.punctured_pos_4);
        puncturedPos5 = (CheckBox) findViewById(R.id.punctured_pos_5);
        windAdjustment = (CheckBox) findViewById(R.id.wind_adjustment);
        nitrogen = (CheckBox) findViewById(R.id.nitrogen);
        serviceShopProgressBar = (ProgressBar) findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = (ProgressBar) findViewById(R.id.technicianProgressBar);
        supplierProgressBar = (ProgressBar) findViewById(R.id.supplierProgressBar);
        totalPrice = (EditText) findViewById(R.id.total_price);
        additionalDetails = (AutoCompleteTextView) findViewById(R.id.additional_details);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        // Suggestions come from the stored details dictionary, and a threshold of 1 offers matches
        // after a single typed character; submit adds each non-empty text back into the
        // dictionary.
        ArrayAdapter<String> adapterDetails = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        additionalDetails.setAdapter(adapterDetails);
        additionalDetails.setThreshold(1);

        // Root layouts and label views are local because only the dialog constructors below need
        // them.
        LinearLayout rootNextKilometerValue = (LinearLayout) findViewById(R.id.root_next_kilometer_value),
                rootBalance = (LinearLayout) findViewById(R.id.root_balance),
                rootTireType = (LinearLayout) findViewById(R.id.root_tire_type),
                rootTireWidth = (LinearLayout) findViewById(R.id.root_tire_width),
                rootTireRatio = (LinearLayout) findViewById(R.id.root_tire_ratio),
                rootTireBuildType = (LinearLayout) findViewById(R.id.root_tire_build_type),
                rootTireRingDiameter = (LinearLayout) findViewById(R.id.root_tire_ring_diameter),
                rootTireLoadLimit = (LinearLayout) findViewById(R.id.root_tire_load_limit),
                rootTireSpeedLimit = (LinearLayout) findViewById(R.id.root_tire_speed_limit);
        TextView nextKilometerValue_TextView = (TextView) findViewById(R.id.next_kilometer_value_TextView),
                supplier_TextView = (TextView) findViewById(R.id.supplier_TextView),
                balance_TextView = (TextView) findViewById(R.id.balance_TextView),
                tireType_TextView = (TextView) findViewById(R.id.tire_type_TextView),
                tireWidth_TextView = (TextView) findViewById(R.id.tire_width_TextView),
                tireRatio_TextView = (TextView) findViewById(R.id.tire_ratio_TextView),
                tireBuildType_TextView = (TextView) findViewById(R.id.tire_build_type_TextView),
                tireRingDiameter_TextView = (TextView) findViewById(R.id.tire_ring_diameter_TextView),
                tireLoadLimit_TextView = (TextView) findViewById(R.id.tire_load_limit_TextView),
                tireSpeedLimit_TextView = (TextView) findViewById(R.id.tire_speed_limit_TextView);

        // Hide name of supplier initially
        supplierNameLayout.setVisibility(View.GONE);

        // Hide position of changed tire
        tireChangedPositionLayout.setVisibility(View.GONE);

        // Hide position of punctured tire
        tirePuncturedPositionLayout.setVisibility(View.GONE);

        // Hide spinner progress bar
        serviceShopProgressBar.setVisibility(ProgressBar.INVISIBLE);
        technicianProgressBar.setVisibility(ProgressBar.INVISIBLE);
        supplierProgressBar.setVisibility(ProgressBar.INVISIBLE);

        // Create dialogs
        nextKilometerValueDialog = new ChoiceDialog(this, rootNextKilometerValue, nextKilometerValue_TextView);
        // All dialogs must exist before the tire handlers are constructed near the end of
        // onCreate, since each handler configures its dialog in its constructor.
        supplierDialog = new ChoiceSearchDialog(this, supplierLayout, supplier_TextView);
        balanceTypeDialog = new ChoiceDialog(this, rootBalance, balance_TextView);
        tireTypeDialog = new ChoiceDialog(this, rootTireType, tireType_TextView);
        tireWidthDialog = new ChoiceSearchDialog(this, rootTireWidth, tireWidth_TextView);
        tireRatioDialog = new ChoiceSearchDialog(this, rootTireRatio, tireRatio_TextView);
        tireBuildTypeDialog = new ChoiceDialog(this, rootTireBuildType, tireBuildType_TextView);
        tireRingDiameterDialog = new ChoiceSearchDialog(this, rootTireRingDiameter, tireRingDiameter_TextView);
        tireLoadLimitDialog = new ChoiceSearchDialog(this, rootTireLoadLimit, tireLoadLimit_TextView);
        tireSpeedLimitDialog = new ChoiceSearchDialog(this, rootTireSpeedLimit, tireSpeedLimit_TextView);

        // Without a current service shop the form cannot run: the user sees an error toast and the
        // activity finishes without setting a result.
        ServiceShopJDto serviceShop = getCurrentServiceShop();
        if (serviceShop == null) {
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A non-null service extra means the new record is saved as a sub-service of it, and it
        // may supply the starting kilometer.
        extraServiceJDto = (ServiceJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");

        // A missing car cancels the activity at once, still returning the tracking extra so the
        // caller receives it on this path as well.
        scar = (SCarJDto) getIntent().getSerializableExtra("scar");
        if (scar == null) {
            if (isLogEnable()) Log.i(TAG, "scar is empty!");

            setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();

            return;
        }

        // In edit mode both the record and its shop are mandatory; if either is absent the
        // activity cancels, because later code reads both without null checks.
        isEditMode = getIntent().getBooleanExtra("editKey", false);
        if (isEditMode) {
            editTireServiceJDto = (TireServiceJDto) getIntent().getSerializableExtra("tireServiceJDtoKey");
            extraServiceShopJDto = (ServiceShopJDto) getIntent().getSerializableExtra("serviceShopJDtoKey");

            if (editTireServiceJDto == null || extraServiceShopJDto == null) {
                if (isLogEnable()) Log.i(TAG, "tire or service shop jdto is empty!");

                setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
                finish();

                return;
            }
        }

        // Each watcher is stored as the field's tag before it is attached, so any later code can
        // cast getTag() back to NumberTextWatcher and read the parsed number.
        NumberTextWatcher tw;
        EditText editText;

        tw = new NumberTextWatcher(currentKilometer);
        editText = currentKilometer;
        editText.setTag(tw);
        editText.addTextChangedListener(tw);

        tw = new NumberTextWatcher(nextKilometer);
        editText = nextKilometer;
        editText.setTag(tw);
        editText.addTextChangedListener(tw);

        // Builds the next-kilometer suggestion list from the kilometer_suggestion_value array,
        // with a "not select" entry, no "other" entry and a kilometer suffix on each label.
        new UpdateValueSpinner(this, nextKilometerValueDialog, R.array.kilometer_suggestion_value)
                .setIncludeNotSelect(true)
                .setIncludeOther(false)
                .setZeroDefault(false)
                .setPostfix(String.format("+ %s", getString(R.string.kilometer)))
                .setNumberBeautify(true)
                .setListener(((value, itemPosition) -> {
                    if (isLogEnable())
                        Log.i(TAG, "select: value:" + String.valueOf((Object) value) + ", type:" + itemPosition);

                    // Only when the listener reports itemPosition 1 is the suggestion added to the
                    // current kilometer, e.g. current 45000 with a suggestion of "5000" puts 50000
                    // into the next-kilometer field. A value that cannot be parsed is caught and
                    // only printed.
                    if (itemPosition == 1) {
                        try {
                            int km = ((NumberTextWatcher) currentKilometer.getTag()).number;
                            int kmNext = Integer.parseInt((String) value);
                            int next = km + kmNext;
                            nextKilometer.setText(String.valueOf(next));
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }))
                .build();

        tw = new NumberTextWatcher(totalPrice);
        editText = totalPrice;
        editText.setTag(tw);
        editText.addTextChangedListener(tw);

        // The listener reads every field at click time, so choices made after this line are still
        // picked up.
        submitBtn.setOnClickListener(new SubmitButtonListener());

        // The position checkboxes are shown only while the matching "changed" or "punctured" box
        // is checked; submit likewise ignores them when the parent box is clear.
        tireChanged.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                tireChangedPositionLayout.setVisibility(View.VISIBLE);
            } else {
                tireChangedPositionLayout.setVisibility(View.GONE);
            }
        }));

        tirePunctured.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                tirePuncturedPositionLayout.setVisibility(View.VISIBLE);
            } else {
                tirePuncturedPositionLayout.setVisibility(View.GONE);
            }
        }));

        // Edit mode fills every field from the stored record before the watchers and handlers
        // below run, so the build-date label and the dialog preselections reflect the stored
        // values.
        if (isEditMode) {
            TireServiceJDto tire = editTireServiceJDto;

            currentKilometer.setText(String.format(Locale.getDefault(), "%d", tire.getCurrentKilometer()));
            nextKilometer.setText(String.format(Locale.getDefault(), "%d", tire.getNextKilometer()));

            if (tire.getSupplierName() != null) {
                supplierName.setText(tire.getSupplierName());
            }
            if (tire.getBuildDate() != null) {
                tire4DigitBuildDate.setText(TireInsertedInfoHelper.convertDateTo4Digit(tire.getBuildDate()));
            }

            boolean changed;
            int position;

            // Null booleans load as false and null masks as 0. A stored mask of 5 (1 | 4) checks
            // positions 1 and 3 and clears the rest.
            changed = tire.getChanged() != null ? tire.getChanged() : false;
            tireChanged.setChecked(changed);
            position = tire.getChangePosition() != null ? tire.getChangePosition() : 0;
            changePos1.setChecked((position & 1) == 1);
            changePos2.setChecked((position & 2) == 2);
            changePos3.setChecked((position & 4) == 4);
            changePos4.setChecked((position & 8) == 8);
            changePos5.setChecked((position & 16) == 16);

            boolean punctured;
            int puncturedPosition;

            punctured = tire.getPunctured() != null ? tire.getPunctured() : false;
            tirePunctured.setChecked(punctured);
            puncturedPosition = tire.getPuncturedPosition() != null ? tire.getPuncturedPosition() : 0;
            puncturedPos1.setChecked((puncturedPosition & 1) == 1);
            puncturedPos2.setChecked((puncturedPosition & 2) == 2);
            puncturedPos3.setChecked((puncturedPosition & 4) == 4);
            puncturedPos4.setChecked((puncturedPosition & 8) == 8);
            puncturedPos5.setChecked((puncturedPosition & 16) == 16);

            // Null wind-adjustment and nitrogen flags show as unchecked, so saving an edit
            // unchanged sends false for them.
            windAdjustment.setChecked(tire.getWindAdjustment() != null ? tire.getWindAdjustment() : false);
            nitrogen.setChecked(tire.getNitrogen() != null ? tire.getNitrogen() : false);
            // The price is written as formatted text, and the NumberTextWatcher attached earlier
            // parses it back into the tag's number.
            totalPrice.setText(String.format(Locale.getDefault(), "%d", tire.getTotalPrice()));
            additionalDetails.setText(tire.getAdditionalDetails());

            // The same button serves both modes; only its label changes here, and the click
            // listener branches on isEditMode.
            submitBtn.setText(R.string.edit);
        } else {
            // In new mode the only prefill is the parent service's valid current kilometer, and
            // only when both the service and the kilometer are non-null.
            ServiceJDto serviceJDto = extraServiceJDto;

            if (serviceJDto != null) {
                Integer km = serviceJDto.getValidCurrentKilometer();

                if (km != null) {
                    currentKilometer.setText(String.format(Locale.getDefault(), "%d", km));
                }
            }
        }

        // The watcher is attached after the edit-mode prefill, so the stored date set earlier does
        // not fire it; the label below updates only when the user edits the field.
        tire4DigitBuildDate.addTextChangedListener(new LengthChangedTextWatcher(tire4DigitBuildDate) {
            @Override
            public void onLengthChanged(View view, int len) {
                // At exactly four digits the text is converted to a Date and shown as a Persian
                // month name and solar year; any other length clears the label, even though submit
                // also accepts three digits.
                if (len == 4) {
                    Date date = TireInsertedInfoHelper.convert4DigitToDate(((EditText) view).getText().toString());
                    PersianDate pDate = new PersianDate(date);

                    String buildDateStr = String.format(Locale.getDefault(), "%s %d", pDate.monthName(), pDate.getShYear());
                    tire4DigitBuildDateTextView.setText(buildDateStr);
                } else {
                    tire4DigitBuildDateTextView.setText("");
                }
            }
        });

        // The handlers are not kept; each registers itself as its dialog's click callback and sets
        // the initial checked item, reading isEditMode and editTireServiceJDto, which are already
        // set at this point.
        new TireTypeHandler();
        new TireWidthHandler();
        new TireRatioHandler();
        new TireBuildTypeHandler();
        new TireRingDiameterHandler();
        new TireLoadLimitHandler();
        new TireSpeedLimitHandler();
        new TireBalanceHandler();

        // The shop step runs synchronously and chains into the technician load through the spinner
        // selection, while the supplier list is fetched through spiceManager with caching.
        performRequestForServiceShops();
        performRequestForTireSupplier();
    }

    /**
     * The toolbar home action cancels the same way as a failed start, carrying the tracking extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region Private methods

    private Intent addExtraTrackingData(Intent intent) {
        // Every setResult call in this class passes its intent through here, so the tracking value
        // is returned on success and on cancel alike; when none was supplied, the intent is
        // returned untouched.
        if (trackingData != null) {
            intent.putExtra("trackingSerializeData", trackingData);
        }

        return intent;
    }

    /**
     * Picks the internet-connection message when there is no connectivity and the server message
     * otherwise, shows it as a snackbar anchored to the supplier layout, then closes the loading
     * dialog.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(supplierLayout, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(supplierLayout, R.string.msg_error_server_connection, 0).show();
        }

        dismissDialog();
    }

    // endregion

    // region Send request to server

    private void performRequestForServiceShops() {
        // Sends no network request: it wraps the current service shop in a one-element list and
        // calls the listener's success method directly. The spinner is therefore filled before
        // onCreate returns.
        serviceShopProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDto shop = getCurrentServiceShop();
        RequestListener<ServiceShopJDtoList> requestListener = new ListenerServiceShopRequest();
        ServiceShopJDtoList shops = new ServiceShopJDtoList();
        shops.add(shop);

        requestListener.onRequestSuccess(shops);
    }

    /**
     * Also calls the listener directly. Edit mode lists all technicians of the current shop so the
     * stored technician can be matched; new mode lists only the shop's main worker.
     */
    private void performRequestForTechnicians(long serviceShopId) {
        technicianProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDto shop = getCurrentServiceShop();

        RequestListener<TechnicianJDtoList> requestListener = new ListenerTechnicianRequest();
        TechnicianJDtoList technicians = new TechnicianJDtoList();
        if (isEditMode) {
            technicians.addAll(shop.getTechnicians());
        } else {
            TechnicianJDto technician = getMainWorkerOfServiceShop();
            technicians.add(technician);
        }

        requestListener.onRequestSuccess(technicians);
    }

    /**
     * Fetches the supplier list through spiceManager. The cache lifetime chosen below decides how
     * long a cached copy is reused before a new request is made.
     */
    private void performRequestForTireSupplier() {
        long cacheDurationMs;
        SupplierRequest request;

        // With caching off, entries live 1000 ms; otherwise 1000 * 60 * 60 * 24 * 7 = 604,800,000
        // ms, which still fits in an int before being widened to long.
        if (isCacheOff()) {
            cacheDurationMs = 1000;
        } else {
            cacheDurationMs = 1000 * 60 * 60 * 24 * 7; // 1 week
        }

        request = new SupplierRequest(null,
                null,
                null,
                true);

        // The request's own cache key is used, so repeated openings of this screen within the
        // lifetime reuse the stored list.
        spiceManager.execute(request, request.createCacheKey(), cacheDurationMs, new ListenerSupplierRequest());
        // The progress bar is shown after execute. The listener hides it on success or failure.
        supplierProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the edited record to replace the record idForUpdate on car scarId. On failure the
     * error snackbar shows and the activity stays open, so the user can submit again.
     */
    private void performRequestForUpdateTireService(long scarId, long idForUpdate, TireServiceJDto tireServiceJDto) {
        showLoadingDialog(false);

        UpdateTireServiceRequest request = new UpdateTireServiceRequest(scarId, idForUpdate, tireServiceJDto);
        spiceManager.execute(request, new RequestListener<TireServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(TireServiceJDto tireService) {
                if (isLogEnable()) Log.i(TAG, "update successful.");

                dismissDialog();

                // The update result returns the car and the server's updated record, unlike the
                // new-service paths, which return only the tracking extra.
                Intent intent = new Intent();
                intent.putExtra("scar", scar);
                intent.putExtra("tireServiceJDtoKey", tireService);
                setResult(RESULT_OK, addExtraTrackingData(intent));

                finish();
            }
        });
    }

    /**
     * Wraps the tire record in a new ServiceJDto tied to the chosen shop and posts it as a
     * standalone service of the car.
     */
    private void performRequestForNewService(long serviceShopId, long scarId, TireServiceJDto tireServiceJDto) {
        showLoadingDialog(false);

        ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(serviceShopId);
        serviceJDto.setTireService(tireServiceJDto);

        AddNewServiceRequest request = new AddNewServiceRequest(scarId, serviceJDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto serviceJDto) {
                if (isLogEnable()) Log.i(TAG, "submit successful.");

                // Here the shared dialog is closed directly when present; the other success paths
                // use dismissDialog().
                if (dialog != null)
                    dialog.dismiss();

                setResult(RESULT_OK, addExtraTrackingData(new Intent()));

                finish();
            }
        });
    }

    /**
     * Same wrapping as a new service, but posted beneath parentServiceId, which comes from the
     * service extra supplied by the caller.
     */
    private void performRequestForNewSubService(long serviceShopId, long scarId, long parentServiceId, TireServiceJDto tireServiceJDto) {
        showLoadingDialog(false);

        ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(serviceShopId);
        serviceJDto.setTireService(tireServiceJDto);

        // The shop id is passed both to the request and inside the wrapped ServiceJDto.
        AddNewSubServiceRequest request = new AddNewSubServiceRequest(serviceShopId, scarId, parentServiceId, serviceJDto);
        spiceManager.execute(request, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto serviceJDto) {
                if (isLogEnable()) Log.i(TAG, "submit successful.");

                dismissDialog();

                setResult(RESULT_OK, addExtraTrackingData(new Intent()));
                finish();
            }
        });
    }

    // endregion

    // region Inner classes

    private class SubmitButtonListener implements View.OnClickListener {
        /**
         * Builds the record in a fixed order and returns at the first failed check with a toast:
         * shop, technician, kilometers, supplier, then tire info. Nothing is sent until every
         * check passes.
         */
        @Override
        public void onClick(View v) {
            if (isLogEnable()) Log.i(TAG, "submit clicked.");

            TireServiceJDto tireServiceJDto = new TireServiceJDto();

            // These null checks catch the window before the spinners report a selection, as well
            // as a shop change that reset the technician.
            if (_serviceShop == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_agency, Toast.LENGTH_SHORT).show();
                return;
            }

            if (_technician == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_technician, Toast.LENGTH_SHORT).show();
                return;
            }

            // Values come from the watchers' parsed numbers. An equal pair is rejected too, e.g.
            // 50000 and 50000 fails, while 50000 and 55000 passes.
            int currentKilometer_ = ((NumberTextWatcher) currentKilometer.getTag()).number;
            int nextKilometer_ = ((NumberTextWatcher) nextKilometer.getTag()).number;
            if (currentKilometer_ >= nextKilometer_) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_greater_than_next_kilometer, Toast.LENGTH_SHORT).show();
                return;
            }

            if (_supplier == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_supplier, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the supplier id is sent, wrapped in a new SupplierJDto.
            tireServiceJDto.setSupplier(new SupplierJDto(_supplier.getId()));
            // The typed name is sent only while its layout is visible and non-empty. In edit mode
            // a hidden layout sends an empty string, so a name stored earlier is replaced.
            if (supplierNameLayout.getVisibility() == View.VISIBLE) {
                String supplierName_ = supplierName.getText().toString();
                if (!supplierName_.isEmpty())
                    tireServiceJDto.setSupplierName(supplierName_);
            } else if (isEditMode) {
                tireServiceJDto.setSupplierName("");
            }

            // As with the supplier, only the technician id is sent.
            tireServiceJDto.setTechnician(new TechnicianJDto(_technician.getId()));

            tireServiceJDto.setCurrentKilometer(currentKilometer_);
            tireServiceJDto.setNextKilometer(nextKilometer_);

            String buildDate = tire4DigitBuildDate.getText().toString();
            // A build date that is not 3 or 4 digits long leaves the field unset (weeks 1 to 9 are
            // stored as 3 digits). Otherwise the digits are converted with the same helper used for
            // the on-screen label.
            if (buildDate.length() == 3 || buildDate.length() == 4) {
                Date tireBuildDate = TireInsertedInfoHelper.convert4DigitToDate(buildDate);
                tireServiceJDto.setBuildDate(tireBuildDate);
            }

            // A partial tire size is refused; with every part unset the field is simply left out,
            // and only a complete set is packed into one string by the helper.
            if (!_tireInfo.isAllValid() && !_tireInfo.isAllNull()) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_complete_tire_info, Toast.LENGTH_LONG).show();
                return;
            }

            if (_tireInfo.isAllValid()) {
                String packedTireInfo = TireInsertedInfoHelper.pack(_tireInfo);
                tireServiceJDto.setTireInfo(packedTireInfo);
            }

            tireServiceJDto.setWindAdjustment(windAdjustment.isChecked());
            tireServiceJDto.setNitrogen(nitrogen.isChecked());
            tireServiceJDto.setChanged(tireChanged.isChecked());
            // The mask is built only while the parent box is checked. E.g. positions 2 and 5 give
            // 2 | 16 = 18, and an unchecked parent always sends 0 whatever boxes remain ticked.
            if (tireChanged.isChecked()) {
                int position = 0;
                if (changePos1.isChecked()) position |= 1;
                if (changePos2.isChecked()) position |= 2;
                if (changePos3.isChecked()) position |= 4;
                if (changePos4.isChecked()) position |= 8;
                if (changePos5.isChecked()) position |= 16;
                tireServiceJDto.setChangePosition(position);
            } else {
                tireServiceJDto.setChangePosition(0);
            }

            tireServiceJDto.setPunctured(tirePunctured.isChecked());
            if (tirePunctured.isChecked()) {
                int position = 0;
                if (puncturedPos1.isChecked()) position |= 1;
                if (puncturedPos2.isChecked()) position |= 2;
                if (puncturedPos3.isChecked()) position |= 4;
                if (puncturedPos4.isChecked()) position |= 8;
                if (puncturedPos5.isChecked()) position |= 16;
                tireServiceJDto.setPuncturedPosition(position);
            } else {
                tireServiceJDto.setPuncturedPosition(0);
            }

            // Saved as the enum ordinal, which TireBalanceHandler maps back with findByOrdinal
            // when editing.
            if (_balanceTypeValue != null) {
                tireServiceJDto.setBalance(_balanceTypeValue.ordinal());
            }

            // Non-empty text is both saved and added to the details dictionary that feeds the
            // suggestion adapter.
            if (additionalDetails.getText().length() > 0) {
                tireServiceJDto.setAdditionalDetails(additionalDetails.getText().toString());
                addWordToDetailsDic(additionalDetails.getText().toString());
            } else {
                // An emptied field in edit mode sends an empty string only when the stored record
                // had details; otherwise the field stays unset.
                if (isEditMode && editTireServiceJDto.getAdditionalDetails() != null) {
                    tireServiceJDto.setAdditionalDetails("");
                }
            }

            // The price is always sent, taken from the watcher's parsed number.
            tireServiceJDto.setTotalPrice(((NumberTextWatcher) totalPrice.getTag()).number);

            // Edit mode updates the existing record; otherwise the presence of the parent service
            // extra chooses between a standalone service and a sub-service.
            if (isEditMode) {
                performRequestForUpdateTireService(scar.getId(), editTireServiceJDto.getId(), tireServiceJDto);
            } else if (extraServiceJDto == null) {
                performRequestForNewService(_serviceShop.getId(), scar.getId(), tireServiceJDto);
            } else {
                performRequestForNewSubService(_serviceShop.getId(), scar.getId(), extraServiceJDto.getId(), tireServiceJDto);
            }
        }
    }

    /**
     * Maps the tire type dialog to _tireInfo. Dialog index 0 is "not select" and index i+1 is
     * keys[i], so the same key list must be used for labels, preselection and clicks.
     */
    private class TireTypeHandler implements OnItemClicked<String> {
        /**
         * Keys are copied once from the helper map's key set, so the order used for labels is the
         * same order used to decode clicks.
         */
        private final List<String> keys = new ArrayList<>(TireInsertedInfoHelper.tireTypeMap.keySet());

        public TireTypeHandler() {
            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (String k : keys) {
                list.add(TireInsertedInfoHelper.tireTypeText(k, false));
            }

            tireTypeDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.tire_type))
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // When editing, the stored packed info is parsed and the matching key's dialog index
            // is checked; a null or unparsable string, or a key not in the map, leaves "not
            // select" checked.
            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getType() != null) {
                        for (int i = 0; i < keys.size(); i++) {
                            if (keys.get(i).equals(info.getType())) {
                                tireTypeDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire type in position:" + value);

            // A non-positive position clears the type; position 3, for example, stores keys[2].
            if (position <= 0) {
                _tireInfo.setType(null);
            } else {
                _tireInfo.setType(keys.get(position - 1));
            }
        }
    }

    /**
     * Maps the width dialog to _tireInfo using the helper's width list, offset by one for the
     * leading "not select" entry.
     */
    private class TireWidthHandler implements OnItemClicked<String> {
        public TireWidthHandler() {
            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            // Labels follow the helper list's order, which is also the order used to decode clicks
            // below.
            for (Integer w : TireInsertedInfoHelper.tireWidthList) {
                list.add(TireInsertedInfoHelper.tireWidthText(w, false));
            }

            tireWidthDialog.setSearchHint(getString(R.string.enter_digit))
                    .setDigitLocaleSupport(true)
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // The stored width is compared by int value, so equal Integer objects that are not the
            // same instance still match.
            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getWidth() != null) {
                        for (int i = 0; i < TireInsertedInfoHelper.tireWidthList.size(); i++) {
                            if (TireInsertedInfoHelper.tireWidthList.get(i).intValue() == info.getWidth().intValue()) {
                                tireWidthDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire width in position:" + value);

            // Position p stores tireWidthList[p - 1]; position 0 clears the width.
            if (position <= 0) {
                _tireInfo.setWidth(null);
            } else {
                _tireInfo.setWidth(TireInsertedInfoHelper.tireWidthList.get(position - 1));
            }
        }
    }

    /**
     * Maps the aspect-ratio dialog to _tireInfo with the same one-offset scheme and int comparison
     * as the width handler.
     */
    private class TireRatioHandler implements OnItemClicked<String> {
        public TireRatioHandler() {
            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (Integer r : TireInsertedInfoHelper.tireRatioList) {
                list.add(TireInsertedInfoHelper.tireRatioText(r, false));
            }

            tireRatioDialog.setSearchHint(getString(R.string.enter_digit))
                    .setDigitLocaleSupport(true)
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getRatio() != null) {
                        for (int i = 0; i < TireInsertedInfoHelper.tireRatioList.size(); i++) {
                            if (TireInsertedInfoHelper.tireRatioList.get(i).intValue() == info.getRatio().intValue()) {
                                tireRatioDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire ratio in position:" + value);

            if (position <= 0) {
                _tireInfo.setRatio(null);
            } else {
                // Position p stores tireRatioList[p - 1]; position 0 clears the ratio.
                _tireInfo.setRatio(TireInsertedInfoHelper.tireRatioList.get(position - 1));
            }
        }
    }

    /**
     * Maps the build-type dialog to _tireInfo through a key list copied from the helper map,
     * indexed the same way as the tire type handler.
     */
    private class TireBuildTypeHandler implements OnItemClicked<String> {
        final List<String> keys = new ArrayList<>(TireInsertedInfoHelper.tireBuildTypeMap.keySet());

        public TireBuildTypeHandler() {
            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (String k : keys) {
                list.add(TireInsertedInfoHelper.tireBuildTypeText(k, false));
            }

            tireBuildTypeDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.tire_build_type))
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getBuildType() != null) {
                        for (int i = 0; i < keys.size(); i++) {
                            if (keys.get(i).equals(info.getBuildType())) {
                                tireBuildTypeDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire build type in position:" + value);

            if (position <= 0) {
                _tireInfo.setBuildType(null);
            } else {
                // Position p stores keys[p - 1]; position 0 clears the build type.
                _tireInfo.setBuildType(keys.get(position - 1));
            }
        }
    }

    /**
     * Maps the ring-diameter dialog to _tireInfo using the helper's Float list.
     */
    private class TireRingDiameterHandler implements OnItemClicked<String> {
        public TireRingDiameterHandler() {
            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (Float r : TireInsertedInfoHelper.ringDiameterList) {
                list.add(TireInsertedInfoHelper.tireRingDiameterText(r, false));
            }

            tireRingDiameterDialog.setSearchHint(getString(R.string.enter_digit))
                    .setDigitLocaleSupport(true)
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getRingDiameter() != null) {
                        for (int i = 0; i < TireInsertedInfoHelper.ringDiameterList.size(); i++) {
                            // The stored diameter must equal a list entry exactly as a float to be
                            // preselected; no tolerance is applied.
                            if (TireInsertedInfoHelper.ringDiameterList.get(i).floatValue()
                                    == info.getRingDiameter().floatValue()) {
                                tireRingDiameterDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire ring diameter in position:" + value);

            if (position <= 0) {
                _tireInfo.setRingDiameter(null);
            } else {
                // Position p stores ringDiameterList[p - 1]; position 0 clears the diameter.
                _tireInfo.setRingDiameter(TireInsertedInfoHelper.ringDiameterList.get(position - 1));
            }
        }
    }

    /**
     * Maps the load-index dialog to _tireInfo, listing the helper map's integer keys.
     */
    private class TireLoadLimitHandler implements OnItemClicked<String> {
        final List<Integer> loadIndexes = new ArrayList<>(TireInsertedInfoHelper.tireLoadMap.keySet());

        public TireLoadLimitHandler() {
            // Sorting before the labels are built keeps the dialog ascending by number, and clicks
            // and preselection use this same sorted list.
            Collections.sort(loadIndexes);

            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (Integer l : loadIndexes) {
                list.add(TireInsertedInfoHelper.tireLoadIndexText(l, false));
            }

            tireLoadLimitDialog.setSearchHint(getString(R.string.enter_digit))
                    .setDigitLocaleSupport(true)
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getLoadIndex() != null) {
                        for (int i = 0; i < loadIndexes.size(); i++) {
                            if (loadIndexes.get(i).intValue() == info.getLoadIndex().intValue()) {
                                tireLoadLimitDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire load limit index in position:" + value);

            if (position <= 0) {
                _tireInfo.setLoadIndex(null);
            } else {
                // Position p stores loadIndexes[p - 1]; position 0 clears the load index.
                _tireInfo.setLoadIndex(loadIndexes.get(position - 1));
            }
        }
    }

    /**
     * Maps the speed-index dialog to _tireInfo, listing the helper map's string keys.
     */
    private class TireSpeedLimitHandler implements OnItemClicked<String> {
        final List<String> speedIndexes = new ArrayList<>(TireInsertedInfoHelper.tireSpeedMap.keySet());

        public TireSpeedLimitHandler() {
            // Strings sort in their natural lexicographic order, and that sorted list is shared by
            // the labels, preselection and click decoding.
            Collections.sort(speedIndexes);

            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (String l : speedIndexes) {
                list.add(TireInsertedInfoHelper.tireSpeedIndexText(l, false));
            }

            tireSpeedLimitDialog.setSearchHint(getString(R.string.enter_digit))
                    .setDigitLocaleSupport(true)
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (isEditMode) {
                String strInfo = editTireServiceJDto.getTireInfo();
                if (strInfo != null) {
                    TireInsertedInfoHelper.TireInfo info = TireInsertedInfoHelper.parse(strInfo);
                    if (info != null && info.getSpeedIndex() != null) {
                        for (int i = 0; i < speedIndexes.size(); i++) {
                            if (speedIndexes.get(i).equals(info.getSpeedIndex())) {
                                tireSpeedLimitDialog.setCheckItem(i + 1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select tire speed limit index in position:" + value);

            if (position <= 0) {
                _tireInfo.setSpeedIndex(null);
            } else {
                // Position p stores speedIndexes[p - 1]; position 0 clears the speed index.
                _tireInfo.setSpeedIndex(speedIndexes.get(position - 1));
            }
        }
    }

    /**
     * Maps the balance dialog to _balanceTypeValue. Entry i+1 is the enum constant with ordinal i,
     * in values() order.
     */
    private class TireBalanceHandler implements OnItemClicked<String> {
        public TireBalanceHandler() {
            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (TireBalanceType type : TireBalanceType.values()) {
                list.add(getString(type.getStringResId()));
            }

            balanceTypeDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.tire_balance))
                    .setList(list)
                    .setHolder(null)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // A stored ordinal that findByOrdinal cannot resolve leaves "not select" checked.
            if (isEditMode && editTireServiceJDto.getBalance() != null) {
                TireBalanceType balanceType = TireBalanceType.findByOrdinal(editTireServiceJDto.getBalance(), null);
                if (balanceType != null) {
                    // Index i is checked when the constant with ordinal i - 1 equals the stored
                    // one; e.g. stored ordinal 1 checks index 2.
                    for (int i = 1; i < list.size(); i++) {
                        TireBalanceType type = TireBalanceType.findByOrdinal(i - 1, null);
                        if (type != null && type == balanceType) {
                            balanceTypeDialog.setCheckItem(i);
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select balance type in position:" + value);

            // Position 0 clears the choice; position p resolves ordinal p - 1.
            if (position <= 0) {
                _balanceTypeValue = null;
            } else {
                _balanceTypeValue = TireBalanceType.findByOrdinal(position - 1, null);
            }
        }
    }

    /**
     * Fills the shop spinner, then reacts to its selection by resetting the technician and loading
     * that shop's technicians.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>, AdapterView.OnItemSelectedListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            serviceShopProgressBar.setVisibility(View.GONE);

            if (isLogEnable()) Log.i(TAG, serviceShopJDtoList.toString());

            // Keeps a shop once for each of its types whose English name equals
            // ShopType.OIL_CHANGE.value ignoring case; shops with a null type list are dropped.
            ServiceShopJDtoList response = new ServiceShopJDtoList();
            for (ServiceShopJDto serviceShop : serviceShopJDtoList) {
                List<ServiceShopTypeJDto> shopTypes = serviceShop.getShopTypes();
                if (shopTypes != null) {
                    for (ServiceShopTypeJDto st : shopTypes) {
                        if (st.getNameEn().equalsIgnoreCase(ShopType.OIL_CHANGE.value)) {
                            response.add(serviceShop);
                        }
                    }
                }
            }

            List<String> d = new ArrayList<>();
            for (ServiceShopJDto s : response) {
                d.add(s.getTitle());
            }

            // The adapter holds the filtered list, so spinner position i maps straight to
            // response[i] in onItemSelected.
            SimpleAdapter adapter = new SimpleAdapter<>(AgencyServiceAddTireService.this.getApplicationContext(),
                    R.layout.filter_spinner_item,
                    d);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(response);

            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(adapter);

            // Edit mode selects the stored shop by id and then disables the spinner, so the shop
            // of an existing record cannot be changed.
            if (isEditMode) {
                for (int i = 0; i < response.size(); i++) {
                    ServiceShopJDto listOfItem = response.get(i);

                    if (extraServiceShopJDto.getId().longValue() == listOfItem.getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }

                serviceShopTitleSpinner.setEnabled(false);
            }
        }

        /**
         * Also runs when the adapter is first set, which is what starts the technician load.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            SimpleAdapter adapter = (SimpleAdapter) serviceShopTitleSpinner.getAdapter();
            _serviceShop = ((ServiceShopJDtoList) adapter.getHolder()).get(position);
            _technician = null;

            // The previous technician list is emptied before the reload, and _technician is reset
            // above, so a technician from another shop cannot be submitted.
            if (technicianNameSpinner.getChildCount() > 0) {
                ((SimpleAdapter) technicianNameSpinner.getAdapter()).getListOfItems().clear();
                ((SimpleAdapter) technicianNameSpinner.getAdapter()).notifyDataSetChanged();
            }

            performRequestForTechnicians(_serviceShop.getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Fills the technician spinner and stores the selected technician for submit.
     */
    private class ListenerTechnicianRequest implements RequestListener<TechnicianJDtoList>, AdapterView.OnItemSelectedListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(TechnicianJDtoList technicianJDtoList) {
            technicianProgressBar.setVisibility(View.GONE);

            if (isLogEnable()) Log.i(TAG, technicianJDtoList.toString());

            // Labels are "first last" joined with one space, in list order, so spinner position i
            // maps to list entry i.
            List<String> d = new ArrayList<>();
            for (TechnicianJDto t : technicianJDtoList) {
                d.add(String.format("%s %s", t.getFirstName(), t.getLastName()));
            }

            SimpleAdapter adapter = new SimpleAdapter<>(AgencyServiceAddTireService.this.getApplicationContext(),
                    R.layout.filter_spinner_item,
                    d);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(technicianJDtoList);

            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(adapter);

            // Edit mode selects the stored technician by id and disables the spinner so it cannot
            // be changed.
            if (isEditMode) {
                TechnicianJDto technician = editTireServiceJDto.getTechnician();
                for (int i = 0; i < technicianJDtoList.size(); i++) {
                    TechnicianJDto listOfItem = technicianJDtoList.get(i);

                    if (technician.getId().longValue() == listOfItem.getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }

                technicianNameSpinner.setEnabled(false);
            }
        }

        /**
         * Spinner position is used directly as the index into the held list, since no "not select"
         * entry is added here.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SimpleAdapter adapter = (SimpleAdapter) technicianNameSpinner.getAdapter();
            _technician = ((TechnicianJDtoList) adapter.getHolder()).get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Builds the supplier dialog from the fetched list and stores the supplier the user picks.
     */
    private class ListenerSupplierRequest implements RequestListener<SupplierJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            supplierProgressBar.setVisibility(View.GONE);
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(SupplierJDtoList supplierJDtoList) {
            supplierProgressBar.setVisibility(View.GONE);

            if (isLogEnable()) Log.i(TAG, supplierJDtoList.toString());

            // The list is sorted in place before the labels are built and before it becomes the
            // holder, so label index i+1 and holder index i refer to the same supplier.
            SortHelper.sort(supplierJDtoList);

            List<String> list = new ArrayList<>();
            list.add(0, getString(R.string.not_select));
            for (SupplierJDto s : supplierJDtoList) {
                list.add(SupplierHelper.formatName(s));
            }

            supplierDialog.setSearchHint(getString(R.string.msg_enter_brand_name))
                    .setList(list)
                    .setHolder(supplierJDtoList)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // Edit mode checks the stored supplier's entry by id; without a stored supplier or an
            // id match, "not select" stays checked.
            if (isEditMode) {
                SupplierJDto supplier = editTireServiceJDto.getSupplier();
                if (supplier != null) {
                    for (int i = 0; i < supplierJDtoList.size(); i++) {
                        if (supplier.getId().longValue() == supplierJDtoList.get(i).getId().longValue()) {
                            supplierDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String value, int position) {
            if (isLogEnable())
                Log.i(TAG, "select oil supplier in position:" + value);

            // Picking index 1, the first supplier after sorting, reveals the free-text name field;
            // any other choice hides it, and submit then skips the typed name.
            if (position == 1) {
                supplierNameLayout.setVisibility(View.VISIBLE);
            } else {
                supplierNameLayout.setVisibility(View.GONE);
            }

            // Position 0 clears the supplier; position p takes entry p - 1 from the dialog's
            // holder.
            if (position <= 0) {
                _supplier = null;
            } else {
                SupplierJDtoList supplierJDtoList = (SupplierJDtoList) supplierDialog.getHolder();
                _supplier = supplierJDtoList.get(position - 1);
            }
        }
    }

    // endregion
}
