/*
 * Presents a form for adding a car to the current service shop or, when the intent's editKey extra
 * is true, editing an existing car, and sends the result to the server through spiceManager. On
 * create, car types are fetched and turned into brand, model and free-text search pickers, groups
 * are loaded for the chosen shop, and a valid owner mobile triggers a lookup that fills the owner
 * name. The inner listener classes share the activity's selection fields (modelJDto, groupJDto,
 * _serviceShop and ownerMobileChangedFlag), which the submit listener validates before it builds
 * an add or an update request. A successful request returns the saved car as the "scar" extra with
 * RESULT_OK, while guard failures, back and home return RESULT_CANCELED.
 */
package ir.solnevo.app.rentalcar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.holder.CarTypeJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.GroupJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.CarTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.GroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SAddCarRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SUpdateCarRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ws.WSOwnerRequest;
import ir.solnevo.app.rentalcar.util.ContactsHelper;
import ir.solnevo.app.rentalcar.util.LengthChangedTextWatcher;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.cmp.IranLicensePlate;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.helper.CarTypeHelper;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.ShadeHelper;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpStatus;

public class AgencyServiceAddCarActivity extends BaseAppCompatActivity {
    private static final String TAG = "add-car";
    private static final String KEY_CATEGORY_DEFAULT = "activity_default_agencyaerviceaddcar_category";
    /**
     * Preference key for the last brand picked in add mode; it preselects the brand list on the
     * next launch.
     */
    private static final String KEY_BRAND_DEFAULT = "activity_default_agencyaerviceaddcar_brand";
    private Spinner serviceShopTitleSpinner;
    private LinearLayout rootSearch;
    private TextView searchTitleTextView;
    private LinearLayout rootBrand;
    private TextView brandTextView;
    private LinearLayout rootModel;
    private TextView modelTextView;
    private TextView groupTextView;
    private LinearLayout rootGroup;
    private Button addBtn;

    private ProgressBar brandProgressBar;
    private ProgressBar modelProgressBar;
    private ProgressBar groupProgressBar;

    /**
     * Free-text search over all car types. A pick here does not set modelJDto directly; it checks
     * the brand in the brand dialog and waits for the next brand click to check the model.
     */
    ChoiceSearchDialog searchModelDialog;
    ChoiceDialog brandListDialog;
    ChoiceDialog modelListDialog;
    ChoiceDialog groupListDialog;

    private EditText ownerEditText;
    private LinearLayout ownerLayout;
    private ImageView mobileCheckImageView;

    private LinearLayout service_shop;

    private LinearLayout rootAddToContacts;
    private CheckBox addToContactsCheckBox;

    ProgressBar serviceShopProgressBar;
    private ProgressBar ownerProgressBar;

    /**
     * Selected model, whose id is sent as the car type id; submit refuses to continue while it is
     * null.
     */
    private VehicleBrandModelJDto modelJDto;
    private EditText nameEditText;

    /**
     * Read from the intent's editKey extra; it switches titles, validation, preselection and
     * whether submit sends an add or an update request.
     */
    private boolean isEdit;
    private SCarJDto editCarJDto;
    /**
     * In edit mode this comes from an intent extra. In add mode it stays null until the shop
     * spinner reports a selection, and submit refuses while it is null.
     */
    private ServiceShopJDto _serviceShop = null;
    /**
     * Selected group; null for the "not selected" entry and whenever the group list is empty.
     */
    private GroupJDto groupJDto;
    /**
     * One owner-lookup request, created lazily and reused for every lookup, then cancelled in
     * onDestroy.
     */
    private WSOwnerRequest wsOwnerRequest = null;

