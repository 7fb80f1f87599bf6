/*
 * Admin screen for adding vehicle models and for adding or renaming brands. One car type list is
 * fetched at start, passed through ShadeHelper.shade with the service_oil_category_ignore array,
 * and then split into categories, brands and models that fill three chained choice dialogs; a
 * search dialog can jump to a car type by checking the matching category, then brand, then model
 * in turn. The chosen model is kept in modelJDto, which both submit buttons read: the model button
 * sends its id, and the brand button uses its brand or that brand's category. All three write
 * requests report back through one shared result listener.
 */
package ir.solnevo.app.rentalcar.admin;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.holder.CarTypeJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.CarTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleBrandAddRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleBrandUpdateRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleModelAddRequest;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.helper.CarTypeHelper;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.ShadeHelper;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class AdminServicecarAddCarActivity extends BaseAppCompatActivity {
    private final static String TAG = "admin-add-car";
    private LinearLayout rootSearch, rootCategory, rootBrand, rootModel;
    private TextView searchTitleTextView, categoryTextView, brandTextView, modelTextView;
    private ProgressBar categoryProgressBar, brandProgressBar, modelProgressBar;
    private EditText newModelNameEditText, newBrandEditText;
    private CheckBox modelEditCheckBox, brandEditCheckBox;
    private Button addBtn;
    private Button addBrandBtn;

    /**
     * The model picked in the third dialog. It is reset to null whenever the category, brand or
     * model is set to "not select" or a new category or brand is picked, so a stale model from an
     * earlier branch can't be submitted.
     */
    VehicleBrandModelJDto modelJDto;
    ChoiceDialog categoryListDialog;
    ChoiceDialog brandListDialog;
    ChoiceDialog modelListDialog;
    ChoiceSearchDialog searchModelDialog;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_agency_addcar);
        setTitle(R.string.add_vehicle);

        // Unregistered users leave with RESULT_CANCELED before any view is bound; the return keeps
        // the rest of onCreate, including the network request, from running.
        if (!isRegisterUser()) {
            if (isLogEnable())
                Log.w(TAG, "user not registered!");
            setResult(RESULT_CANCELED);
            this.finish();
            return;
        }

        rootSearch = findViewById(R.id.rootSearch);
        searchTitleTextView = findViewById(R.id.searchTextView);
        rootCategory = findViewById(R.id.rootCategory);
        categoryTextView = findViewById(R.id.categoryTextView);
        rootBrand = findViewById(R.id.rootBrand);
        brandTextView = findViewById(R.id.brandTextView);
        rootModel = findViewById(R.id.rootModel);
        modelTextView = findViewById(R.id.modelTextView);
        categoryProgressBar = findViewById(R.id.categoryProgressBar);
        brandProgressBar = findViewById(R.id.brandProgressBar);
        modelProgressBar = findViewById(R.id.modelProgressBar);
        newModelNameEditText = findViewById(R.id.modelEditText);
        modelEditCheckBox = findViewById(R.id.modelEditCheckBox);
        addBtn = findViewById(R.id.addBtn);
        newBrandEditText = findViewById(R.id.brandEditText);
        brandEditCheckBox = findViewById(R.id.brandEditCheckBox);
        addBrandBtn = findViewById(R.id.addBrandBtn);

        addBtn.setOnClickListener(new SubmitOnClickListener());
        addBrandBtn.setOnClickListener(new SubmitBrandOnClickListener());

        // The search dialog gets no text view of its own; its label is searchTitleTextView, which
        // is set separately below.
        searchModelDialog = new ChoiceSearchDialog(this, rootSearch, null);
        categoryListDialog = new ChoiceDialog(this, rootCategory, categoryTextView);
        brandListDialog = new ChoiceDialog(this, rootBrand, brandTextView);
        modelListDialog = new ChoiceDialog(this, rootModel, modelTextView);

        // Search stays disabled with a placeholder label until the car type list has arrived and
        // ListCategoryRequestListener has filled the search list and enabled it.
        searchTitleTextView.setText("....");
        searchModelDialog.setEnabled(false);
        clientPerformRequestForCarType();
    }

    @Override
    protected void onStop() {
        super.onStop();
        spiceStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    /**
     * Shared failure path for the car type load and for write requests that are neither
     * BAD_REQUEST nor FORBIDDEN. The snackbar is anchored on rootSearch, and any open dialog is
     * dismissed afterwards.
     */
    void triggerServerResponseError() {
        // Tell a missing connection apart from a server failure.
        if (!isInternetConnected())
        {
            getSnackbar(rootSearch,R.string.msg_error_internet_connection, 0).show();
        }
        else
        {
            getSnackbar(rootSearch,R.string.msg_error_server_connection, 0).show();
        }
        dismissDialog();
    }


    /**
     * The category spinner shows while the car type list loads; the result goes to
     * ListCarTypeRequestListener, which starts the category, brand and model chain.
     */
    private void clientPerformRequestForCarType() {
        categoryProgressBar.setVisibility(View.VISIBLE);
        CarTypeRequest carTypeRequest = new CarTypeRequest(true);
        spiceManager.execute(carTypeRequest, new ListCarTypeRequestListener());
    }


    /**
     * Receives the single car type list that every later stage derives from. Its onItemClicked has
     * an empty body, so no item clicks are acted on here.
     */
    private class ListCarTypeRequestListener implements RequestListener<CarTypeJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // On failure the category spinner must be hidden here, since
            // ListCategoryRequestListener, which normally hides it, is never created.
            categoryProgressBar.setVisibility(View.GONE);

            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(CarTypeJDtoList carTypeJDtos) {
            if (isLogEnable())
                Log.i(TAG, "receive car type list with size:" + carTypeJDtos.size());

            CarTypeJDtoList shadeCarTypes = ShadeHelper.shade(carTypeJDtos,
                    getResources().getStringArray(R.array.service_oil_category_ignore));

            // The constructor fills the category and search dialogs as a side effect. The instance
            // is not stored; it stays reachable as the click listener of those dialogs.
            new ListCategoryRequestListener(shadeCarTypes);
        }

        @Override
        public void onItemClicked(String item, int position) {
        }
    }


    /**
     * Owns the category dialog and the search dialog for one car type list. selectBySearchCarType
     * holds a search pick while the category check passes it on to the brand stage.
     */
    private class ListCategoryRequestListener implements OnItemClicked<String> {
        private final CarTypeJDtoList carTypes;
        private CarTypeJDto selectBySearchCarType;

        public ListCategoryRequestListener(CarTypeJDtoList carTypes) {
            this.carTypes = carTypes;
            onRequestSuccess(CarTypeHelper.getCategories(carTypes));
        }

        public void onRequestSuccess(VehicleCategoryJDtoList categoryList) {
            // The spinner is hidden even when the list is null; in that case search stays disabled
            // with its placeholder.
            categoryProgressBar.setVisibility(View.GONE);

            if (categoryList == null)
                return;

            List<String> items = new ArrayList<>();
            // Entry 0 is always "not select", so dialog position p maps to holder index p - 1; for
            // example, position 3 is categoryList.get(2).
            items.add(getString(R.string.not_select));

            for (VehicleCategoryJDto categoryJDto : categoryList)
                items.add(categoryJDto.getNameFa());

            categoryListDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_category))
                    .setList(items)
                    .setOnItemClicked(this)
                    .setHolder(categoryList)
            .setCheckItem(0);

            // Car types flagged by getOtherFlag are left out of search. searchNames and
            // searchCarTypes are filled in the same order, so list index i matches holder index i.
            CarTypeJDtoList searchCarTypes = new CarTypeJDtoList();
            List<String> searchNames = new ArrayList<>();
            for (CarTypeJDto jDto : carTypes) {
                if (jDto.getOtherFlag())
                    continue;
                searchNames.add(CarTypeHelper.modelWithCategoryFormatName(jDto));
                searchCarTypes.add(jDto);
            }

            searchModelDialog.setDigitLocaleSupport(true);
            searchModelDialog
                    .setSearchHint(getString(R.string.msg_enter_car_name))
                    .setList(searchNames)
                    .setHolder(searchCarTypes)
                    .setOnItemClicked((item, i) -> {
                        if (isLogEnable())
                            Log.i(TAG, "select model: " + item);
                        // NOT SELECT ANY ITEM
                        if (i < 0)
                            return;
                        CarTypeJDtoList holder = (CarTypeJDtoList) searchModelDialog.getHolder();
                        // Starts the search cascade by checking the matching category; the brand
                        // and model follow from the category click handler.
                        selectCarType(holder.get(i));
                    });

            searchTitleTextView.setText(R.string.search_car_name);
            searchModelDialog.setEnabled(true);
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable())
                Log.i(TAG, "select category in position:" + item);

            // Choosing a different category clears the brand and model dialogs, because their
            // contents belong to the old category; clicking the same position again keeps them.
            if (categoryListDialog.getOlderPosition() !=  position) {
                brandListDialog.dropItems();
                modelListDialog.dropItems();
            }

            // Position 0 ("not select") or a negative position clears the model and any pending
            // search pick, so nothing carries over into a later manual pick.
            if (position <= 0) {
                modelJDto = null;
                selectBySearchCarType = null;
                return;
            }

            VehicleCategoryJDtoList holder = (VehicleCategoryJDtoList) categoryListDialog.getHolder();
            VehicleCategoryJDto categoryJDto = holder.get(position - 1);

            modelJDto = null;
            // Building the brand listener fills the brand dialog right away from the in-memory car
            // types; no request is sent.
            ListBrandRequestListener listBrandRequestListener = new ListBrandRequestListener(carTypes, categoryJDto);

            // The brand check is posted to this thread's looper, so it runs after this click
            // callback returns. The pending pick is cleared once it has been passed on.
            if (selectBySearchCarType != null)
                new Handler().post(() -> {
                    listBrandRequestListener.selectCarType(selectBySearchCarType);
                    selectBySearchCarType = null;
                });
        }

        /**
         * The pick is stored before setCheckItem is called, so onItemClicked can pass it on to the
         * brand stage when the category is checked. Category names are compared without regard to
         * case, and the loop index is shifted by one for the "not select" entry; if no category
         * matches, nothing is checked.
         */
        private void selectCarType(CarTypeJDto carType) {
            selectBySearchCarType = carType;

            VehicleCategoryJDtoList holder = (VehicleCategoryJDtoList) categoryListDialog.getHolder();
            for (int i = 0; i < holder.size(); i++) {
                if (holder.get(i).getName().equalsIgnoreCase(
                        carType.getVehicleCategory().getName())) {
                    categoryListDialog.setCheckItem(i + 1);
                    break;
                }
            }
        }
    }


    /**
     * A new instance is created for each category chosen. It fills the brand dialog and, on a
     * brand click, builds the model stage for that category and brand.
     */
    private class ListBrandRequestListener implements OnItemClicked<String> {
        private final CarTypeJDtoList carTypes;
        private final VehicleCategoryJDto categoryJDto;
        private CarTypeJDto selectBySearchCarType;

        public ListBrandRequestListener(CarTypeJDtoList carTypes, VehicleCategoryJDto categoryJDto) {
            this.carTypes = carTypes;
            this.categoryJDto = categoryJDto;
            // Brands are filtered by the category's name, not its id.
            onRequestSuccess( CarTypeHelper.getBrands(carTypes, categoryJDto.getName()));
        }

        public void onRequestSuccess(VehicleCategoryBrandJDtoList brandJDtoList) {

            // A null brand list leaves the brand dialog as dropItems left it.
            if (brandJDtoList == null)
                return;

            // Sort brand by top name.
            SortHelper.sort(brandJDtoList, getResources().getStringArray(R.array.top_brands));

            // Sorting happens before the labels are built and the holder is set, so labels and
            // holder stay in the same order and position - 1 indexing stays valid.
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.not_select));

            for (VehicleCategoryBrandJDto brandJDto : brandJDtoList)
                items.add(brandJDto.getBrand());

            brandListDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_brand))
                    .setList(items)
                    .setOnItemClicked(this)
                    .setHolder(brandJDtoList)
                    .setCheckItem(0);
        }

        @Override
        public void onItemClicked(String item, int position) {

            if (isLogEnable())
                Log.i(TAG, "select brand in position:" + item);

            // need to drop item if new clicked.
            if (brandListDialog.getOlderPosition() != position)
                modelListDialog.dropItems();

            // Position 0 clears both the model and the pending search pick, matching the category
            // stage.
            if (position <= 0) {
                modelJDto = null;
                selectBySearchCarType = null;
                return;
            }

            VehicleCategoryBrandJDtoList holder = (VehicleCategoryBrandJDtoList) brandListDialog.getHolder();
            // The dialog position is shifted down by one for the "not select" entry; position 1 is
            // the first brand after sorting.
            VehicleCategoryBrandJDto brandJDto = holder.get(position - 1);

            modelJDto = null;
            // Models are matched against both the category name and the brand name from the car
            // type list.
            VehicleBrandModelJDtoList modelJDtoList = CarTypeHelper.getModels(
                    carTypes, categoryJDto.getName(), brandJDto.getBrand());

            ListModelRequestListener listModelRequestListener = new ListModelRequestListener(modelJDtoList);

            // Posted for the same reason as the category stage: the model check runs after this
            // click finishes.
            if (selectBySearchCarType != null)
                new Handler().post(() -> {
                    listModelRequestListener.selectCarType(selectBySearchCarType);
                    selectBySearchCarType = null;
                });
        }

        /**
         * Brands are matched by name without regard to case; the index is shifted by one for the
         * "not select" entry.
         */
        private void selectCarType(CarTypeJDto carType) {
            selectBySearchCarType = carType;

            VehicleCategoryBrandJDtoList holder = (VehicleCategoryBrandJDtoList) brandListDialog.getHolder();
            for (int i = 0; i < holder.size(); i++) {
                if (holder.get(i).getBrand().equalsIgnoreCase(carType.getBrand())) {
                    brandListDialog.setCheckItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Last stage of the chain: fills the model dialog and records the selected model in modelJDto
     * for both submit buttons.
     */
    private class ListModelRequestListener implements OnItemClicked<String> {

        public ListModelRequestListener(VehicleBrandModelJDtoList modelJDtoList) {
            onRequestSuccess(modelJDtoList);
        }

        public void onRequestSuccess(VehicleBrandModelJDtoList modelJDtoList) {
            modelProgressBar.setVisibility(View.GONE);

            if (modelJDtoList == null)
                return;

            // The list is sorted in place before the labels and holder are set, so each position
            // maps back to the right model.
            SortHelper.sort(modelJDtoList);

            List<String> items = new ArrayList<>();
            items.add(getString(R.string.not_select));

            for (VehicleBrandModelJDto modelJDto : modelJDtoList)
                items.add(modelJDto.getModel());

            modelListDialog
                    .setTitle(
                            DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_model))
                    .setList(items)
                    .setOnItemClicked(this)
                    .setHolder(modelJDtoList)
                    .setCheckItem(0);
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (isLogEnable())
                Log.i(TAG, "select model in position:" + item);

            // Choosing "not select" clears the selection, so the submit buttons will refuse to
            // send.
            if (position <= 0) {
                modelJDto = null;
                return;
            }

            VehicleBrandModelJDtoList holder = (VehicleBrandModelJDtoList) modelListDialog.getHolder();
            // For example, position 1 sets modelJDto to the first model in sorted order.
            modelJDto = holder.get(position - 1);
        }

        /**
         * Search picks are matched by comparing the model id with the car type id as long values.
         * If nothing matches, the dialog falls back to position 0, the "not select" entry.
         */
        public void selectCarType(CarTypeJDto carType) {
            VehicleBrandModelJDtoList holder = (VehicleBrandModelJDtoList) modelListDialog.getHolder();
            for (int i = 0; i < holder.size(); i++) {
                if (holder.get(i).getId().longValue() == carType.getId().longValue()) {
                    modelListDialog.setCheckItem(i + 1);
                    return;
                }
            }
            modelListDialog.setCheckItem(0);
        }
    }

    /**
     * SubmitOnClickListener passes the id of the selected model entry as the first argument. The
     * edit flag is set only when the checkbox is checked; otherwise the request keeps its default.
     */
    private void performAddModelRequest(long brandId, String modelName, boolean checked) {
        VehicleModelAddRequest vehicleModelAddRequest = new VehicleModelAddRequest(brandId, modelName);
        if (checked)
            vehicleModelAddRequest.setEditFlag(true);
        spiceManager.execute(vehicleModelAddRequest, new RequestResultListener(vehicleModelAddRequest));
    }

    /**
     * Sends a new brand under the given category; the outcome is handled by the shared
     * RequestResultListener.
     */
    void performAddBrandRequest(long categoryId, String brandName) {
        VehicleBrandAddRequest request = new VehicleBrandAddRequest(categoryId, brandName);
        spiceManager.execute(request, new RequestResultListener(request));
    }

    /**
     * Renames an existing brand by id; the outcome is handled by the same shared listener.
     */
    void performUpdateBrandRequest(long brandId, String brandName) {
        VehicleBrandUpdateRequest request = new VehicleBrandUpdateRequest(brandId, brandName);
        spiceManager.execute(request, new RequestResultListener(request));
    }

    /**
     * Keeps a reference to its request so the failure handler can read the HTTP status the request
     * recorded.
     */
    private class RequestResultListener implements RequestListener<VoidJDto> {

        private final AuthSpringAndroidSpiceRequest request;

        public RequestResultListener(AuthSpringAndroidSpiceRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // BAD_REQUEST and FORBIDDEN get their own toasts and close the dialog; any other
            // failure falls through to the connection or server message.
            if (request.getResponseStatus() == HttpStatus.BAD_REQUEST) {
                Toast.makeText(getBaseContext(), R.string.msg_error_operation,
                        Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
            else if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                Toast.makeText(getBaseContext(), "Access forbidden", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
            else
                triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(VoidJDto unused) {
            // On success the snackbar is anchored on rootSearch like the error path; the typed
            // fields and selections are left as they are.
            getSuccessSnackbar(rootSearch,R.string.msg_user_success_operation, 0).show();
            dismissDialog();
        }
    }

    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String modelName = newModelNameEditText.getText().toString();

            // isBlank also covers the empty string, so whitespace-only names are rejected too.
            if (modelName.isBlank() || modelName.isEmpty()) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_invalid_input,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A model must be chosen, either through the three dialogs or through search, before
            // anything is sent.
            if (modelJDto == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_select_brand,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            performAddModelRequest(modelJDto.getId(), modelName, modelEditCheckBox.isChecked());
        }
    }

    private class SubmitBrandOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String brandName = newBrandEditText.getText().toString();

            if (brandName.isBlank() || brandName.isEmpty())
            {
                Toast.makeText(getBaseContext(), R.string.msg_validation_invalid_input,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The brand button also needs a chosen model, because both the brand id and the
            // category id are read from the model's nested brand.
            if (modelJDto == null) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_select_category,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // When checked, the chosen model's brand is renamed; otherwise a new brand is added to
            // that brand's category.
            if (brandEditCheckBox.isChecked()) {
                performUpdateBrandRequest(modelJDto.getBrand().getId(), brandName);
            }
            else {
                performAddBrandRequest(modelJDto.getBrand().getCategory().getId(), brandName);
            }
        }
    }
}
