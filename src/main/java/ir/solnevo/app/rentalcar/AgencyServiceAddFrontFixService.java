/*
 * Runs an Android screen that records one front fix service for a car, either as a new entry or as
 * an edit of an existing one. The record is built from many part checkboxes, three groups of four
 * position boxes packed into bit-flag integers, two three-way choice dialogs, current and next
 * kilometers, a next-check day offset, a total price and free-text details. onCreate binds the
 * views, reads the intent extras, attaches watchers and listeners, fills the form in edit mode,
 * and then loads the shop spinner. Picking a shop loads the technician spinner, and the submit
 * listener validates the shared selection fields before sending one of three server requests.
 * Every result the screen sets passes through addExtraTrackingData, so the caller gets its
 * tracking payload back.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewSubServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateFrontFixServiceRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateNextDateSpinner;
import ir.solnevo.app.rentalcar.util.dialog.UpdateValueSpinner;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgencyServiceAddFrontFixService extends BaseAppCompatActivity {

    /**
     * Log tag, also handed to the base activity through getTag.
     */
    public static final String TAG = "frontFix-Add";

    /**
     * Shown while a spinner is being filled and hidden again by the matching listener's
     * onRequestSuccess.
     */
    ProgressBar serviceShopProgressBar;
    ProgressBar technicianProgressBar;
    Spinner serviceShopTitleSpinner;
    Spinner technicianNameSpinner;
    /**
     * Both kilometer fields, like totalPrice, keep their NumberTextWatcher in the view tag, and
     * later code reads the parsed value as ((NumberTextWatcher) view.getTag()).number rather than
     * parsing the text itself.
     */
    EditText currentKilometer;
    EditText nextKilometer;
    LinearLayout nextKilometerLayout;
    /**
     * Each part checkbox maps one-to-one to a boolean property of FrontFixServiceJDto, read at
     * prefill and written at submit. Several right-side boxes use DTO properties without a side
     * prefix, for example rightBoshTabaghChanged pairs with get/setBoshTabaghChanged, so both
     * mapping blocks must stay in step.
     */
    CheckBox rightTabaghChanged;
    CheckBox leftTabaghChanged;
    CheckBox rightBoshTabaghChanged;
    CheckBox lefttBoshTabaghChanged;
    CheckBox rightSibakTabaghChanged;
    CheckBox leftSibakTabaghChanged;
    CheckBox rightLasticTabaghChanged;
    CheckBox leftLasticTabaghChanged;
    CheckBox rightSibakChopoghiChanged;
    CheckBox leftSibakChopoghiChanged;
    CheckBox rightGhergheryFarmanChanged;
    CheckBox leftGhergheryFarmanChanged;
    CheckBox kaseNamadShirFarmanChanged;
    CheckBox gardgirJabeFarmanChanged;
    CheckBox rightLasticChakDarChanged;
    CheckBox leftLasticChakDarChanged;
    CheckBox rightMilMojgirChanged;
    CheckBox leftMilMojgirChanged;
    CheckBox rightLasticTaadolChanged;
    CheckBox leftLasticTaadolChanged;
    CheckBox frontBrakeChanged;
    CheckBox rearBrakeChanged;
    CheckBox rightHeadPolosChanged;
    CheckBox leftHeadPolosChanged;
    CheckBox largePolosChanged;
    CheckBox smallPolosChanged;
    CheckBox rightGardgirPolosChanged;
    CheckBox leftGardgirPolosChanged;
    CheckBox rightDasteMotorChanged;
    CheckBox leftDasteMotorChanged;
    CheckBox downDasteMotorChanged;
    CheckBox rightMashaliChanged;
    CheckBox leftMashaliChanged;
    CheckBox rightGardgirMashaliChanged;
    CheckBox leftGardgirMashaliChanged;
    CheckBox rightToopiChanged;
    CheckBox leftToopiChanged;
    CheckBox rightBoshJenaghiChanged;
    CheckBox leftBoshJenaghiChanged;
    /**
     * Three-way choice dialogs whose chosen index is mirrored into axelState and jabeFarmanState.
     */
    ChoiceDialog axelDialog;
    ChoiceDialog jabeFarmanDialog;
    /**
     * Master box whose checked state shows or hides komakChangedPositionLayout. The four position
     * boxes under it are packed into one integer only while it is checked.
     */
    CheckBox komakChanged;
    LinearLayout komakChangedPositionLayout;
    CheckBox komakChangePos1;
    CheckBox komakChangePos2;
    CheckBox komakChangePos3;
    CheckBox komakChangePos4;
    /**
     * Same master-plus-four-positions pattern as the komak group, stored in the bolboring position
     * property.
     */
    CheckBox bolboringChanged;
    LinearLayout bolboringChangedPositionLayout;
    CheckBox bolboringChangePos1;
    CheckBox bolboringChangePos2;
    CheckBox bolboringChangePos3;
    CheckBox bolboringChangePos4;
    /**
     * Same master-plus-four-positions pattern, stored in the disk position property.
     */
    CheckBox diskChanged;
    LinearLayout diskChangedPositionLayout;
    CheckBox diskChangePos1;
    CheckBox diskChangePos2;
    CheckBox diskChangePos3;
    CheckBox diskChangePos4;
    EditText totalPrice;
    /**
     * Offers autocomplete suggestions from the details dictionary. Submitted text is added back to
     * that dictionary.
     */
    AutoCompleteTextView additionalDetails;
    Button submitBtn;

    /**
     * Suggests a kilometer increment, and its listener writes current plus increment into
     * nextKilometer.
     */
    ChoiceDialog nextKilometerValueDialog;
    /**
     * Days from submit time until the next check. It stays null until the date dialog reports a
     * value, and submit refuses a null value outside edit mode.
     */
    private Integer _nextDayValue;
    ChoiceDialog nextDateDialog;
    /**
     * Index chosen in axelDialog, limited by the dialog listener to 0, 1 or 2, and sent as-is in
     * setAxel.
     */
    private Integer axelState = 0;
    /**
     * Index chosen in jabeFarmanDialog, with the same 0 to 2 range, sent through setJabeFarman.
     */
    private Integer jabeFarmanState = 0;

    /**
     * Car the service belongs to, read from the "scar" extra. The screen closes at startup without
     * it, so later code can use scar.getId() unchecked.
     */
    private SCarJDto scar;
    /**
     * Optional parent service from "serviceJDtoKey". When present in add mode, submit creates a
     * sub-service under it, and its last valid kilometer prefills currentKilometer.
     */
    private ServiceJDto extraServiceJDto;
    /**
     * Opaque payload from "trackingSerializeData", only ever echoed back in result intents.
     */
    private Serializable trackingData;

    /**
     * Shop and technician chosen in the spinners. Both start null and must be non-null before
     * submit proceeds, and choosing a new shop resets _technician to null.
     */
    private ServiceShopJDto _serviceShop = null;
    private TechnicianJDto _technician = null;
    /**
     * Shop of the record being edited, needed only in edit mode to preselect and lock the shop
     * spinner.
     */
    private ServiceShopJDto extraServiceShopJDto;

    /**
     * Read from the "editKey" extra. When true, onCreate requires editFrontFixServiceJDto and
     * extraServiceShopJDto, prefills the form, and submit sends an update instead of a create.
     */
    private boolean isEditMode = false;

    /**
     * Record being edited, used for prefill, technician preselection, the update id and the
     * empty-details rule at submit.
     */
    private FrontFixServiceJDto editFrontFixServiceJDto;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_front_fix_service);
        setTitle(R.string.front_fix_service);
        serviceShopTitleSpinner = findViewById(R.id.service_shop_title);
        technicianNameSpinner = findViewById(R.id.technician_name_spinner);
        currentKilometer = findViewById(R.id.current_kilometer);
        nextKilometer = findViewById(R.id.next_kilometer);
        nextKilometerLayout = findViewById(R.id.next_kilometer_layout);
        rightTabaghChanged = findViewById(R.id.right_tabagh_changed);
        leftTabaghChanged = findViewById(R.id.left_tabagh_changed);
        rightBoshTabaghChanged = findViewById(R.id.bosh_tabagh_changed);
        lefttBoshTabaghChanged = findViewById(R.id.left_bosh_tabagh_changed);
        rightSibakTabaghChanged = findViewById(R.id.sibak_tabagh_changed);
        leftSibakTabaghChanged = findViewById(R.id.left_sibak_tabagh_changed);
        rightLasticTabaghChanged = findViewById(R.id.right_lastic_tabagh_changed);
        leftLasticTabaghChanged = findViewById(R.id.left_lastic_tabagh_changed);
        rightSibakChopoghiChanged = findViewById(R.id.sibak_chopoghi_changed);
        leftSibakChopoghiChanged = findViewById(R.id.left_sibak_chopoghi_changed);
        rightGhergheryFarmanChanged = findViewById(R.id.gherghery_farman_changed);
        leftGhergheryFarmanChanged = findViewById(R.id.left_gherghery_farman_changed);
        kaseNamadShirFarmanChanged = findViewById(R.id.kase_namad_shir_faraman_changed);
        gardgirJabeFarmanChanged = findViewById(R.id.gardgir_jabe_farman_changed);
        rightLasticChakDarChanged = findViewById(R.id.lastic_chak_dar_changed);
        leftLasticChakDarChanged = findViewById(R.id.left_lastic_chak_dar_changed);
        rightMilMojgirChanged = findViewById(R.id.mil_mojgir_changed);
        leftMilMojgirChanged = findViewById(R.id.left_mil_mojgir_changed);
        rightLasticTaadolChanged = findViewById(R.id.right_lastic_taadol_changed);
        leftLasticTaadolChanged = findViewById(R.id.left_lastic_taadol_changed);
        frontBrakeChanged = findViewById(R.id.front_brake_changed);
        rearBrakeChanged = findViewById(R.id.rear_brake_changed);
        rightHeadPolosChanged = findViewById(R.id.right_head_polos_changed);
        leftHeadPolosChanged = findViewById(R.id.left_head_polos_changed);
        largePolosChanged = findViewById(R.id.large_polos_changed);
        smallPolosChanged = findViewById(R.id.small_polos_changed);
        rightGardgirPolosChanged = findViewById(R.id.right_gardgir_polos_changed);
        leftGardgirPolosChanged = findViewById(R.id.left_gardgir_polos_changed);
        rightDasteMotorChanged = findViewById(R.id.right_daste_motor_changed);
        leftDasteMotorChanged = findViewById(R.id.left_daste_motor_changed);
        downDasteMotorChanged = findViewById(R.id.down_daste_motor_changed);
        rightMashaliChanged = findViewById(R.id.right_mashali_changed);
        leftMashaliChanged = findViewById(R.id.left_mashali_changed);
        rightGardgirMashaliChanged = findViewById(R.id.right_gardgir_mashali_changed);
        leftGardgirMashaliChanged = findViewById(R.id.left_gardgir_mashali_changed);
        rightToopiChanged = findViewById(R.id.right_toopi_changed);
        leftToopiChanged = findViewById(R.id.left_toopi_changed);
        rightBoshJenaghiChanged = findViewById(R.id.right_bosh_jenaghi_changed);
        leftBoshJenaghiChanged = findViewById(R.id.left_bosh_jenaghi_changed);
        komakChanged = findViewById(R.id.komak_changed);
        komakChangedPositionLayout = findViewById(R.id.komak_changed_position);
        komakChangePos1 = findViewById(R.id.komak_change_pos_1);
        komakChangePos2 = findViewById(R.id.komak_change_pos_2);
        komakChangePos3 = findViewById(R.id.komak_change_pos_3);
        komakChangePos4 = findViewById(R.id.komak_change_pos_4);
        bolboringChanged = findViewById(R.id.bolboring_changed);
        bolboringChangedPositionLayout = findViewById(R.id.bolboring_changed_position);
        bolboringChangePos1 = findViewById(R.id.bolboring_change_pos_1);
        bolboringChangePos2 = findViewById(R.id.bolboring_change_pos_2);
        bolboringChangePos3 = findViewById(R.id.bolboring_change_pos_3);
        bolboringChangePos4 = findViewById(R.id.bolboring_change_pos_4);
        diskChanged = findViewById(R.id.disk_changed);
        diskChangedPositionLayout = findViewById(R.id.disk_changed_position);
        diskChangePos1 = findViewById(R.id.disk_change_pos_1);
        diskChangePos2 = findViewById(R.id.disk_change_pos_2);
        diskChangePos3 = findViewById(R.id.disk_change_pos_3);
        diskChangePos4 = findViewById(R.id.disk_change_pos_4);

        // A single list of three labels from choose_table_2 backs both choice dialogs, which is
        // why both listeners accept only positions 0 to 2.
        String[] list = getResources().getStringArray(R.array.choose_table_2);
        List<String> objects = new ArrayList<>(Arrays.asList(list));
        LinearLayout choiceDialogRootLayout = findViewById(R.id.root_jabe_farman);
        TextView choiceDialogTextView = findViewById(R.id.jabe_farman_value_TextView);
        jabeFarmanDialog = new ChoiceDialog(this, choiceDialogRootLayout, choiceDialogTextView);
        // setCheckItem(0) starts the dialog on the first entry, matching jabeFarmanState's initial
        // 0. Edit mode later moves it to the stored value.
        jabeFarmanDialog.setList(objects).setHolder(null).setOnItemClicked((item, position) -> {
            // Guards the state against any other position the dialog might report, so
            // jabeFarmanState keeps its last valid value.
            if (position == 0 || position == 1 || position == 2)
                jabeFarmanState = position;
        }).setCheckItem(0);
        choiceDialogRootLayout = findViewById(R.id.root_axel);
        choiceDialogTextView = findViewById(R.id.axel_value_TextView);
        axelDialog = new ChoiceDialog(this, choiceDialogRootLayout, choiceDialogTextView);
        // Same setup as jabeFarmanDialog, feeding axelState instead.
        axelDialog.setList(objects).setHolder(null).setOnItemClicked((item, position) -> {
            if (position == 0 || position == 1 || position == 2)
                axelState = position;
        }).setCheckItem(0);
        serviceShopProgressBar = findViewById(R.id.serviceShopProgressBar);
        technicianProgressBar = findViewById(R.id.technicianProgressBar);
        totalPrice = findViewById(R.id.total_price);
        additionalDetails = findViewById(R.id.additional_details);
        submitBtn = findViewById(R.id.submitBtn);
        // The autocomplete list is read once here, so words added during this screen's submit only
        // appear the next time the screen opens.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        additionalDetails.setAdapter(adapter);
        // A threshold of 1 makes suggestions show after the first typed character.
        additionalDetails.setThreshold(1);
        LinearLayout nextInspectValueLayout = findViewById(R.id.root_next_kilometer_value);
        LinearLayout nextInspectDateLayout = findViewById(R.id.root_next_date);
        TextView nextInspectValueTextView = findViewById(R.id.next_kilometer_value_TextView);
        TextView nextInspectDateTextView = findViewById(R.id.next_date_TextView);

        // Position groups start hidden and are revealed by their master checkbox listeners,
        // including when edit-mode prefill checks the master box.
        komakChangedPositionLayout.setVisibility(View.GONE);
        bolboringChangedPositionLayout.setVisibility(View.GONE);
        diskChangedPositionLayout.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the bars' space in the layout until loading sets them
        // visible and then GONE.
        serviceShopProgressBar.setVisibility(View.INVISIBLE);
        technicianProgressBar.setVisibility(View.INVISIBLE);
        nextKilometerValueDialog = new ChoiceDialog(this, nextInspectValueLayout, nextInspectValueTextView);
        nextDateDialog = new ChoiceDialog(this, nextInspectDateLayout, nextInspectDateTextView);        //cannot find ServiceShop's type!
        // This check runs before any extra is read because both spinner loaders rely on
        // getCurrentServiceShop. On failure the screen shows a toast and finishes without setting
        // a result.
        if (getCurrentServiceShop() == null) {
            Log.e(TAG, "Shop type not found.");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Casts of the serializable extras give null when a key is absent, and the null checks
        // below handle that for scar and the edit-mode objects.
        extraServiceJDto = (ServiceJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");
        scar = (SCarJDto) getIntent().getSerializableExtra("scar");
        if (scar == null) {
            if (isLogEnable()) Log.i(TAG, "scar is empty!");
            // Cancels with the tracking payload so the caller still gets its data back when the
            // car is missing.
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }
        // Defaults to add mode when the "editKey" extra is absent.
        isEditMode = getIntent().getBooleanExtra("editKey", false);
        if (isEditMode) {
            editFrontFixServiceJDto = (FrontFixServiceJDto) getIntent().getSerializableExtra("frontFixServiceJDtoKey");
            extraServiceShopJDto = (ServiceShopJDto) getIntent().getSerializableExtra("serviceShopJDtoKey");
            // Edit mode needs both objects, because prefill, technician preselection and shop
            // preselection read them without further null checks.
            if (editFrontFixServiceJDto == null || extraServiceShopJDto == null) {
                if (isLogEnable()) Log.i(TAG, "front fix or service shop jdto is empty!");
                setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
                finish();
                return;
            }
        }
        // Watchers are attached before the edit-mode prefill below, so the setText calls there
        // also update each watcher's number that submit reads.
        NumberTextWatcher numberTextWatcher = new NumberTextWatcher(currentKilometer);
        currentKilometer.setTag(numberTextWatcher);
        currentKilometer.addTextChangedListener(numberTextWatcher);
        NumberTextWatcher currentKilometerTextWatcher = new NumberTextWatcher(nextKilometer);
        nextKilometer.setTag(currentKilometerTextWatcher);
        nextKilometer.addTextChangedListener(currentKilometerTextWatcher);
        // Builds the kilometer suggestion dialog with a not-selected entry, no other entry, and
        // values shown grouped with a kilometer postfix. Only type 1, an actual selection, changes
        // nextKilometer.
        new UpdateValueSpinner(this, nextKilometerValueDialog, R.array.kilometer_suggestion_value)
                .setIncludeNotSelect(true)
                .setIncludeOther(false)
                .setZeroDefault(false)
                .setPostfix("+ " + getString(R.string.kilometer))
                .setNumberBeautify(true)
                .setListener((value, type) -> {
                    if (isLogEnable()) Log.i(TAG, "select: value:" + value + ", type:" + type);
                    if (type == 1) {
                        try {
                            //type 1=selected!
                            int current = ((NumberTextWatcher) currentKilometer.getTag()).number;
                            int nextKm = Integer.parseInt((String) value);
                            int next = current + nextKm;
                            nextKilometer.setText(String.valueOf(next));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).build();
        // This listener is set before the edit-mode prefill, so a stored non-zero position value
        // that checks komakChanged also reveals its position boxes.
        komakChanged.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                komakChangedPositionLayout.setVisibility(View.VISIBLE);
            } else {
                komakChangedPositionLayout.setVisibility(View.GONE);
            }
        });
        bolboringChanged.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                bolboringChangedPositionLayout.setVisibility(View.VISIBLE);
            } else {
                bolboringChangedPositionLayout.setVisibility(View.GONE);
            }
        });
        diskChanged.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                diskChangedPositionLayout.setVisibility(View.VISIBLE);
            } else {
                diskChangedPositionLayout.setVisibility(View.GONE);
            }
        });
        // Set before edit-mode prefill so the loaded price reaches the watcher's number.
        NumberTextWatcher totalPriceTextWatcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(totalPriceTextWatcher);
        totalPrice.addTextChangedListener(totalPriceTextWatcher);
        // The callback stores the chosen day count, or null when the dialog reports no value, and
        // submit later turns it into a date.
        new UpdateNextDateSpinner(this, nextDateDialog, value -> {
            _nextDayValue = (value != null) ? ((Integer) value) : null;
        });
        submitBtn.setOnClickListener(new SubmitButtonListener());
        // Prefill copies every stored property back into its widget, the reverse of the mapping in
        // SubmitButtonListener.
        if (isEditMode) {
            FrontFixServiceJDto serviceShopTypeJDto = editFrontFixServiceJDto;
            //scalars
            currentKilometer.setText(String.format(Locale.getDefault(), "%d", serviceShopTypeJDto.getCurrentKilometer()));
            nextKilometer.setText(String.format(Locale.getDefault(), "%d", serviceShopTypeJDto.getNextKilometer()));
            rightTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightTabaghChanged()));
            leftTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftTabaghChanged()));
            rightBoshTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getBoshTabaghChanged()));
            lefttBoshTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftBoshTabaghChanged()));
            rightSibakTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getSibakTabaghChanged()));
            leftSibakTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftSibakTabaghChanged()));
            rightLasticTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightLasticTabaghChanged()));
            leftLasticTabaghChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftLasticTabaghChanged()));
            rightSibakChopoghiChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getSibakChopoghiChanged()));
            leftSibakChopoghiChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftSibakChopoghiChanged()));
            rightGhergheryFarmanChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getGhergheryFarmanChanged()));
            leftGhergheryFarmanChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftGhergheryFarmanChanged()));
            kaseNamadShirFarmanChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getKaseNamadShirFarmanChanged()));
            gardgirJabeFarmanChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getGardgirJabeFarmanChanged()));
            rightLasticChakDarChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLasticChakDarChanged()));
            leftLasticChakDarChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftLasticChakDarChanged()));
            rightMilMojgirChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getMilMojgirChanged()));
            leftMilMojgirChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftMilMojgirChanged()));
            rightLasticTaadolChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightLasticTaadolChanged()));
            leftLasticTaadolChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftLasticTaadolChanged()));
            frontBrakeChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getFrontBrakeChanged()));
            rearBrakeChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRearBrakeChanged()));
            rightHeadPolosChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightHeadPolosChanged()));
            leftHeadPolosChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftHeadPolosChanged()));
            largePolosChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLargePolosChanged()));
            smallPolosChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getSmallPolosChanged()));
            rightGardgirPolosChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightGardgirPolosChanged()));
            leftGardgirPolosChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftGardgirPolosChanged()));
            rightDasteMotorChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightDasteMotorChanged()));
            leftDasteMotorChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftDasteMotorChanged()));
            downDasteMotorChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getDownDasteMotorChanged()));
            rightMashaliChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightMashaliChanged()));
            leftMashaliChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftMashaliChanged()));
            rightGardgirMashaliChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightGardgirMashaliChanged()));
            leftGardgirMashaliChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftGardgirMashaliChanged()));
            rightToopiChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightToopiChanged()));
            leftToopiChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftToopiChanged()));
            rightBoshJenaghiChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getRightBoshJenaghiChanged()));
            leftBoshJenaghiChanged.setChecked(PropertyHelper.pars(serviceShopTypeJDto.getLeftBoshJenaghiChanged()));
            // The dialogs are moved to the stored choice, and their own item listeners keep
            // axelState and jabeFarmanState in sync.
            axelDialog.setCheckItem(PropertyHelper.pars(serviceShopTypeJDto.getAxel(), 0));
            jabeFarmanDialog.setCheckItem(PropertyHelper.pars(serviceShopTypeJDto.getJabeFarman(), 0));
            // positions are stored as bit flags: 1, 2, 4, 8
            int komakFanarChangedPosition = (serviceShopTypeJDto.getKomakFanarChangedPosition() != null) ? serviceShopTypeJDto.getKomakFanarChangedPosition() : 0;
            // Checking the master box fires its listener and shows the position layout. Example: a
            // stored 5 checks the master box, then 5 & 1 = 1 and 5 & 4 = 4 check positions 1 and
            // 3, while 5 & 2 = 0 and 5 & 8 = 0 leave 2 and 4 clear.
            if (komakFanarChangedPosition > 0) komakChanged.setChecked(true);
            komakChangePos1.setChecked((komakFanarChangedPosition & 1) == 1);
            komakChangePos2.setChecked((komakFanarChangedPosition & 2) == 2);
            komakChangePos3.setChecked((komakFanarChangedPosition & 4) == 4);
            komakChangePos4.setChecked((komakFanarChangedPosition & 8) == 8);
            // Decoded the same way as the komak group.
            int bolboringChangedPosition = (serviceShopTypeJDto.getBolboringChangedPosition() != null) ? serviceShopTypeJDto.getBolboringChangedPosition() : 0;
            if (bolboringChangedPosition > 0) bolboringChanged.setChecked(true);
            bolboringChangePos1.setChecked((bolboringChangedPosition & 1) == 1);
            bolboringChangePos2.setChecked((bolboringChangedPosition & 2) == 2);
            bolboringChangePos3.setChecked((bolboringChangedPosition & 4) == 4);
            bolboringChangePos4.setChecked((bolboringChangedPosition & 8) == 8);
            // Decoded the same way as the komak group.
            int diskChangedPosition = (serviceShopTypeJDto.getDiskChangedPosition() != null) ? serviceShopTypeJDto.getDiskChangedPosition() : 0;
            if (diskChangedPosition > 0) diskChanged.setChecked(true);
            diskChangePos1.setChecked((diskChangedPosition & 1) == 1);
            diskChangePos2.setChecked((diskChangedPosition & 2) == 2);
            diskChangePos3.setChecked((diskChangedPosition & 4) == 4);
            diskChangePos4.setChecked((diskChangedPosition & 8) == 8);
            totalPrice.setText(String.format(Locale.getDefault(), "%d", serviceShopTypeJDto.getTotalPrice()));
            additionalDetails.setText(serviceShopTypeJDto.getAdditionalDetails());
            // Relabels the submit button for edit mode. The click listener itself stays the same
            // and branches on isEditMode.
            submitBtn.setText(R.string.edit);
        } else {
            // In add mode the only prefill is the parent service's last valid kilometer, and only
            // when both the parent and that value exist.
            if (extraServiceJDto != null) {
                Integer lastKm = extraServiceJDto.getValidCurrentKilometer();
                if (lastKm != null) {
                    currentKilometer.setText(String.format(Locale.getDefault(), "%d", lastKm));
                }
            }
        }
        // Runs last so edit mode's prefilled state and extraServiceShopJDto are ready when the
        // shop spinner is filled and preselected.
        performRequestForServiceShops();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button cancels like the startup failures and still returns the tracking
        // payload.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the snackbar message from connectivity: an internet error when offline, otherwise a
     * server error. It then closes any loading dialog so the form can be used again.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(serviceShopTitleSpinner, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(serviceShopTitleSpinner, R.string.msg_error_server_connection, 0).show();
        }
        dismissDialog();
    }

    /**
     * Adds trackingData to the given intent only when it exists and returns the same intent, which
     * lets callers wrap setResult arguments inline.
     */
    private Intent addExtraTrackingData(Intent intent) {
        if (trackingData != null) {
            intent.putExtra("trackingSerializeData", trackingData);
        }
        return intent;
    }

    /**
     * Wraps the single current shop in a list and passes it straight to the listener's
     * onRequestSuccess on this thread, so the spinner is filled before this method returns.
     */
    private void performRequestForServiceShops() {
        //show Populating...
        serviceShopProgressBar.setVisibility(View.VISIBLE);
        // the current service shop is used directly instead of a server request
        ServiceShopJDto currentServiceShop = getCurrentServiceShop();
        final ListenerServiceShopRequest serviceShopRequest = new ListenerServiceShopRequest();
        final ServiceShopJDtoList requestParam = new ServiceShopJDtoList();
        requestParam.add(currentServiceShop);
        serviceShopRequest.onRequestSuccess(requestParam);
    }

    /**
     * Technicians are handed to the listener on the same thread. Edit mode offers all of the
     * shop's technicians so the stored technician can be found and preselected, while add mode
     * offers only the shop's main worker.
     */
    private void performRequestForTechnicians(long serviceShopId) {
        //show Populating...
        technicianProgressBar.setVisibility(View.VISIBLE);
        // technicians come from the current service shop instead of a server request
        ServiceShopJDto currentServiceShop = getCurrentServiceShop();
        final ListenerTechnicianRequest serviceShopRequest = new ListenerTechnicianRequest();
        final TechnicianJDtoList requestParam = new TechnicianJDtoList();
        if (isEditMode) {
            requestParam.addAll(currentServiceShop.getTechnicians());
        } else {
            requestParam.add(getMainWorkerOfServiceShop());
        }
        serviceShopRequest.onRequestSuccess(requestParam);
    }

    /**
     * Shows a non-cancellable loading dialog, if showLoadingDialog(false) means what its argument
     * suggests, and sends the edited DTO for this car and record. On success the screen returns
     * RESULT_OK with the car and the server's updated record.
     */
    private void performRequestForUpdateFrontFixService(final long scarId,
                                                        final long frontFixServiceId,
                                                        FrontFixServiceJDto frontFixServiceJDto) {
        showLoadingDialog(false);
        final UpdateFrontFixServiceRequest serverRequest =
                new UpdateFrontFixServiceRequest(scarId, frontFixServiceId, frontFixServiceJDto);
        // Failure paths only show the error snackbar and close the dialog, so the screen stays
        // open for a retry.
        spiceManager.execute(serverRequest, new RequestListener<FrontFixServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(FrontFixServiceJDto result) {
                if (isLogEnable()) Log.i(TAG, "update successful.");
                dismissDialog();
                Intent data = new Intent();
                data.putExtra("scar", scar);
                data.putExtra("frontFixServiceJDtoKey", result);
                setResult(Activity.RESULT_OK, addExtraTrackingData(data));
                finish();
            }
        });
    }

    /**
     * Creates a top-level service by wrapping the front fix DTO in a ServiceJDto bound to the
     * chosen shop. Success returns RESULT_OK carrying only the tracking payload.
     */
    private void performRequestForNewService(final long serviceShopId,
                                             final long scarId,
                                             FrontFixServiceJDto frontFixServiceJDto) {
        showLoadingDialog(false);
        ServiceJDto param = new ServiceJDto();
        param.setServiceShopId(serviceShopId);
        param.setFrontFixService(frontFixServiceJDto);
        final AddNewServiceRequest serverRequest = new AddNewServiceRequest(scarId, param);
        spiceManager.execute(serverRequest, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto result) {
                if (isLogEnable()) Log.i(TAG, "submit successful.");
                if (dialog != null) {
                    dialog.dismiss();
                }
                setResult(Activity.RESULT_OK, addExtraTrackingData(new Intent()));
                finish();
            }
        });
    }

    /**
     * Used in add mode when a parent service was passed in. It sends the same ServiceJDto wrapper
     * plus the parent service id, so the entry is attached under that service instead of created
     * on its own.
     */
    private void performRequestForNewSubService(final long serviceShopId,
                                                final long scarId,
                                                final long serviceId,
                                                FrontFixServiceJDto frontFixServiceJDto) {
        showLoadingDialog(false);
        ServiceJDto param = new ServiceJDto();
        param.setServiceShopId(serviceShopId);
        param.setFrontFixService(frontFixServiceJDto);
        //SubService!
        final AddNewSubServiceRequest serverRequest = new AddNewSubServiceRequest(serviceShopId, scarId, serviceId, param);
        spiceManager.execute(serverRequest, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceJDto result) {
                if (isLogEnable()) Log.i(TAG, "submit successful.");
                dismissDialog();
                setResult(Activity.RESULT_OK, addExtraTrackingData(new Intent()));
                finish();
            }
        });
    }

    /**
     * Validates in a fixed order, each failure showing one toast and stopping: shop chosen,
     * technician chosen, next kilometer above current, and in add mode a next-check day chosen. It
     * then copies the whole form into a new DTO and picks the request.
     */
    private class SubmitButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isLogEnable()) Log.i(TAG, "submit clicked.");
            FrontFixServiceJDto serviceJDto = new FrontFixServiceJDto();
            if (_serviceShop == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_agency, Toast.LENGTH_SHORT).show();
                return;
            }
            if (_technician == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_technician, Toast.LENGTH_SHORT).show();
                return;
            }
            // Empty kilometer fields give whatever number their watchers hold. Example: current
            // 15000 with next 15000 fails the strict greater-than check below, while 15000 and
            // 20000 pass.
            int currentKm = ((NumberTextWatcher) currentKilometer.getTag()).number;
            int nextKm = ((NumberTextWatcher) nextKilometer.getTag()).number;
            if (currentKm >= nextKm) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_greater_than_next_kilometer, Toast.LENGTH_SHORT).show();
                return;
            }
            // Edit mode may skip the date, in which case nextCheckAt is left unset in the DTO.
            if (_nextDayValue == null && !isEditMode) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_next_inspect_date, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the technician id is sent, wrapped in a fresh TechnicianJDto.
            serviceJDto.setTechnician(new TechnicianJDto(_technician.getId()));
            serviceJDto.setCurrentKilometer(currentKm);
            serviceJDto.setNextKilometer(nextKm);
            serviceJDto.setRightTabaghChanged(rightTabaghChanged.isChecked());
            serviceJDto.setLeftTabaghChanged(leftTabaghChanged.isChecked());
            serviceJDto.setBoshTabaghChanged(rightBoshTabaghChanged.isChecked());
            serviceJDto.setLeftBoshTabaghChanged(lefttBoshTabaghChanged.isChecked());
            serviceJDto.setSibakTabaghChanged(rightSibakTabaghChanged.isChecked());
            serviceJDto.setLeftSibakTabaghChanged(leftSibakTabaghChanged.isChecked());
            serviceJDto.setRightLasticTabaghChanged(rightLasticTabaghChanged.isChecked());
            serviceJDto.setLeftLasticTabaghChanged(leftLasticTabaghChanged.isChecked());
            serviceJDto.setSibakChopoghiChanged(rightSibakChopoghiChanged.isChecked());
            serviceJDto.setLeftSibakChopoghiChanged(leftSibakChopoghiChanged.isChecked());
            serviceJDto.setGhergheryFarmanChanged(rightGhergheryFarmanChanged.isChecked());
            serviceJDto.setLeftGhergheryFarmanChanged(leftGhergheryFarmanChanged.isChecked());
            serviceJDto.setKaseNamadShirFarmanChanged(kaseNamadShirFarmanChanged.isChecked());
            serviceJDto.setGardgirJabeFarmanChanged(gardgirJabeFarmanChanged.isChecked());
            serviceJDto.setLasticChakDarChanged(rightLasticChakDarChanged.isChecked());
            serviceJDto.setLeftLasticChakDarChanged(leftLasticChakDarChanged.isChecked());
            serviceJDto.setMilMojgirChanged(rightMilMojgirChanged.isChecked());
            serviceJDto.setLeftMilMojgirChanged(leftMilMojgirChanged.isChecked());
            serviceJDto.setRightLasticTaadolChanged(rightLasticTaadolChanged.isChecked());
            serviceJDto.setLeftLasticTaadolChanged(leftLasticTaadolChanged.isChecked());
            serviceJDto.setFrontBrakeChanged(frontBrakeChanged.isChecked());
            serviceJDto.setRearBrakeChanged(rearBrakeChanged.isChecked());
            serviceJDto.setRightHeadPolosChanged(rightHeadPolosChanged.isChecked());
            serviceJDto.setLeftHeadPolosChanged(leftHeadPolosChanged.isChecked());
            serviceJDto.setLargePolosChanged(largePolosChanged.isChecked());
            serviceJDto.setSmallPolosChanged(smallPolosChanged.isChecked());
            serviceJDto.setRightGardgirPolosChanged(rightGardgirPolosChanged.isChecked());
            serviceJDto.setLeftGardgirPolosChanged(leftGardgirPolosChanged.isChecked());
            serviceJDto.setRightDasteMotorChanged(rightDasteMotorChanged.isChecked());
            serviceJDto.setLeftDasteMotorChanged(leftDasteMotorChanged.isChecked());
            serviceJDto.setDownDasteMotorChanged(downDasteMotorChanged.isChecked());
            serviceJDto.setRightMashaliChanged(rightMashaliChanged.isChecked());
            serviceJDto.setLeftMashaliChanged(leftMashaliChanged.isChecked());
            serviceJDto.setRightGardgirMashaliChanged(rightGardgirMashaliChanged.isChecked());
            serviceJDto.setLeftGardgirMashaliChanged(leftGardgirMashaliChanged.isChecked());
            serviceJDto.setRightToopiChanged(rightToopiChanged.isChecked());
            serviceJDto.setLeftToopiChanged(leftToopiChanged.isChecked());
            serviceJDto.setRightBoshJenaghiChanged(rightBoshJenaghiChanged.isChecked());
            serviceJDto.setLeftBoshJenaghiChanged(leftBoshJenaghiChanged.isChecked());
            serviceJDto.setAxel(axelState);
            serviceJDto.setJabeFarman(jabeFarmanState);
            // An unchecked master box sends 0 even if position boxes under it were left checked.
            // Example: positions 2 and 4 checked give 2 + 8 = 10.
            if (komakChanged.isChecked()) {
                int position = 0;
                if (komakChangePos1.isChecked()) position += 1;
                if (komakChangePos2.isChecked()) position += 2;
                if (komakChangePos3.isChecked()) position += 4;
                if (komakChangePos4.isChecked()) position += 8;
                serviceJDto.setKomakFanarChangedPosition(position);
            } else {
                serviceJDto.setKomakFanarChangedPosition(0);
            }
            // Packed the same way as the komak group.
            if (bolboringChanged.isChecked()) {
                int position = 0;
                if (bolboringChangePos1.isChecked()) position += 1;
                if (bolboringChangePos2.isChecked()) position += 2;
                if (bolboringChangePos3.isChecked()) position += 4;
                if (bolboringChangePos4.isChecked()) position += 8;
                serviceJDto.setBolboringChangedPosition(position);
            } else {
                serviceJDto.setBolboringChangedPosition(0);
            }
            // Packed the same way as the komak group.
            if (diskChanged.isChecked()) {
                int position = 0;
                if (diskChangePos1.isChecked()) position += 1;
                if (diskChangePos2.isChecked()) position += 2;
                if (diskChangePos3.isChecked()) position += 4;
                if (diskChangePos4.isChecked()) position += 8;
                serviceJDto.setDiskChangedPosition(position);
            } else {
                serviceJDto.setDiskChangedPosition(0);
            }
            // Non-empty details are sent and added to the suggestion dictionary. In edit mode,
            // emptying a previously set text sends "" so the update carries an explicit empty
            // value rather than none.
            if (additionalDetails.getText().length() > 0) {
                serviceJDto.setAdditionalDetails(additionalDetails.getText().toString());
                addWordToDetailsDic(additionalDetails.getText().toString());
            } else if (isEditMode && editFrontFixServiceJDto.getAdditionalDetails() != null) {
                serviceJDto.setAdditionalDetails("");
            }
            // The price is read from the watcher, like the kilometers, so formatting in the field
            // does not affect the number sent.
            int priceUsage = ((NumberTextWatcher) totalPrice.getTag()).number;
            serviceJDto.setTotalPrice(priceUsage);
            // Example: a choice of 30 days sets nextCheckAt to 30 days after the moment of this
            // click, keeping the current time of day.
            if (_nextDayValue != null) {
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                now.add(Calendar.DATE, _nextDayValue);
                serviceJDto.setNextCheckAt(now.getTime());
            }
            //start request(s)!
            if (isEditMode) {
                performRequestForUpdateFrontFixService(scar.getId(), editFrontFixServiceJDto.getId(), serviceJDto);
            } else {
                if (extraServiceJDto == null) {
                    performRequestForNewService(_serviceShop.getId(), scar.getId(), serviceJDto);
                } else {
                    performRequestForNewSubService(_serviceShop.getId(), scar.getId(), extraServiceJDto.getId(), serviceJDto);
                }
            }
        }
    }

    /**
     * Fills the shop spinner and reacts to shop selection. Here only onRequestSuccess is called,
     * directly from performRequestForServiceShops.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>,
            AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList result) {
            // Keeps only shops that have a type whose English name matches AUTO_SERVICE, ignoring
            // case. If the current shop has none, the spinner stays empty, _serviceShop stays null
            // and submit is refused.
            serviceShopProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) Log.i(TAG, result.toString());
            ServiceShopJDtoList serviceShopJDtoList = new ServiceShopJDtoList();
            for (ServiceShopJDto serviceShopJDto : result) {
                List<ServiceShopTypeJDto> nameNaList = serviceShopJDto.getShopTypes();
                if (nameNaList != null) {
                    for (ServiceShopTypeJDto na : nameNaList) {
                        if (na.getNameEn().equalsIgnoreCase(ShopType.AUTO_SERVICE.value)) {
                            serviceShopJDtoList.add(serviceShopJDto);
                        }
                    }
                }
            }
            // Titles and the holder list keep the same order, so a spinner position indexes
            // straight into the holder in onItemSelected.
            List<String> titles = new ArrayList<>();
            for (ServiceShopJDto t : serviceShopJDtoList) titles.add(t.getTitle());
            SimpleAdapter adapter = new SimpleAdapter<>
                    (getApplicationContext(), R.layout.filter_spinner_item, titles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(serviceShopJDtoList);
            // The listener is attached before the adapter so the selection the spinner reports for
            // the new data reaches onItemSelected and starts loading technicians.
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(adapter);
            if (isEditMode) {
                for (int i = 0; i < serviceShopJDtoList.size(); i++) {
                    // Ids are unboxed with longValue so the comparison is by value and not by Long
                    // object identity. Once the edited record's shop is selected, the spinner is
                    // locked so an edit cannot move the record to another shop.
                    if (extraServiceShopJDto.getId().longValue() == serviceShopJDtoList.get(i).getId().longValue()) {
                        serviceShopTitleSpinner.setSelection(i);
                        break;
                    }
                }
                serviceShopTitleSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the chosen shop from the adapter's holder by position and clears any
            // technician choice so submit cannot pair the new shop with the old technician.
            SimpleAdapter adapter = (SimpleAdapter) serviceShopTitleSpinner.getAdapter();
            _serviceShop = ((ServiceShopJDtoList) adapter.getHolder()).get(position);
            _technician = null; //reset current
            // Empties the old technician list before reloading, so a stale name is not shown while
            // the new list is built.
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
     * Fills the technician spinner and records the chosen technician. As with shops,
     * onRequestSuccess is called directly by performRequestForTechnicians.
     */
    private class ListenerTechnicianRequest implements RequestListener<TechnicianJDtoList>,
            AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(TechnicianJDtoList result) {
            technicianProgressBar.setVisibility(View.GONE);
            if (isLogEnable()) Log.i(TAG, result.toString());
            List<String> names = new ArrayList<>();
            // Each entry shows "first last", and result itself becomes the holder, so positions
            // match between names and technicians.
            for (TechnicianJDto t : result) names.add(String.format("%s %s", t.getFirstName(), t.getLastName()));
            SimpleAdapter adapter = new SimpleAdapter<>
                    (getApplicationContext(), R.layout.filter_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(result);
            technicianNameSpinner.setOnItemSelectedListener(this);
            technicianNameSpinner.setAdapter(adapter);
            // In edit mode the stored technician is matched by id value, selected and then locked.
            // If no entry matches, the spinner keeps its default selection but is still disabled.
            if (isEditMode) {
                TechnicianJDto editServiceTechnician = editFrontFixServiceJDto.getTechnician();
                for (int i = 0; i < result.size(); i++) {
                    if (editServiceTechnician.getId().longValue() == result.get(i).getId().longValue()) {
                        technicianNameSpinner.setSelection(i);
                        break;
                    }
                }
                technicianNameSpinner.setEnabled(false);
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions come from the same adapter whose holder was set in onRequestSuccess, so
            // they index the technician list directly.
            SimpleAdapter adapter = (SimpleAdapter) technicianNameSpinner.getAdapter();
            _technician = ((TechnicianJDtoList) adapter.getHolder()).get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