    /**
     * True only while the owner field holds 09 followed by nine digits. Add mode requires it, and
     * edit mode sends the mobile only when it is true.
     */
    private boolean ownerMobileChangedFlag;
    IranLicensePlate iranLicensePlateController;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agency_addcar);

        setTitle(R.string.add_vehicle);

        // Each guard below finishes with RESULT_CANCELED before any view is bound, so the rest of
        // onCreate can rely on a registered user and a non-null current shop.
        if (!isRegisterUser()) {
            if (isLogEnable())
                Log.w(TAG, "user not registered!");

            setResult(Activity.RESULT_CANCELED);

            finish();

            return;
        } else if (getCurrentServiceShop() == null) {
            if (isLogEnable())
                Log.e(TAG, "Current shop is null.");

            setResult(Activity.RESULT_CANCELED);

            finish();

            return;

        }

        Intent thisIntent = getIntent();
        isEdit = thisIntent.getBooleanExtra("editKey", false);

        // Edit mode needs both the car and its shop from the extras; if either is missing, the
        // form can neither be prefilled nor submitted, so the activity cancels.
        if (isEdit) {
            editCarJDto = (SCarJDto) thisIntent.getSerializableExtra("scar");
            _serviceShop = (ServiceShopJDto) thisIntent.getSerializableExtra("serviceShopJDtoKey");
            if (editCarJDto == null || _serviceShop == null) {
                if (isLogEnable())
                    Log.w(TAG, "need scar and service shop in edit mode.");

                setResult(Activity.RESULT_CANCELED);

                finish();

                return;
            }
        }

        service_shop = findViewById(R.id.service_shop);

        serviceShopTitleSpinner = findViewById(R.id.service_shop_title);
        rootSearch = findViewById(R.id.rootSearch);
        searchTitleTextView = findViewById(R.id.searchTextView);
        rootBrand = findViewById(R.id.rootBrand);
        brandTextView = findViewById(R.id.brandTextView);
        rootModel = findViewById(R.id.rootModel);
        modelTextView = findViewById(R.id.modelTextView);
        ownerLayout = findViewById(R.id.ownerLayout);
        rootGroup = findViewById(R.id.rootGroup);
        groupTextView = findViewById(R.id.groupTextView);
        addBtn = findViewById(R.id.addBtn);
        rootAddToContacts = findViewById(R.id.rootAddToContacts);
        addToContactsCheckBox = findViewById(R.id.addToContactCheckBox);
        serviceShopProgressBar = findViewById(R.id.serviceShopProgressBar);
        brandProgressBar = findViewById(R.id.brandProgressBar);
        modelProgressBar = findViewById(R.id.modelProgressBar);
        groupProgressBar = findViewById(R.id.groupProgressBar);
        ownerProgressBar = findViewById(R.id.ownerProgressBar);
        ownerEditText = findViewById(R.id.ownerEditText);
        nameEditText = findViewById(R.id.nameEditText);
        mobileCheckImageView = findViewById(R.id.mobileCheckImageView);
        // Stays hidden until the mobile watcher has judged a number.
        mobileCheckImageView.setVisibility(View.INVISIBLE);

        /*
         *  define listener for submit button
         */
        addBtn.setOnClickListener(new SubmitOnClickListener(this));

        // The watcher is attached before the edit-mode prefill below, so setting the first owner's
        // number goes through it like typed text.
        ownerEditText.addTextChangedListener(new EditOwnerMobileOnClickListener(ownerEditText, this));

        // Edit mode hides the shop picker because the shop comes from the intent. It shows only
        // the first owner's mobile, and hides the mobile field entirely when the car has no
        // owners.
        if (isEdit) {
            setTitle(R.string.edit);
            service_shop.setVisibility(View.GONE);
            nameEditText.setText(PropertyHelper.pars(editCarJDto.getOwnerName(), ""));
            List<CarOwnerJDto> carOwners = editCarJDto.getCarOwners();
            if (carOwners == null || carOwners.isEmpty()) {
                ownerLayout.setVisibility(View.GONE);
            } else {
                ownerLayout.setVisibility(View.VISIBLE);
                ownerEditText.setText(String.format(Locale.getDefault(),
                        "%s", carOwners.get(0).getMobileNo()));
            }
            addBtn.setText(R.string.edit);
        }

        /*
         *   Create search model dialog
         */
        searchModelDialog = new ChoiceSearchDialog(this, rootSearch, null);

        /*
         *   Create brand dialog
         */
        brandListDialog = new ChoiceDialog(this, rootBrand, brandTextView);

        /*
         *   Create model dialog
         */
        modelListDialog = new ChoiceDialog(this, rootModel, modelTextView);

        /*
         *   Create group dialog
         */
        groupListDialog = new ChoiceDialog(this, rootGroup, groupTextView);

        //Instances of IranLicensePlate class
        iranLicensePlateController = new IranLicensePlate(findViewById(R.id.vehicle_license_plate));

        // Add mode loads the shop list, and selecting a shop loads its groups. Edit mode loads
        // groups directly for the intent's shop and writes the stored plate into the plate widget.
        // Checking the contacts box asks for permission; unchecking it does nothing.
        if (!isEdit) {
            /*
             *   request for list agency service shop
             */
            performRequestForServiceShops();

            addToContactsCheckBox.setOnCheckedChangeListener((button, checkedFlag) -> {
                if (!checkedFlag)
                    return;

                requestPermissions();

            });
        } else {
            rootAddToContacts.setVisibility(View.GONE);
            iranLicensePlateController.writPlateFromDbFriendly(PropertyHelper.pars(editCarJDto.getPlate(), ""));
            performGroupRequest(_serviceShop.getId());
        }

        // The search picker stays disabled behind a placeholder until the car-type response fills
        // it in ListBrandRequestListener.
        searchTitleTextView.setText("....");
        searchModelDialog.setEnabled(false);

        clientPerformRequestForCarType();

        // Add mode runs a first owner lookup for a fixed number with the progress bar off. Its
        // reply changes the name field only if it returns an owner.
        if (!isEdit)
            performWSOwnerRequest(getCurrentServiceShop().getId(),
                    "99900000000",
                    false);

    }

    @Override
    protected void onStop() {
        super.onStop();

        spiceStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (wsOwnerRequest != null) {
            wsOwnerRequest.cancel();
            wsOwnerRequest = null;
        }
    }

    @Override
    public void onBackPressed() {

        setResult(Activity.RESULT_CANCELED);

        super.onBackPressed();
    }

    /**
     * Shared failure path: it picks the internet or the server message from current connectivity,
     * anchors it on the shop spinner and closes any loading dialog opened by submit.
     */
    void triggerServerResponseError() {
        if (!isInternetConnected())
            getSnackbar(serviceShopTitleSpinner, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        else
            getSnackbar(serviceShopTitleSpinner, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();

        dismissDialog();

    }

    /**
     * Runs when the add-to-contacts box is checked. If any permission is refused the box is
     * unchecked again, so the contacts step after a successful add is skipped.
     */
    private void requestPermissions() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            // After a permanent denial the system no longer prompts, so the
                            // message points the user to settings instead.
                            if (report.isAnyPermissionPermanentlyDenied())
                                getSnackbar(R.string.msg_error_request_permission_contacts_settings, Snackbar.LENGTH_SHORT).show();
                            else
                                getSnackbar(R.string.msg_error_request_permission_denied, Snackbar.LENGTH_SHORT).show();

                            addToContactsCheckBox.setChecked(false);

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale first.
                        token.continuePermissionRequest();

                    }
                })
                .withErrorListener(error -> getDangerSnackbar(R.string.msg_error_operation, Snackbar.LENGTH_SHORT).show())
                .onSameThread()
                .check();

    }

    private void clientPerformRequestForCarType() {

        brandProgressBar.setVisibility(View.VISIBLE);

        /* if cache status is on then use cache, otherwise disable it */
        long cacheExpireDuration = isCacheOn() ? 2419200000L : -1L;

        CarTypeRequest request = new CarTypeRequest(true);

        // The key comes from the request itself, so each launch looks up the same cached car-type
        // list.
        String key = request.createCacheKey();

        spiceManager.execute(request, key, cacheExpireDuration, new ListCarTypeRequestListener());

    }

    /**
     * Builds an add request. carTypeId is the selected model's id, and name, shop, group and plate
     * are passed as null when they are not set.
     */
    private void clientPerformRequestForAddCar(final long carTypeId,
                                               final String ownerMobileNo,
                                               final String ownerName,
                                               final Long serviceShopId,
                                               final Long groupId,
                                               final String plate) {

        SAddCarRequest sAddCarRequest =
                new SAddCarRequest(carTypeId,
                        ownerMobileNo,
                        ownerName,
                        serviceShopId,
                        groupId,
                        plate);

        // The listener keeps the request so that, on failure, it can read the HTTP status.
        spiceManager.execute(sAddCarRequest, new AddOrUpdateCarRequestListener(sAddCarRequest));

    }

    /**
     * A null carTypeId, mobile or plate here means the field is unchanged, was not re-entered or
     * was invalid. groupChanged travels beside groupId because groupId is null both for "no group"
     * and for an unchanged missing group.
     */
    private void clientPerformRequestForUpdateCar(final long serviceShopId,
                                                  final long carId,
                                                  final Long carTypeId,
                                                  final String ownerMobileNo,
                                                  final String ownerName,
                                                  final boolean groupChanged,
                                                  final Long groupId,
                                                  final String plate) {

        SUpdateCarRequest sUpdateCarRequest =
                new SUpdateCarRequest(serviceShopId,
                        carId,
                        carTypeId,
                        ownerMobileNo,
                        ownerName,
                        groupChanged,
                        groupId,
                        plate);

        spiceManager.execute(sUpdateCarRequest, new AddOrUpdateCarRequestListener(sUpdateCarRequest));

    }

    /**
     * Makes no network call: it wraps the current shop in a one-item list and passes it to the
     * listener's success path synchronously, so the spinner is filled before onCreate continues.
     */
    private void performRequestForServiceShops() {
        serviceShopProgressBar.setVisibility(View.VISIBLE);

        ServiceShopJDtoList holder = new ServiceShopJDtoList();
        holder.add(getCurrentServiceShop());

        ListenerServiceShopRequest listenerServiceShopRequest = new ListenerServiceShopRequest();
        listenerServiceShopRequest.onRequestSuccess(holder);

    }

    private void performGroupRequest(long serviceShopId) {
        final long garageId = serviceShopId;

        // When caching is on, the group list is cached for only 1000 ms, so each shop selection
        // effectively asks the server again.
        long cacheExpireDuration =
                (isCacheOn()) ? 1000L : -1L;

        GroupRequest groupRequest =
                new GroupRequest(garageId, 0, 50);
        String key = groupRequest.createCacheKey();

        spiceManager.execute(groupRequest, key, cacheExpireDuration, new GroupsRequestListener());

    }

    /**
     * Resets the shared request to a one-result lookup by mobile and shop, then runs it. The reply
     * puts the first owner's name into the name field and leaves the field alone when nothing
     * matches.
     */
    private void performWSOwnerRequest(final long serviceShopId, final String mobileNo, boolean showProgressBar) {

        if (wsOwnerRequest == null)
            wsOwnerRequest = new WSOwnerRequest();

        wsOwnerRequest.setPage(0);
        wsOwnerRequest.setLimit(1);
        wsOwnerRequest.setOrGlobalMatch(true);
        wsOwnerRequest.setMobileNo(mobileNo);
        wsOwnerRequest.setServiceShopId(serviceShopId);

        wsOwnerRequest.rebuildQuery();

        // Only lookups from typing show the owner progress bar; the initial lookup in onCreate
        // runs silently.
        if (showProgressBar)
            ownerProgressBar.setVisibility(View.VISIBLE);

        spiceManager.execute(wsOwnerRequest, new RequestListener<CarOwnerJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                ownerProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(CarOwnerJDtoList carOwnerJDtoList) {
                if (isLogEnable())
                    Log.i(TAG, "receive owner= " + carOwnerJDtoList);

                ownerProgressBar.setVisibility(View.INVISIBLE);
                if (carOwnerJDtoList != null && !carOwnerJDtoList.isEmpty())
                    nameEditText.setText(carOwnerJDtoList.get(0).getOwnerName());

            }

        });

    }

    /**
     * Handles the reply to both add and update requests. The success path writes the optional
     * contact, returns the car to the caller and finishes the activity.
     */
    private class AddOrUpdateCarRequestListener implements RequestListener<SCarJDto> {
        private final AuthSpringAndroidSpiceRequest request;

        public AddOrUpdateCarRequestListener(AuthSpringAndroidSpiceRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            /*
             * show alert message on invalid request and dismissDialog progress bar
             * */
            if (request.getResponseStatus() == HttpStatus.BAD_REQUEST) {
                if (isEdit)
                    Toast.makeText(AgencyServiceAddCarActivity.this,
                            R.string.msg_error_update_car,
                            Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(AgencyServiceAddCarActivity.this,
                            R.string.msg_error_add_car,
                            Toast.LENGTH_LONG).show();

                dismissDialog();
            } else
                triggerServerResponseError();

        }

        @Override
        public void onRequestSuccess(SCarJDto sCarJDto) {

            // The loading dialog shown by submit is closed before any message or contacts work.
            dismissDialog();

            if (isEdit) {
                Toast.makeText(AgencyServiceAddCarActivity.this,
                        R.string.msg_user_update_car_successful,
                        Toast.LENGTH_LONG).show();
            } else {
                // Only add mode offers contacts. An entry is written only if the number is not
                // already in contacts, and any exception is reported to the server instead of
                // stopping the success path.
                if (addToContactsCheckBox.isChecked()) {

                    try {
                        if (!ContactsHelper.isExistInContacts(AgencyServiceAddCarActivity.this, ownerEditText.getText().toString())) {
                            boolean successful = ContactsHelper.addToContacts(AgencyServiceAddCarActivity.this,
                                    new ContactsHelper.ContactModel(nameEditText.getText().toString(),
                                            ownerEditText.getText().toString(),
                                            getString(R.string.auto_service_customer)));

                            if (isLogEnable())
                                Log.i(TAG, String.format("--->add {name: %s, number: %s} to contacts %s.",
                                        nameEditText.getText().toString(),
                                        ownerEditText.getText().toString(),
                                        successful ? "successful" : "fail"));

                        }
                    } catch (Exception e) {
                        reportErrorToServer("add-contacts", e, null);
                    }

                }

                Toast.makeText(AgencyServiceAddCarActivity.this,
                        R.string.msg_user_add_car_successful,
                        Toast.LENGTH_LONG).show();

            }

            // Returns the saved car under the same "scar" key used to pass a car in for editing.
            Intent intent = new Intent();
            intent.putExtra("scar", sCarJDto);
            setResult(Activity.RESULT_OK, intent);

            // Drops cached owner lists so that later owner lookups reach the server and see the
            // added or changed owner.
            spiceManager.removeDataFromCache(CarOwnerJDtoList.class);

            BundleHelper.removeServiceShopKey ("smsAccountJDtoKey",
                                               getCurrentServiceShop().getId());

            finish();

        }

    }

    /**
     * Serves both the submit button and the confirm dialog's buttons, which it registers on
     * itself. mobileText and nameText refer to the most recently built dialog.
     */
    private class SubmitOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
        private final Context context;
        private TextView mobileText;
        private TextView nameText;

        public SubmitOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // Checks run in order: shop, model, a valid mobile in add mode, then a name when a
            // contact will be written. The first failure shows a message and stops.
            if (_serviceShop == null) {
                getSnackbar(serviceShopTitleSpinner,
                        R.string.msg_validation_select_agency,
                        Snackbar.LENGTH_LONG).show();

                return;
            }

            if (modelJDto == null) {
                /*
                 * invalid car type
                 */
                snackbar = Snackbar.make(serviceShopTitleSpinner, R.string.msg_validation_select_model,
                        Snackbar.LENGTH_LONG);

                snackbar.show();

                return;
            }

            // The flag is checked, not just the text, so a number the watcher rejected blocks
            // adding. For example, "0912123456" has only ten digits.
            if (!isEdit && (!ownerMobileChangedFlag || ownerEditText.getText().toString().isEmpty())) {
                getDangerSnackbar(serviceShopTitleSpinner, R.string.msg_validation_enter_mobile,
                        Snackbar.LENGTH_LONG).show();

                return;
            }

            if (!isEdit && addToContactsCheckBox.isChecked() && nameEditText.getText().toString().isEmpty()) {
                getDangerSnackbar(serviceShopTitleSpinner, R.string.msg_validation_enter_name,
                        Snackbar.LENGTH_LONG).show();

                return;
            }

            // Edit mode skips the confirm dialog. It sends only the fields that differ or were
            // validly re-entered, with null for the rest.
            if (isEdit) {
                showLoadingDialog(false);

                //field: model id
                Long modelId = null;
                // modelId stays null when the selected model's id equals the car's current type
                // id, for example when both are 42.
                if (modelJDto != null && editCarJDto.getCarType().getId().longValue() != modelJDto.getId().longValue())
                    modelId = modelJDto.getId();

                //field: name
                String name = nameEditText.getText().toString();
                name = name.isEmpty() ? null : name;

                //field: mobile
                String mobile = ownerMobileChangedFlag ? NumberHelper.numbersConvertToUsLocale(ownerEditText.getText().toString().trim().replaceAll("\\s+", "")) : null;

                //field: plate
                String plate = null;
                // An invalid or incomplete plate is sent as null instead of blocking the update.
                if (iranLicensePlateController.isPlateValid()) {
                    plate = iranLicensePlateController.readPlateAsDBFriendly();
                    logInfo(TAG, "plate: " + plate);
                }

                //field: groupId
                GroupJDto fromGroup = editCarJDto.getGroup();
                // groupChanged is false when both groups are null or share an id. It is true when
                // exactly one is null, or when the ids differ, such as 3 versus 5.
                boolean groupChanged = (fromGroup != null || groupJDto != null)
                        && (fromGroup == null || groupJDto == null
                        || fromGroup.getId().longValue() != groupJDto.getId().longValue());

                clientPerformRequestForUpdateCar(_serviceShop.getId(),
                        editCarJDto.getId(),
                        modelId,
                        mobile,
                        name,
                        groupChanged,
                        (groupJDto != null) ? groupJDto.getId() : null,
                        plate);
            } else {
                // Add mode first asks for confirmation, showing the entered mobile and name. The
                // mobile view is hidden when the field is empty.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_custom_add_car, R.string.final_confirm, R.string.msg_user_confirm_information);
                mobileText = view.findViewById(R.id.mobile);
                nameText = view.findViewById(R.id.name);

                if (ownerEditText.getText().toString().isEmpty())
                    mobileText.setVisibility(View.INVISIBLE);
                else {
                    mobileText.setVisibility(View.VISIBLE);
                    mobileText.setText(ownerEditText.getText());
                }

                if (!nameEditText.getText().toString().isEmpty()) {
                    nameText.setText(nameEditText.getText());
                }

                // Both buttons call back into this listener's dialog onClick.
                builder.setPositiveButton(R.string.add, this);
                builder.setNegativeButton(R.string.cancel, this);

                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button sends a request. Cancel just closes the dialog and leaves
            // the form as it was.
            dialogInterface.dismiss();

            if (i == DialogInterface.BUTTON_POSITIVE) {
                showLoadingDialog(false);

                // The number is normalised the same way the watcher validated it, so "0912 123
                // 4567" is sent as "09121234567".
                String mobile = NumberHelper.numbersConvertToUsLocale(ownerEditText.getText().toString().trim().replaceAll("\\s+", ""));

                String name = nameEditText.getText().toString();
                name = name.isEmpty() ? null : name;

                String plate = null;
                if (iranLicensePlateController.isPlateValid()) {
                    plate = iranLicensePlateController.readPlateAsDBFriendly();
                    logInfo(TAG, "plate: " + plate);
                } else
                    logInfo(TAG, "plate not valid");

                // The selected model's id is sent as the car type id, together with the shop
                // chosen in the spinner.
                clientPerformRequestForAddCar(modelJDto.getId(),
                        mobile,
                        name,
                        (_serviceShop != null) ? _serviceShop.getId() : null,
                        (groupJDto != null) ? groupJDto.getId() : null,
                        plate);

            }
        }
    }

    /**
     * Fills the shop spinner from a shop list. A selection sets _serviceShop and reloads that
     * shop's groups.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList>,
            AdapterView.OnItemSelectedListener {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtos) {

            serviceShopProgressBar.setVisibility(View.GONE);

            if (isLogEnable())
                Log.i(TAG, serviceShopJDtos.toString());

            //select auto service shop type
            ServiceShopJDtoList autoServiceShopList = new ServiceShopJDtoList();
            // Keeps only shops that have a type whose English name matches the auto-service value,
            // ignoring case. Shops without a type list are left out.
            for (ServiceShopJDto serviceShopJDto : serviceShopJDtos) {
                List<ServiceShopTypeJDto> shopTypes = serviceShopJDto.getShopTypes();
                if (shopTypes != null) {
                    for (ServiceShopTypeJDto temp : shopTypes) {
                        if (temp.getNameEn().equalsIgnoreCase(ShopType.AUTO_SERVICE.value))
                            autoServiceShopList.add(serviceShopJDto);
                    }
                }
            }

            final List<String> items = new ArrayList<>();

            for (ServiceShopJDto serviceShopJDto : autoServiceShopList)
                items.add(serviceShopJDto.getTitle());

            // The adapter holds the filtered shop list beside the titles, so a spinner position
            // indexes the same shop in that list.
            SimpleAdapter<String> adapter = new SimpleAdapter<>(getApplicationContext(), R.layout.filter_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(autoServiceShopList);
            // The listener is set before the adapter, so the spinner's initial selection is also
            // reported to it and loads groups.
            serviceShopTitleSpinner.setOnItemSelectedListener(this);
            serviceShopTitleSpinner.setAdapter(adapter);

        }


        @SuppressWarnings("rawtypes")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Maps the spinner position to the adapter's shop list, clears the old groups and
            // requests the groups of the new shop.
            SimpleAdapter adapter = (SimpleAdapter) serviceShopTitleSpinner.getAdapter();
            ServiceShopJDtoList holderList = (ServiceShopJDtoList) adapter.getHolder();

            _serviceShop = (ServiceShopJDto) holderList.get(position);

            groupListDialog.dropItems();
            groupProgressBar.setVisibility(View.VISIBLE);
            performGroupRequest(_serviceShop.getId());

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }


    }

    /**
     * Built from the filtered car types, and its constructor fills the brand and search dialogs at
     * once. selectBySearchCarType carries a search pick over to the next brand click, which then
     * checks the matching model.
     */
    private class ListBrandRequestListener implements OnItemClicked<String> {
        private final CarTypeJDtoList carTypes;
        private CarTypeJDto selectBySearchCarType;

        public ListBrandRequestListener(CarTypeJDtoList carTypes) {
            this.carTypes = carTypes;

            onRequestSuccess(CarTypeHelper.getBrands(carTypes));
        }

        public void onRequestSuccess(VehicleCategoryBrandJDtoList brandJDtos) {

            brandProgressBar.setVisibility(View.GONE);

            if (brandJDtos == null)
                return;

            if (isLogEnable())
                Log.i(TAG, brandJDtos.toString());

            // Sorting happens before the titles are built, so title i + 1 and holder entry i name
            // the same brand.
            SortHelper.sort(brandJDtos, getResources().getStringArray(R.array.top_brands));

            final List<String> brandTitleList = new ArrayList<>();

            // Index 0 is a "not selected" entry, so dialog position p maps to brandJDtos.get(p -
            // 1); for example, position 3 is the third brand.
            brandTitleList.add(getString(R.string.not_select));

            for (VehicleCategoryBrandJDto brandJDto : brandJDtos)
                brandTitleList.add(brandJDto.getBrand());

            brandListDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_brand))
                    .setList(brandTitleList)
                    .setOnItemClicked(this)
                    .setHolder(brandJDtos)
                    .setCheckItem(0);

            // Checks the edited car's brand or, in add mode, the last saved brand, comparing
            // titles without case. With no match, "not selected" stays checked.
            if (isEdit) {
                String brand = editCarJDto.getCarType().getBrand();
                for (int i = 0; i < brandTitleList.size(); i++) {
                    if (brandTitleList.get(i).equalsIgnoreCase(brand)) {
                        brandListDialog.setCheckItem(i);
                        break;
                    }
                }
            } else {
                String brand = Settings.get(AgencyServiceAddCarActivity.this,
                        KEY_BRAND_DEFAULT,
                        null);

                if (brand != null) {
                    for (int i = 0; i < brandTitleList.size(); i++) {
                        if (brandTitleList.get(i).equalsIgnoreCase(brand)) {
                            brandListDialog.setCheckItem(i);
                            break;
                        }
                    }
                }
            }

            // Builds the search titles and their holder in one pass and skips types with otherFlag
            // set, so a search position indexes the same car type in listShadeCarTypes.
            CarTypeJDtoList listShadeCarTypes = new CarTypeJDtoList();
            List<String> searchList = new ArrayList<>();
            for (CarTypeJDto carTypeJDto : carTypes) {
                if (carTypeJDto.getOtherFlag())
                    continue;

                searchList.add(CarTypeHelper.modelWithCategoryFormatName(carTypeJDto));
                listShadeCarTypes.add(carTypeJDto);
            }

            searchModelDialog.setDigitLocaleSupport(true);
            searchModelDialog
                    .setSearchHint(getString(R.string.msg_enter_car_name))
                    .setList(searchList)
                    .setHolder(listShadeCarTypes)
                    .setOnItemClicked((item, position) -> {
                        if (isLogEnable())
                            Log.i(TAG, "select model: " + item);

                        // Negative positions cannot index the holder, so they are ignored.
                        if (position < 0)
                            return;

                        selectCarType(((CarTypeJDtoList) searchModelDialog.getHolder()).get(position));

                    });

            searchTitleTextView.setText(R.string.search_car_name);
            searchModelDialog.setEnabled(true);

        }

        /**
         * On a brand pick it rebuilds the model dialog for that brand, applies any pending search
         * pick and, in add mode, saves the brand as the default.
         */
        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable())
                Log.i(TAG, "select brand in position:" + item);

            // The model list is dropped only when the brand position actually changes.
            if (brandListDialog.getOlderPosition() != position)
                modelListDialog.dropItems();

            // Position 0 or lower clears the model and any pending search pick, so submit will ask
            // for a model.
            if (position <= 0) {
                modelJDto = null;
                selectBySearchCarType = null;

                return;

            }

            VehicleCategoryBrandJDto brandJDto = ((VehicleCategoryBrandJDtoList) brandListDialog.getHolder()).get(position - 1);
            // The model is cleared on every brand pick, and a new ListModelRequestListener
            // rebuilds the model dialog from this brand's car types.
            modelJDto = null;
            VehicleBrandModelJDtoList models = CarTypeHelper.getModels(carTypes, brandJDto.getBrand());

            ListModelRequestListener listModelRequestListener = new ListModelRequestListener(models);

            // A pending search pick is applied to the new model list and then discarded, so it
            // affects only this one brand click.
            if (selectBySearchCarType != null)
                listModelRequestListener.selectCarType(selectBySearchCarType);

            selectBySearchCarType = null;

            saveSelectionAsDefault(brandJDto);
        }

        /**
         * Runs in add mode only. It writes the preference only when it is missing or holds a
         * different brand.
         */
        private void saveSelectionAsDefault(VehicleCategoryBrandJDto brandJDto) {

            if (isEdit)
                return;

            String brand = Settings.get(AgencyServiceAddCarActivity.this,
                    KEY_BRAND_DEFAULT,
                    null);

            if (brand == null || !brand.equals(brandJDto.getBrand()))
                Settings.put(AgencyServiceAddCarActivity.this,
                        KEY_BRAND_DEFAULT,
                        brandJDto.getBrand());

        }

        /**
         * Remembers the picked type and checks its brand in the brand dialog, offset by one for
         * "not selected". If no brand matches, nothing is checked and the pick waits for the next
         * brand click.
         */
        private void selectCarType(CarTypeJDto carTypeJDto) {
            this.selectBySearchCarType = carTypeJDto;

            //select brand in brands list.
            VehicleCategoryBrandJDtoList brands = (VehicleCategoryBrandJDtoList) brandListDialog.getHolder();
            for (int i = 0; i < brands.size(); i++) {
                if (brands.get(i).getBrand().equalsIgnoreCase(carTypeJDto.getBrand())) {
                    brandListDialog.setCheckItem(i + 1);

                    return;

                }
            }
        }
    }

    /**
     * Created for each brand pick. Its constructor fills the model dialog immediately, and clicks
     * in that dialog set modelJDto.
     */
    private class ListModelRequestListener implements OnItemClicked<String> {

        public ListModelRequestListener(VehicleBrandModelJDtoList modelJDtos) {
            onRequestSuccess(modelJDtos);
        }

        public void onRequestSuccess(VehicleBrandModelJDtoList modelJDtos) {

            modelProgressBar.setVisibility(View.GONE);
            if (modelJDtos == null)
                return;

            if (isLogEnable())
                Log.i(TAG, modelJDtos.toString());

            SortHelper.sort(modelJDtos);

            final List<String> items = new ArrayList<>();

            // The layout matches the brand list: entry 0 is "not selected", and position p is
            // modelJDtos.get(p - 1).
            items.add(getString(R.string.not_select));

            for (VehicleBrandModelJDto modelJDto : modelJDtos) {
                items.add(modelJDto.getModel());
            }

            modelListDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_model))
                    .setList(items)
                    .setOnItemClicked(this)
                    .setHolder(modelJDtos)
                    .setCheckItem(0);

            // In edit mode the edited car's model is checked by name, ignoring case.
            if (isEdit) {
                String model = editCarJDto.getCarType().getModel();

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).equalsIgnoreCase(model)) {
                        modelListDialog.setCheckItem(i);
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String title, int position) {

            if (isLogEnable())
                Log.i(TAG, "select model in position:" + title);

            // Choosing "not selected" clears the model, so submit will ask for one.
            if (position <= 0) {
                modelJDto = null;

                return;

            }

            VehicleBrandModelJDtoList modelList = (VehicleBrandModelJDtoList) modelListDialog.getHolder();

            modelJDto = modelList.get(position - 1);

        }

        /**
         * Compares model ids with the car type's id and checks position i + 1. With no match it
         * falls back to "not selected".
         */
        public void selectCarType(CarTypeJDto carTypeJDto) {
            VehicleBrandModelJDtoList models = (VehicleBrandModelJDtoList) modelListDialog.getHolder();
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getId().longValue() == carTypeJDto.getId().longValue()) {
                    modelListDialog.setCheckItem(i + 1);

                    return;
                }
            }

            modelListDialog.setCheckItem(0);
        }
    }

    /**
     * Fills the group dialog for a shop and sets groupJDto from clicks in it. In edit mode it
     * checks the car's current group.
     */
    private class GroupsRequestListener implements RequestListener<GroupJDtoList>,
            OnItemClicked<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            groupProgressBar.setVisibility(View.GONE);
            spiceException.printStackTrace();
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(GroupJDtoList groupJDtos) {

            groupProgressBar.setVisibility(View.GONE);
            if (groupJDtos == null)
                return;

            if (isLogEnable())
                Log.i(TAG, "list size:" + groupJDtos.size());

            final List<String> items = new ArrayList<>();

            // With no groups, the only entry is a bracketed "not defined" label and the dialog is
            // disabled, so groupJDto stays null and the car is sent without a group.
            if (groupJDtos.isEmpty())
                items.add("(" + getString(R.string.not_define) + ")");
            else {
                items.add(getString(R.string.not_select));
                for (GroupJDto groupJDto : groupJDtos) {
                    items.add(groupJDto.getName());
                }
            }

            groupListDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.groups))
                    .setList(items)
                    .setOnItemClicked(this)
                    .setHolder(groupJDtos)
                    .setCheckItem(0)
                    .setEnabled(!groupJDtos.isEmpty());

            // Edit mode checks the car's current group by id at position i + 1. If the car has no
            // group, "not selected" stays checked.
            if (isEdit && !groupJDtos.isEmpty()) {

                GroupJDto fromGroup = editCarJDto.getGroup();
                if (fromGroup == null)
                    return;

                for (int i = 0; i < groupJDtos.size(); i++) {
                    GroupJDto groupJDto = groupJDtos.get(i);
                    if (fromGroup.getId().longValue() == groupJDto.getId().longValue()) {
                        groupListDialog.setCheckItem(i + 1);
                        break;
                    }
                }

            }
        }

        @Override
        public void onItemClicked(String title, int position) {
            if (isLogEnable())
                Log.i(TAG, "select group in position:" + title);

            // Position 0 is "not selected"; position p maps to groups.get(p - 1).
            if (position <= 0) {
                groupJDto = null;
                return;
            }

            GroupJDtoList groups = (GroupJDtoList) groupListDialog.getHolder();

            groupJDto = groups.get(position - 1);
        }

    }

    /**
     * Validates the owner mobile whenever the field's length changes, shows a check or clear icon
     * and keeps ownerMobileChangedFlag in step. In add mode it also looks up the owner of each
     * valid number.
     */
    private class EditOwnerMobileOnClickListener extends LengthChangedTextWatcher {
        private final Context context;
        private EditText editText;
        public EditOwnerMobileOnClickListener(EditText editText, Context context) {
            super(editText);
            this.context = context;
            this.editText = editText;
            editText.setHint(R.string.hit_mobile_no);
        }

        @Override
        public void onLengthChanged(View v, int length) {
            String numberText = editText.getText().toString();

            if (!numberText.isBlank() && length!=0) {
                // Whitespace is removed and digits are converted to US-locale digits before
                // matching, so "0912 123 4567" is tested as "09121234567".
                numberText = NumberHelper.numbersConvertToUsLocale(numberText.toString().trim().replaceAll("\\s+",""));
                // Accepts exactly eleven digits starting with 09, such as "09121234567".
                // "9121234567" and "091212345678" both fail and clear the flag.
                if (!numberText.matches("^(09)(\\d{9})$")) {
                    mobileCheckImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_clear));
                    mobileCheckImageView.setVisibility(View.VISIBLE);
                    ownerMobileChangedFlag = false;

                    return;

                }

                mobileCheckImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_check_circle_24));
                mobileCheckImageView.setVisibility(View.VISIBLE);
                ownerMobileChangedFlag = true;

                // In add mode each valid change starts a lookup on the shared request, with the
                // progress bar shown.
                if (!isEdit)
                    performWSOwnerRequest(getCurrentServiceShop().getId(),
                            numberText,
                            true);

            } else {
                // An empty field hides the icon and clears the flag, so add mode asks for a mobile
                // again.
                mobileCheckImageView.setVisibility(View.INVISIBLE);
                ownerMobileChangedFlag = false;

            }

        }

    }

    /**
     * Receives the car-type list and hands it to the brand listener; picker clicks are handled by
     * the listeners built from this result.
     */
    private class ListCarTypeRequestListener implements RequestListener<CarTypeJDtoList>,
            OnItemClicked<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            brandProgressBar.setVisibility(View.GONE);
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(CarTypeJDtoList carTypeJDtos) {

            if (isLogEnable())
                Log.i(TAG, "receive car type list with size:" + carTypeJDtos.size());

            // The list is passed through ShadeHelper with the service_oil_category_ignore array,
            // and only that result feeds the brand, model and search pickers.
            carTypeJDtos = ShadeHelper.shade(carTypeJDtos, getResources().getStringArray(R.array.service_oil_category_ignore));

            // The instance is not kept, because its constructor does all the work of filling the
            // brand and search dialogs.
            new ListBrandRequestListener(carTypeJDtos);
        }

        @Override
        public void onItemClicked(String item, int position) {
        }

    }

}
