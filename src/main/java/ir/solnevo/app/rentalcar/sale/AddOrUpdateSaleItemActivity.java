/*
 * Shows a form for creating or editing one sale item of the current service shop, and returns the
 * saved item to the calling screen. onCreate reads the shop, the caller's tracking data, the edit
 * flag and the item to edit, fills the fields, builds the category dialog and starts a cached
 * request for the shop's item groups. Choices in the category and group dialogs are kept in
 * _category and _group. On submit, those choices and the field values are validated and copied
 * into a new SaleItemJDto, which is sent as an add request (by shop id) or an update request (by
 * item id). A successful reply is put into a RESULT_OK intent; this intent and the cancel intents
 * carry the caller's tracking data back.
 */
package ir.solnevo.app.rentalcar.sale;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleItemGroupJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.SaleItemCategory;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.AddSaleItemRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.SaleItemGroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.UpdateSaleItemRequest;
import ir.solnevo.app.rentalcar.util.CameraCaptureActivity;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddOrUpdateSaleItemActivity extends BaseAppCompatActivity {

    public static final String TAG = "saleItem-Add-Update";

    EditText itemName;
    EditText itemPrice;
    EditText itemCode;
    EditText itemBarcode;
    AutoCompleteTextView itemDetails;
    Button submitBtn;
    ImageView btnBarcodeReader;
    LinearLayout rootBarcodeReader;
    ChoiceDialog categoryDialog;
    ChoiceDialog groupDialog;

    ProgressBar groupProgressBar;

    // shop bundle data
    private ServiceShopJDto currentShop;

    // edit/add mode bundle data
    private boolean isEditMode = false;
    /**
     * Item passed in by the caller; after onCreate returns normally in edit mode it is non-null,
     * so later code reads it without null checks whenever isEditMode is true.
     */
    private SaleItemJDto editSaleItemJDto;

    /**
     * Enum name STUFF or SERVICE, written only by the category dialog's click listener; submit
     * refuses to continue while it is null.
     */
    private String _category;
    /**
     * Null means no group is chosen; otherwise it is one element of the group list the server
     * returned.
     */
    private GroupJDto _group;

    /**
     * Opaque value from the caller's intent, echoed back unchanged under the same key by
     * addExtraTrackingData.
     */
    private Serializable trackingData; // for traceability caller object state

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agency_sale_item_add);
        setTitle(R.string.sale_item);

        itemName = findViewById(R.id.sale_item_name_EditText);
        itemCode = findViewById(R.id.sale_item_code_EditText);
        itemBarcode = findViewById(R.id.sale_item_barcode_EditText);
        itemPrice = findViewById(R.id.sale_item_price_EditText);
        itemDetails = findViewById(R.id.sale_item_details_EditText);
        btnBarcodeReader = findViewById(R.id.barcode_reader_ImageView);
        submitBtn = findViewById(R.id.submitBtn);
        rootBarcodeReader = findViewById(R.id.root_barcode_reader);
        groupProgressBar = findViewById(R.id.groupProgressBar);

        // Suggests words from the details dictionary; a threshold of 1 shows suggestions after the
        // first typed character.
        ArrayAdapter<String> emailAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, getDetailsDictionary().getWords());
        itemDetails.setAdapter(emailAdapter);
        itemDetails.setThreshold(1);

        // choice dialog
        LinearLayout rootCategorySelect = findViewById(R.id.root_item_category);
        LinearLayout rootGroupSelect = findViewById(R.id.root_item_group);

        TextView txtCategorySelectValue = findViewById(R.id.category_TextView);
        TextView txtGroupSelectValue = findViewById(R.id.group_value_TextView);

        categoryDialog = new ChoiceDialog(this, rootCategorySelect, txtCategorySelectValue);
        groupDialog = new ChoiceDialog(this, rootGroupSelect, txtGroupSelectValue);

        // 1.get shop data
        currentShop = getCurrentServiceShop();
        // Without a shop, the return below skips step 2, so the tracking data is read here to
        // still hand it back with the cancel result.
        if (currentShop == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            trackingData = getIntent().getSerializableExtra("trackingSerializeData");
            setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }

        // 2.get caller tracking data
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");

        // 3.get edit mode data
        isEditMode = getIntent().getBooleanExtra("editKey", false);

        if (isEditMode) {
            // Edit mode requires the item under "saleItemJDtoKey"; without it the screen cancels
            // at once.
            editSaleItemJDto = (SaleItemJDto) getIntent().getSerializableExtra("saleItemJDtoKey");

            if (editSaleItemJDto == null) {
                if (isLogEnable()) Log.i(TAG, "sale item jdto is empty!");
                setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
                finish();
                return;
            }
        }

        btnBarcodeReader.setOnClickListener(v -> scanBarcode());

        // price input text watcher
        NumberTextWatcher numberTextWatcher = new NumberTextWatcher(itemPrice);
        // The watcher is kept as the view's tag so the submit listener can read its parsed
        // numberLong instead of parsing the formatted text.
        itemPrice.setTag(numberTextWatcher);
        itemPrice.addTextChangedListener(numberTextWatcher);

        submitBtn.setOnClickListener(new SubmitButtonListener());

        if (isEditMode) {
            // Preselects the stored category; an unknown or null value leaves the first entry
            // checked.
            UpdateCategoryDialog(editSaleItemJDto.getCategory());

            if (editSaleItemJDto.getName() != null)
                itemName.setText(editSaleItemJDto.getName());

            if (editSaleItemJDto.getCode() != null)
                itemCode.setText(editSaleItemJDto.getCode());

            if (editSaleItemJDto.getBarcode() != null)
                itemBarcode.setText(editSaleItemJDto.getBarcode());

            itemPrice.setText(String.valueOf(PropertyHelper.pars(editSaleItemJDto.getPrice(), 0L)));

            if (editSaleItemJDto.getDetails() != null)
                itemDetails.setText(editSaleItemJDto.getDetails());

            submitBtn.setText(R.string.edit);

        } else {
            UpdateCategoryDialog(null);
        }

        // 5.load data via network
        groupProgressBar.setVisibility(View.VISIBLE);
        // The progress bar is hidden again in both the success and the failure callback of the
        // group request.
        performSaleItemGroupRequest(currentShop.getId());
    }

    /**
     * The toolbar home button cancels the same way as a failed start, so the caller still gets its
     * tracking data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent addExtraTrackingData(Intent intent) {
        // A null tracking value is left out, so the caller sees no extra under that key.
        if (trackingData != null)
            intent.putExtra("trackingSerializeData", trackingData);

        return intent;
    }

    /**
     * The message depends on connectivity: no connection gives the internet message, otherwise the
     * server message; a shown dialog is closed.
     */
    private void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(itemName, R.string.msg_error_internet_connection, 0).show();
        else
            getSnackbar(itemName, R.string.msg_error_server_connection, 0).show();

        if (dialog != null) dialog.dismiss();
    }

    private void scanBarcode() {
        ScanOptions options = new ScanOptions();

        // Only one-dimensional barcode formats are accepted, scanned with camera 0 and the app's
        // own capture activity.
        options.setDesiredBarcodeFormats(ScanOptions.ONE_D_CODE_TYPES)
                .setPrompt(getString(R.string.hint_barcode_camera_flash_by_volume))
                .setCameraId(0)
                .setBeepEnabled(true)
                .setOrientationLocked(true)
                .setCaptureActivity(CameraCaptureActivity.class);

        barcodeLauncher.launch(options);
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity is started, as the Activity Result API requires; null contents mean the scan was
     * cancelled and the barcode field keeps its text.
     */
    ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                if (result.getContents() != null)
                    itemBarcode.setText(result.getContents());
            });

    /**
     * Entry 0 is STUFF and entry 1 is SERVICE, and checkedItem comes from the enum ordinal, so
     * this list order must match the enum's declaration order; valueOf is case-sensitive, and a
     * name it rejects is caught and leaves checkedItem at 0.
     */
    private void UpdateCategoryDialog(final String existCategory) {
        List<String> categoryList = new ArrayList<>();
        categoryList.add(0, getString(SaleItemCategory.getStringResId(SaleItemCategory.STUFF.name())));
        categoryList.add(1, getString(SaleItemCategory.getStringResId(SaleItemCategory.SERVICE.name())));

        int checkedItem = 0;
        if (existCategory != null)
            try {
                checkedItem = SaleItemCategory.valueOf(existCategory).ordinal();
            } catch (IllegalArgumentException e) {
                if (isLogEnable()) e.printStackTrace();
            }

        categoryDialog.setList(categoryList).setOnItemClicked((item, position) -> {
            if (isLogEnable()) Log.i(TAG, "select category in position:" + item);

            // A negative position changes nothing, so the previous _category stays.
            if (position < 0)
                return;

            // STUFF shows the barcode row and SERVICE hides it; submit also drops the barcode for
            // SERVICE.
            switch (position) {
                case 0:
                    _category = SaleItemCategory.STUFF.name();
                    rootBarcodeReader.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    _category = SaleItemCategory.SERVICE.name();
                    rootBarcodeReader.setVisibility(View.GONE);
                    break;
            }

        }).setCheckItem(checkedItem);
    }

    void performSaleItemGroupRequest(long shopId) {
        // local cache 28day
        long expires = isCacheOff() ? DurationInMillis.ONE_SECOND :
                DurationInMillis.ONE_DAY * 28;

        SaleItemGroupRequest request = new SaleItemGroupRequest(shopId);
        String cacheKey = request.createCacheKey();

        spiceManager.execute(request, cacheKey, expires, new GroupsRequestListener());
    }

    private class GroupsRequestListener implements RequestListener<SaleItemGroupJDtoList>, OnItemClicked<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();

            groupProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(SaleItemGroupJDtoList result) {
            if (isLogEnable()) Log.i(TAG, "list size:" + result.size());

            // Position 0 is the "not select" entry, so group i of the result sits at position i +
            // 1; with three groups the dialog has four entries and position 2 means result.get(1).
            List<String> groupList = new ArrayList<>();
            groupList.add(0, getString(R.string.not_select));

            // index + 1
            for (GroupJDto groupJDto : result) {
                groupList.add(groupJDto.getName());
            }

            // set group
            groupDialog
                    .setList(groupList)
                    .setHolder(result)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // check exist sale item group if isEditMode
            if (isEditMode && editSaleItemJDto.getGroup() != null) {
                // Matches by unboxed id value rather than by reference; if no returned group
                // matches, the dialog stays on "not select".
                GroupJDto group = editSaleItemJDto.getGroup();
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).getId().longValue() == group.getId().longValue()) {
                        groupDialog.setCheckItem(i + 1);
                        break;
                    }
                }
            }

            groupProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable()) Log.i(TAG, "select sale item group in position:" + item);

            // Position 0 ("not select") or a negative position clears the choice, which in edit
            // mode later sends a delete-flag group.
            if (position <= 0) {
                _group = null;
                return;
            }

            // The holder is the same result list handed to setHolder in onRequestSuccess, so
            // subtracting one undoes the offset of the "not select" entry.
            SaleItemGroupJDtoList holder = (SaleItemGroupJDtoList) groupDialog.getHolder();
            _group = holder.get(position - 1);
        }
    }

    void performAddSaleItemRequest(long shopId, SaleItemJDto jDto) {
        showLoadingDialog(false);
        AddSaleItemRequest request = new AddSaleItemRequest(shopId, jDto);
        // Unlike the group request, this write is executed without a cache key or expiry.
        spiceManager.execute(request, new AddOrUpdateSaleItemRequestListener());
    }


    void performUpdateSaleItemRequest(long saleItemId, SaleItemJDto saleItemJDto) {
        // show dialog
        showLoadingDialog(false);

        // Updates address the item by its own id, while adds address the shop.
        UpdateSaleItemRequest request = new UpdateSaleItemRequest(saleItemId, saleItemJDto);
        spiceManager.execute(request, new AddOrUpdateSaleItemRequestListener());
    }

    private class AddOrUpdateSaleItemRequestListener implements RequestListener<SaleItemJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();

            dismissDialog();
        }

        @Override
        public void onRequestSuccess(SaleItemJDto result) {
            if (isLogEnable()) Log.i(TAG, "submit successful " + result);
            dismissDialog();

            // return result to caller
            Intent backIntent = new Intent();
            // The item returned by the server, not the one built from the form, goes back to the
            // caller.
            backIntent.putExtra("saleItemJDtoKey", result);

            setResult(RESULT_OK, addExtraTrackingData(backIntent));
            finish();
        }
    }

    private class SubmitButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Checks run in order (category, then name), and a failed check shows a toast and
            // returns before any request is sent.
            SaleItemJDto jDto = new SaleItemJDto();

            // category data
            if (_category == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_choose_category, Toast.LENGTH_SHORT).show();
                return;
            }

            jDto.setCategory(_category);

            // name
            if (itemName.getText().toString().isEmpty()) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_enter_name, Toast.LENGTH_SHORT).show();
                return;
            } else {
                jDto.setName(itemName.getText().toString());
            }

            //code (non request)
            jDto.setCode(itemCode.getText().toString());

            //barcode
            if (_category.equalsIgnoreCase(SaleItemCategory.STUFF.name()))
                jDto.setBarcode(itemBarcode.getText().toString());
            else
                jDto.setBarcode(null);

            //details
            jDto.setDetails(itemDetails.getText().toString());

            // group
            if (_group == null && isEditMode && editSaleItemJDto.getGroup() != null) {
                // untie exist group relation to edit sale item
                GroupJDto deleteFlagGroup = new GroupJDto();
                deleteFlagGroup.setDeleteFlag(true);

                jDto.setGroup(deleteFlagGroup);

            } else {
                jDto.setGroup(_group);
            }

            // price
            NumberTextWatcher numberTextWatcher = (NumberTextWatcher) itemPrice.getTag();
            jDto.setPrice(numberTextWatcher.numberLong);

            // add or update call
            if (isEditMode)
                performUpdateSaleItemRequest(editSaleItemJDto.getId(), jDto);
            else
                performAddSaleItemRequest(currentShop.getId(), jDto);
        }
    }

}
