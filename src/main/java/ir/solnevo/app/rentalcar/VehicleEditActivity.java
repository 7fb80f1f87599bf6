/*
 * Runs the screen that adds a vehicle to a store, or edits a vehicle passed in through the intent,
 * and keeps every pending change on the device until the save button sends it. The category, brand
 * and model pickers load from the server in a chain. Choosing a category fetches its brands and
 * its allowed feature and requirement keys, and choosing a brand fetches its models. Images come
 * from the gallery or camera and pass through CropActivity. Images and properties are recorded in
 * edit holders with add or remove flags, and modifyVehicle turns those holders into one batch of
 * requests whose shared counting listener finishes the screen with RESULT_OK after every request
 * succeeds.
 */
package ir.solnevo.app.rentalcar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import ir.solnevo.app.rentalcar.data.ImageDimension;
import ir.solnevo.app.rentalcar.data.VehiclePriceType;
import ir.solnevo.app.rentalcar.data.holder.EditRentPropertyJDtoList;
import ir.solnevo.app.rentalcar.data.holder.RentKeyPropertyJDtoList;
import ir.solnevo.app.rentalcar.data.holder.RentPropertyJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryJDtoList;
import ir.solnevo.app.rentalcar.data.model.PropertyType;
import ir.solnevo.app.rentalcar.data.model.dto.CarDto;
import ir.solnevo.app.rentalcar.data.model.dto.ImageTemporary;
import ir.solnevo.app.rentalcar.data.model.dto.RentPropertyTemporary;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarPriceJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.EditRentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.IdJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentValuePropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleRentProperty;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.rest.client.RentKeyPropertyRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreAddVehicleRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreDeleteVehicleRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleAddDeleteRentPropertyRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleAddImageRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleBrandsRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleCategoriesRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleDeleteImageRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleModelsRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleRentPropertyFeatureRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleRentPropertyRequirementRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleUpdateRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.ColorHelper;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;
import ir.solnevo.app.rentalcar.vedit.VehicleImageAdapter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import saman.zamani.persiandate.PersianDate;

/**
 * spiceManager, the snackbar field, isLogEnable, isInternetConnected, getSnackbar and spiceStop
 * are used below without being declared here, so they come from BaseAppCompatActivity.
 */
public class VehicleEditActivity extends BaseAppCompatActivity {

    /**
     * Returned by getTag and used for every log line this screen writes.
     */
    private final String TAG = "VehicleEdit";

    /**
     * These codes go to startActivityForResult and are matched again in onActivityResult. The
     * permission code is matched only in onRequestPermissionsResult.
     */
    private final int REQ_PICK_IMAGE_GALLERY = 0;
    private final int REQ_CAPTURE_IMAGE_CAMERA = 1;
    private final int REQ_CROP_IMAGE = 2;
    private final int REQ_PERMISSION_WRITE = 10;

    /**
     * Store the vehicle belongs to, read from the "storeId" extra, where -1 means the extra was
     * absent. The add request and the delete request both send it.
     */
    private Long storeId;

    /**
     * Uri string of the file the camera writes into. createImageFile sets it before the camera
     * starts, and onActivityResult parses it back to pass the photo to the crop screen.
     */
    private String cameraFilePath;

    /**
     * The vehicle as received, in EDIT mode only; it stays null in ADD mode. The list listeners
     * match picker entries against its car type to preselect them, and its id targets the update,
     * property and delete requests.
     */
    private CarJDto editCarJDto;

    /**
     * The id of the vehicle this screen added, so a save after a failed image or property request
     * doesn't add the vehicle again.
     */
    private Long addedVehicleId;

    private Button addCameraImageBtn;
    private Button addGalleryImageBtn;
    private Button addRequirementBtn;
    private Button addFeatureBtn;

    private Button doEditOrAddBtn;
    private Button doDeleteBtn;

    // cost fields
    private EditText hourlyCostEditText;
    private EditText dailyCostEditText;
    private EditText weeklyCostEditText;
    private EditText monthlyCostEditText;

    // recycler view
    private RecyclerView imagesRecyclerView;

    // containers
    private LinearLayout bodyRequirement;
    private LinearLayout bodyFeature;

    private LinearLayout vehicleTitleLayout;
    private TextView vehicleTitleTextView;

    private LinearLayout rootCategorySpinner;
    private ChoiceDialog categoryDialog;
    private TextView categoryTextView;

    private LinearLayout rootBrandSpinner;
    private ChoiceDialog brandDialog;
    private TextView brandTextView;

    private LinearLayout rootModelSpinner;
    private ChoiceDialog modelDialog;
    private TextView modelTextView;

    private LinearLayout rootBornYearSpinner;
    private ChoiceDialog bornYearDialog;
    private TextView bornYearTextView;


    private ProgressBar categoryProgressBar;
    private ProgressBar brandProgressBar;
    private ProgressBar modelProgressBar;

    /**
     * Built over the same list object as imageList, so changing that list and calling
     * notifyDataSetChanged is how the image strip is redrawn.
     */
    private VehicleImageAdapter vehicleImageAdapter;

    /**
     * modified vehicle
     */
    private CarJDto modifyCarJDto;

    /**
     * Images shown in the strip. Its size enforces the limit of five and the save check that at
     * least one image exists.
     */
    private List<ImageJDto> imageList;
    /**
     * ADD or EDIT, chosen once in onCreate from the "requestCode" extra. It changes validation,
     * which requests modifyVehicle builds and whether the delete button is shown.
     */
    private BundleHelper.vehicleAction action;

    /**
     * Keys the chosen category allows, filled by RentKeyPropertyListener. PropertyDialogController
     * offers them in its key spinner and reads their types and values from them.
     */
    private RentKeyPropertyJDtoList requirementKeys = new RentKeyPropertyJDtoList();
    private RentKeyPropertyJDtoList featureKeys = new RentKeyPropertyJDtoList();


    // for generate next id for images,features and etc...
    private long imageFakeId = -100;


    /**
     * Pending changes that modifyVehicle sends. The image holder keeps only additions and removals
     * of server images. Each property holder keeps every shown row: new rows are flagged add, and
     * server rows the user removed are flagged delete.
     */
    private List<ImageTemporary> imageEditHolder = new ArrayList<>();
    private List<RentPropertyTemporary> featureEditHolder = new ArrayList<>();
    private List<RentPropertyTemporary> requirementEditHolder = new ArrayList<>();

    /**
     * Set once the title dialog is confirmed. Only then does save copy the title into
     * modifyCarJDto, so an untouched title is never sent.
     */
    private boolean titleChangedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_edit_add);
        setTitle(R.string.vehicle);

        // fill variables
        hourlyCostEditText = findViewById(R.id.hourlyCostEditText);
        dailyCostEditText = findViewById(R.id.dailyCostEditText);
        weeklyCostEditText = findViewById(R.id.weeklyCostEditText);
        monthlyCostEditText = findViewById(R.id.monthlyCostEditText);


        addCameraImageBtn = findViewById(R.id.addCameraImageBtn);
        addGalleryImageBtn = findViewById(R.id.addGalleryImageBtn);

        addRequirementBtn = findViewById(R.id.addRequirementBtn);
        addFeatureBtn = findViewById(R.id.addFeatureBtn);


        categoryProgressBar = findViewById(R.id.categoryProgressBar);
        brandProgressBar = findViewById(R.id.brandProgressBar);
        modelProgressBar = findViewById(R.id.modelProgressBar);

        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);

        bodyRequirement = findViewById(R.id.body_requirement);
        bodyFeature = findViewById(R.id.body_feature);

        doEditOrAddBtn = findViewById(R.id.doEditBtn);
        doDeleteBtn = findViewById(R.id.doDeleteBtn);

        vehicleTitleLayout = findViewById(R.id.vehicleTitleLayout);
        vehicleTitleTextView = findViewById(R.id.vehicleTitleTextView);


        rootCategorySpinner = findViewById(R.id.rootCategorySpinner);
        categoryTextView = findViewById(R.id.categorySpinnerTextView);

        rootBrandSpinner = findViewById(R.id.rootBrandSpinner);
        brandTextView = findViewById(R.id.brandSpinnerTextView);

        rootModelSpinner = findViewById(R.id.rootModelSpinner);
        modelTextView = findViewById(R.id.modelSpinnerTextView);

        rootBornYearSpinner = findViewById(R.id.rootBornYearSpinner);
        bornYearTextView = findViewById(R.id.bornYearSpinnerTextView);


        // Each ChoiceDialog is bound to its clickable row and to the text view that shows the
        // choice. Their lists are filled later, when the server responses arrive, or in
        // UpdateBornDateListener for the year.
        categoryDialog = new ChoiceDialog(this, rootCategorySpinner, categoryTextView);
        brandDialog = new ChoiceDialog(this, rootBrandSpinner, brandTextView);
        modelDialog = new ChoiceDialog(this, rootModelSpinner, modelTextView);
        bornYearDialog = new ChoiceDialog(this, rootBornYearSpinner, bornYearTextView);


        // set visible caution
        categoryProgressBar.setVisibility(View.GONE);
        brandProgressBar.setVisibility(View.GONE);
        modelProgressBar.setVisibility(View.GONE);

        // create fake CarJDto
        modifyCarJDto = new CarJDto();


        // get store id
        storeId = getIntent().getLongExtra("storeId", -1);
        // getLongExtra returns the default -1 when no store id was passed, so the screen shows an
        // error, reports RESULT_CANCELED and stops before any view setup that needs the store.
        if (storeId == -1) {
            Toast.makeText(this, R.string.msg_error_unknown_store, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }


        // select action
        if (getIntent().getIntExtra("requestCode", BundleHelper.vehicleAction.ADD.ordinal())
                == BundleHelper.vehicleAction.EDIT.ordinal()) {
            // ADD's ordinal is the default, so any requestCode other than EDIT's ordinal selects
            // ADD, including a missing one.
            action = BundleHelper.vehicleAction.EDIT;
            editCarJDto = (CarJDto) getIntent().getSerializableExtra("carJDtoObjectKey");
            setTitle(R.string.edit);
            // The car type is copied into a new CarTypeJDto, so the pickers change only
            // modifyCarJDto's copy. editCarJDto keeps the original names that the category, brand
            // and model listeners match against.
            modifyCarJDto.setCarType(new CarTypeJDto(
                    editCarJDto.getCarType().getId(),
                    editCarJDto.getCarType().getModel(),
                    editCarJDto.getCarType().getBrand(),
                    editCarJDto.getCarType().getCategory()));
        } else {
            action = BundleHelper.vehicleAction.ADD;
            editCarJDto = null;
            setTitle(R.string.add);
            // In ADD mode every car type field starts unset, and save then requires the user to
            // fill each of them.
            modifyCarJDto.setCarType(new CarTypeJDto());
        }


        // create a sample
        CarDto carDto = new CarDto();

        if (editCarJDto != null) {
            carDto = new CarDto(editCarJDto);
        }

        // vehicle Title setup
        vehicleTitleLayout.setOnClickListener(new EditTitleOnClickListener(this));
        if (action == BundleHelper.vehicleAction.EDIT && carDto.getTitle() != null && !carDto.getTitle().isEmpty()) {
            vehicleTitleTextView.setText(carDto.getTitle());
        }


        // hours rent cost
        int hourRentValue = 0;
        // A cost starts at zero in ADD mode or when the vehicle has no such price. An existing
        // price is cut to an int by intValue.
        if (editCarJDto == null || carDto.getHourRentCost() == null) {
            hourRentValue = 0;
        } else {
            hourRentValue = carDto.getHourRentCost().intValue();
        }

        // The watcher is stored as the field's tag, so EditOrAddOnClickListener can read its
        // parsed number on save instead of reparsing the formatted text. The same pattern repeats
        // for the daily, weekly and monthly fields.
        WatchCostValueEdit hourRentWatch = new WatchCostValueEdit(hourRentValue, hourlyCostEditText);
        hourlyCostEditText.setTag(hourRentWatch);
        hourlyCostEditText.addTextChangedListener(hourRentWatch);


        // daily rent cost
        int dailyRentValue = 0;
        if (editCarJDto == null || carDto.getDailyRentCost() == null) {
            dailyRentValue = 0;

        } else {
            dailyRentValue = carDto.getDailyRentCost().intValue();
        }
        WatchCostValueEdit dailyRentWatch = new WatchCostValueEdit(dailyRentValue, dailyCostEditText);
        dailyCostEditText.setTag(dailyRentWatch);
        dailyCostEditText.addTextChangedListener(dailyRentWatch);


        // weekly rent cost
        int weeklyRentValue = 0;
        if (editCarJDto == null || carDto.getWeeklyRentCost() == null) {
            weeklyRentValue = 0;

        } else {
            weeklyRentValue = carDto.getWeeklyRentCost().intValue();
        }
        WatchCostValueEdit weeklyRentWatch = new WatchCostValueEdit(weeklyRentValue, weeklyCostEditText);
        weeklyCostEditText.setTag(weeklyRentWatch);
        weeklyCostEditText.addTextChangedListener(weeklyRentWatch);


        // monthly rent cost
        int monthlyRentValue = 0;
        if (editCarJDto == null || carDto.getMonthlyRentCost() == null) {
            monthlyRentValue = 0;

        } else {
            monthlyRentValue = carDto.getMonthlyRentCost().intValue();
        }
        WatchCostValueEdit monthlyRentWatch = new WatchCostValueEdit(monthlyRentValue, monthlyCostEditText);
        monthlyCostEditText.setTag(monthlyRentWatch);
        monthlyCostEditText.addTextChangedListener(monthlyRentWatch);


        // load images
        imageList = new ArrayList<>();
        // In EDIT mode the vehicle's own image list object is used, so removals from the strip
        // also change editCarJDto's list.
        if (editCarJDto != null) {
            imageList = editCarJDto.getImages();
        }


        // create image adapter and set it up
        vehicleImageAdapter = new VehicleImageAdapter(imageList, new OnItemClicked<ImageJDto>() {
            @Override
            public void onItemClicked(ImageJDto imageJDto, int position) {
                if (isLogEnable()) {
                    Log.d(TAG, "image clicked id = " + imageJDto.getId());
                }
                // The removal is posted to the handler, so the list changes after the adapter's
                // click dispatch has returned rather than during it. modifyImageEditHolder then
                // records the removal, so a server image is deleted only on save.
                final Handler deleteHandler = new Handler();
                deleteHandler.post(() -> {
                    imageList.remove(imageJDto);
                    vehicleImageAdapter.notifyDataSetChanged();
                    modifyImageEditHolder(imageJDto, true);

                });
            }
        }, (image, position, root, adapter) -> {
            // Images added on this screen carry their cropped bitmap in memory and are applied
            // directly. Server images are fetched with Glide from the URL GlidUrlHelper builds for
            // the large size.
            if (image instanceof ImageTemporary) {
                ((VehicleImageAdapter) adapter).applyLoadedItem(image, position, ((ImageTemporary) image).getDrawable());
            } else {
                Glide.with(getApplicationContext())
                        .load(GlidUrlHelper.build(image.getUri(ImageDimension.LARGE)))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e,
                                                        Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // Returning false leaves the failure to Glide's own handling, and
                                // the adapter is not told of it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                // The drawable is applied on the main looper, so the adapter
                                // always changes on the UI thread. Returning true tells Glide the
                                // resource was handled here.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> ((VehicleImageAdapter) adapter).applyLoadedItem(image, position, resource));
                                return true;
                            }
                        })
                        .submit();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation makes the images a single scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imagesRecyclerView.setLayoutManager(linearLayoutManager);
        imagesRecyclerView.setAdapter(vehicleImageAdapter);
        vehicleImageAdapter.notifyDataSetChanged();


        // capture an image from a camera
        addCameraImageBtn.setOnClickListener(view -> {

            // At most five images. A sixth attempt only shows a snackbar and opens nothing.
            if (imageList.size() >= 5) {
                snackbar = Snackbar.make(view, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            // Without storage write permission, a permission request starts and this click ends.
            // The user has to press again after granting, which onRequestPermissionsResult tells
            // them.
            if (!checkWritePermission()) {
                return;
            }
            captureImageFromCamera();
        });


        // add image from gallery
        addGalleryImageBtn.setOnClickListener(view -> {
            if (imageList.size() >= 5) {
                snackbar = Snackbar.make(view, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            if (!checkWritePermission()) {
                return;
            }
            picImageFromGallery();
        });


        // The add buttons stay disabled until RentKeyPropertyListener has loaded the keys for a
        // chosen category, because the dialog can offer only those keys.
        addRequirementBtn.setEnabled(false);
        addRequirementBtn.setOnClickListener(view -> {

            // At most ten rows. Rows marked deleted are not drawn by
            // updateRentRequirementOrFeature, so they don't count toward the limit.
            if(bodyRequirement.getChildCount() >= 10){
                snackbar = Snackbar.make(view, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(VehicleEditActivity.this);
            View view1 = DialogHelper.getCustomizedDialog(builder, R.layout.vehicle_edit_add_property,
                    R.string.add_requirement, R.string.v_space);

            // A null listener here, with the real handler attached to the button by
            // PropertyDialogController in onShow, keeps the dialog open when validation fails.
            builder.setPositiveButton(R.string.add, null);
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new PropertyDialogController(view1, false));
            alertDialog.show();

        });


        addFeatureBtn.setEnabled(false);
        addFeatureBtn.setOnClickListener(view -> {
            if(bodyFeature.getChildCount() >= 10){
                snackbar = Snackbar.make(view, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(VehicleEditActivity.this);
            View view1 = DialogHelper.getCustomizedDialog(builder, R.layout.vehicle_edit_add_property,
                    R.string.add_feature, R.string.v_space);

            builder.setPositiveButton(R.string.add, null);
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new PropertyDialogController(view1, true));
            alertDialog.show();

        });


        // add a new vehicle
        doEditOrAddBtn.setOnClickListener(new EditOrAddOnClickListener());

        // delete this vehicle
        doDeleteBtn.setOnClickListener(new DeleteOnClickListener());
        // A vehicle that doesn't exist yet can't be deleted, so in ADD mode the delete button is
        // hidden and disabled.
        if (action == BundleHelper.vehicleAction.ADD) {
            doEditOrAddBtn.setText(R.string.add);
            doDeleteBtn.setVisibility(View.INVISIBLE);
            doDeleteBtn.setEnabled(false);
        }
        if (action == BundleHelper.vehicleAction.EDIT) {
            // When editing, the category picker is disabled, so the category copied from the
            // vehicle is kept.
            categoryDialog.setEnabled(false);
        }


        // request categories
        clientPerformRequestForCategories();


        // bind born year listener
        new UpdateBornDateListener(1360);


        // request for properties
        if (action == BundleHelper.vehicleAction.EDIT) {
            // In EDIT mode the vehicle's current requirements and features are fetched. Each
            // response rebuilds its container and fills its edit holder, and the rows loaded this
            // way carry no flag, so they send nothing unless removed.
            clientPerformRequestForPropertyRequirments(editCarJDto.getId());
            clientPerformRequestForPropertyFeatures(editCarJDto.getId());
        }

    }

    @Override
    protected String getTag() {
        return TAG;
    }


    /**
     * Every request failure on this screen ends here. Without a connection the internet message is
     * shown; otherwise the failure is reported as a server error.
     */
    void triggerServerResponseError() {
        if (!isInternetConnected()) {
            Snackbar snackbar = getSnackbar(doEditOrAddBtn, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Snackbar snackbar = getSnackbar(doEditOrAddBtn, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       if(item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Both the back button and the home button report RESULT_CANCELED, so the caller sees
        // RESULT_OK only after a completed save or delete.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        spiceStop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isLogEnable()) {
            Log.d(TAG, "result back with request code=" + requestCode);
        }

        // A cancelled result, and any request code not handled below, falls through to the error
        // snackbar at the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_PICK_IMAGE_GALLERY) {
                if (isLogEnable()) {
                    Log.d(TAG, "got image from gallery: " + data.getData());
                }
                // A picked image is not added yet. It goes to the crop screen first, and the
                // cropped result comes back under REQ_CROP_IMAGE.
                imageCrop(data.getData());
                return;

            } else if (requestCode == REQ_CAPTURE_IMAGE_CAMERA) {
                if (isLogEnable()) {
                    Log.d(TAG, "capture image from camera: " + Uri.parse(cameraFilePath));
                }
                // The camera wrote into the file createImageFile made, and with EXTRA_OUTPUT set
                // the camera may return no data. The uri is therefore rebuilt from cameraFilePath.
                imageCrop(Uri.parse(cameraFilePath));
                return;
            } else if (requestCode == REQ_CROP_IMAGE) {
                if (isLogEnable()) {
                    Log.d(TAG, "crop image received.");
                }
                if (data != null) {
                    Bundle extras = data.getExtras();

                    // The bitmap under "data" is used only to show the image in the strip. The
                    // bytes uploaded on save come from the cache file read below.
                    Bitmap selectedBitmap = extras.getParcelable("data");

                    // serialize this image for upload
                    ImageTemporary uploadImage = new ImageTemporary(--imageFakeId);

                    uploadImage.setDrawable(new BitmapDrawable(getResources(), selectedBitmap));

                    String cacheFilePath = data.getStringExtra("cache-file");
                    if (cacheFilePath != null) {
                        if (isLogEnable()) {
                            Log.i(TAG, cacheFilePath);
                        }
                        // The extra holds a URI string, so it is turned into a File through
                        // java.net.URI. If the file is missing or can't be read, the image is
                        // still shown, but no bytes are set on it for upload.
                        File bitmapFile = new File(URI.create(cacheFilePath));
                        if (!bitmapFile.exists()) {
                            if (isLogEnable()) {
                                Log.w(TAG, cacheFilePath + ":not exists.");
                            }
                        } else {
                            try {
                                byte[] bitmapData = FileUtils.readFileToByteArray(bitmapFile);
                                uploadImage.setData(bitmapData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    imageList.add(uploadImage);

                    // fill holder for update
                    modifyImageEditHolder(uploadImage, false);

                    // update the view
                    vehicleImageAdapter.notifyDataSetChanged();
                }

                Snackbar snackbar = Snackbar.make(doEditOrAddBtn,
                        R.string.msg_user_add_image_successful, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
        }

        Snackbar snackbar = Snackbar.make(doEditOrAddBtn,
                R.string.msg_error_add_image, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Records an add or a remove of one image in imageEditHolder. A server image is wrapped in a
     * new ImageTemporary, and an image added on this screen is used as it is.
     */
    private void modifyImageEditHolder(ImageJDto image, boolean deleteModifyHolder) {
        ImageTemporary imageTemporary;

        if (image instanceof ImageTemporary) {
            imageTemporary = (ImageTemporary) image;
        } else {
            imageTemporary = new ImageTemporary(image);
        }

        // in the image temporary list if it in deleteModify holder remove it
        imageEditHolder.remove(imageTemporary);
        if (deleteModifyHolder) {
            imageTemporary.setRemoveFlag();
            // doesn't add images that is not in server and only has fake id that added newly with edit
            if (imageTemporary.getId() >= 0) {
                imageEditHolder.add(imageTemporary);
            }
        } else {
            imageTemporary.setAddFlag();
            imageEditHolder.add(imageTemporary);
        }
    }

    /**
     * clear requirement and feature layout
     */
    private void clearRequirementAndFeature() {
        // Empties both containers and both holders, which drops any pending property changes. A
        // category pick in ADD mode calls this, because the allowed keys depend on the category.
        bodyFeature.removeAllViews();
        bodyRequirement.removeAllViews();

        featureEditHolder.clear();
        requirementEditHolder.clear();
    }


    /**
     * update issued with created layout and existing elements
     */
    private void updateRentRequirementOrFeature(RentPropertyJDtoList newRequirements, boolean feature) {
        Log.i(TAG, "updateRentRequirement:");

        // Only the container of the given kind is rebuilt from scratch. Its holder is kept and
        // only grows here, so delete flags set earlier survive the redraw.
        if(feature){
            bodyFeature.removeAllViews();
        }else{
            bodyRequirement.removeAllViews();
        }

        RentPropertyTemporary temporary;
        for (RentPropertyJDto rentPropertyJDto : newRequirements) {
            Log.i(TAG, "requirement: " + rentPropertyJDto.toString());
            // Server properties arrive as plain RentPropertyJDto and are wrapped with no key or
            // value objects. Items that are already temporaries are reused, so their flags and
            // their identity in the holder carry over.
            temporary = new RentPropertyTemporary(rentPropertyJDto, null, null);

            if (rentPropertyJDto instanceof RentPropertyTemporary) {
                temporary = (RentPropertyTemporary) rentPropertyJDto;
            }

            // skip for deleted property
            if (temporary.isDeleteFlag()) {
                continue;
            }

            // create a property layout
            View renderView = LayoutInflater.from(VehicleEditActivity.this)
                    .inflate(R.layout.vehicle_edit_property, null);
            TextView textViewName = renderView.findViewById(R.id.body_requirement_name);
            TextView textViewValue = renderView.findViewById(R.id.body_requirement_value);
            textViewName.setText(rentPropertyJDto.getKeyFa());

            // The value name is shown by default. valueText replaces it when present: it is
            // formatted by numberReadBeautify with a "," separator if it parses as an int, and
            // otherwise shown as typed. Without text, valueFa is used. Example: "2500000" is shown
            // formatted, while "blue" stays "blue".
            String propertyValue = rentPropertyJDto.getValueName();
            if (rentPropertyJDto.getValueText() != null) {
                try {
                    propertyValue = NumberHelper.numberReadBeautify(Integer.parseInt(rentPropertyJDto.getValueText()), ",");
                } catch (NumberFormatException e) {
                    propertyValue = rentPropertyJDto.getValueText();
                }

            } else if (rentPropertyJDto.getValueFa() != null) {
                propertyValue = rentPropertyJDto.getValueFa();
            }
            textViewValue.setText(propertyValue);


            // appending it to the layout
            if (feature) {
                bodyFeature.addView(renderView);

                // fill Holder
                if (!featureEditHolder.contains(temporary)) {
                    featureEditHolder.add(temporary);
                }

                // The string tag tells the shared click handler which kind of row was clicked. The
                // TAG_ID tag below carries the row's temporary.
                renderView.setTag("feature");
            } else {
                bodyRequirement.addView(renderView);

                // fill Holder
                if (!requirementEditHolder.contains(temporary)) {
                    requirementEditHolder.add(temporary);
                }

                renderView.setTag("requirement");
            }

            renderView.setTag(R.integer.TAG_ID, temporary);

            renderView.setOnClickListener(v -> {
                if (isLogEnable()) {
                    Log.d(TAG, "property clicked...");
                }
                boolean isFeature = v.getTag().equals("feature");

                RentPropertyJDtoList willUpdateProperties = new RentPropertyJDtoList();
                RentPropertyTemporary clearedObject = (RentPropertyTemporary) v.getTag(R.integer.TAG_ID);

                if (isFeature) {
                    // A row added on this screen was never sent, so it is taken out of the holder
                    // and nothing is requested for it. A row from the server stays in the holder
                    // with a delete flag, so modifyVehicle removes it on the server.
                    if (clearedObject.isAddFlag()) {
                        clearedObject.setDeleteFlag();
                        featureEditHolder.remove(clearedObject);
                    } else {
                        clearedObject.setDeleteFlag();
                    }
                    willUpdateProperties.addAll(featureEditHolder);
                } else {
                    if (clearedObject.isAddFlag()) {
                        clearedObject.setDeleteFlag();
                        requirementEditHolder.remove(clearedObject);
                    } else {
                        clearedObject.setDeleteFlag();
                    }
                    willUpdateProperties.addAll(requirementEditHolder);
                }


                // The redraw is posted, so the container is rebuilt after this click has been
                // dispatched rather than from inside the view being removed.
                final Handler deleteHandler = new Handler();
                deleteHandler.post(() -> {
                    updateRentRequirementOrFeature(willUpdateProperties, isFeature);
                });

            });
        }
    }


    /**
     * Call the cropping activity to crop an image
     *
     * @param uri image to crop
     */
    public void imageCrop(Uri uri) {
        // The extras ask CropActivity for a square 1:1 crop. onActivityResult later reads a bitmap
        // under "data" and a file path under "cache-file" from its result.
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");

        // outputX outputY define the output image size
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);

        // outputfX outputfY define what the final output image will look like
        cropIntent.putExtra("outputfX", 600);
        cropIntent.putExtra("outputfY", 600);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra("return-cache-file", true);

        // Gives CropActivity read access to the uri, which gallery content uris and FileProvider
        // uris need.
        cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // If the crop screen can't be started, the error is caught and the add-image error is
        // shown instead.
        try {
            startActivityForResult(cropIntent, REQ_CROP_IMAGE);
        } catch (Exception exc) {
            exc.printStackTrace();

            Snackbar snackbar = Snackbar.make(doEditOrAddBtn,
                    R.string.msg_error_add_image, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * pick an image from gallery
     */
    private void picImageFromGallery() {
        // open a chooser to select an image
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(intent, REQ_PICK_IMAGE_GALLERY);
    }


    /**
     * capture an image from a camera
     */
    private void captureImageFromCamera() {
        try {
            // The photo goes into a file from createImageFile, shared through the app's
            // FileProvider authority so the camera app can write to it. Any failure, including
            // failing to create the file, shows the camera error snackbar.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = createImageFile();
            Uri imageUri = FileProvider.getUriForFile(
                    this,
                    "ir.solnevo.app.rentalcar.provider",
                    imageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, REQ_CAPTURE_IMAGE_CAMERA);
        } catch (Exception exc) {
            exc.printStackTrace();

            Snackbar snackbar = Snackbar.make(doEditOrAddBtn,
                    R.string.msg_error_camera_connection, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * used to create temporary file for android 24 support providing
     *
     * @return the created image file
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // File.createTempFile adds a random part between this timestamped prefix and ".jpg", so
        // two photos taken in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // A public DCIM/Camera directory, which is why both image buttons check the write
        // permission first.
        File storageDir =
                new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "Camera");

        File imageFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            cameraFilePath = FileProvider.getUriForFile(
                    this,
                    "ir.solnevo.app.rentalcar.provider",
                    imageFile).toString();
        } else {
            imageFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            cameraFilePath = "file://" + imageFile.getAbsolutePath();

        }

        return imageFile;
    }


    /**
     * check write permission to external storage
     *
     * @return true if the permission is already granted
     */
    private boolean checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches request the permission. When Android says a rationale is due, a toast
            // explaining it is also shown. The method returns false either way, so the current
            // click does nothing more.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_WRITE);
                Toast.makeText(this, R.string.msg_user_permission_file, Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_WRITE);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_PERMISSION_WRITE) {
            // An empty result array means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.msg_user_granted_try_again, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.msg_user_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void clientPerformRequestForCategories() {
        // The category list is cached for one day under the request's cache key, so reopening the
        // screen within that time skips the network. Brands and models follow the same pattern.
        categoryProgressBar.setVisibility(View.VISIBLE);
        VehicleCategoriesRequest request = new VehicleCategoriesRequest();
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_DAY
                , new ListCategoryRequestListener());
    }


    private void clientPerformRequestForBrands(int categoryId) {
        brandProgressBar.setVisibility(View.VISIBLE);
        // ListBrandRequestListener keeps the category id, so a later brand pick can request that
        // category's models.
        VehicleBrandsRequest request = new VehicleBrandsRequest(categoryId);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_DAY
                , new ListBrandRequestListener(categoryId));
    }

    /**
     * retrieve models related to selected brand of it's category
     *
     * @param categoryId
     * @param brandId
     */
    private void clientPerformRequestForModels(int categoryId, int brandId) {
        modelProgressBar.setVisibility(View.VISIBLE);
        VehicleModelsRequest request = new VehicleModelsRequest(categoryId, brandId);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_DAY
                , new ListModelRequestListener());
    }


    /**
     * request requirement properties
     *
     * @param vehicleId
     */
    private void clientPerformRequestForPropertyRequirments(long vehicleId) {
        // The vehicle's properties are fetched without a cache key, so each EDIT screen shows the
        // current server state.
        VehicleRentPropertyRequirementRequest r = new VehicleRentPropertyRequirementRequest(vehicleId);
        spiceManager.execute(r, new VehicleRentPropertyListener(false));
    }

    /**
     * request feature properties
     *
     * @param vehicleId
     */
    private void clientPerformRequestForPropertyFeatures(long vehicleId) {
        VehicleRentPropertyFeatureRequest r = new VehicleRentPropertyFeatureRequest(vehicleId);
        spiceManager.execute(r, new VehicleRentPropertyListener(true));
    }


    /**
     * retrieve rent key property
     *
     * @param category
     */
    private void clientPerformRequestForRentKeyProperty(int categoryId, final String category) {
        // Cached for one hour, shorter than the one-day cache of the picker lists. The listener is
        // told which kind it asked for, so it fills the matching key list and enables the matching
        // button.
        RentKeyPropertyRequest request = new RentKeyPropertyRequest(0, 100, (long) categoryId, category);
        spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_HOUR,
                new RentKeyPropertyListener(category));
    }


    /**
     * execute all contexts to modify requirement,feature , images for vehicle
     *
     * @param vehicleId
     * @param dialog
     */
    void modifyVehicle(long vehicleId, AlertDialog dialog) {
        // Posted to run after the current callback. All requests are built first, so the counting
        // listener knows the total before any request is sent.
        final Handler handler = new Handler();
        handler.post(() -> {
            List<BaseSpiceRequest> requests = new ArrayList<>();

            // modify vehicle
            if (action == BundleHelper.vehicleAction.EDIT) {
                // Only EDIT sends an update of the vehicle fields. In ADD mode those fields
                // already went with the add request.
                requests.add(new VehicleUpdateRequest(vehicleId, modifyCarJDto));
            }


            // Additions upload the cropped bytes, and removals send the server id.
            // modifyImageEditHolder guarantees that only images that exist on the server carry a
            // remove flag.
            for (ImageTemporary tempImage : imageEditHolder) {
                if (tempImage.isAdd()) {
                    requests.add(new VehicleAddImageRequest(vehicleId, tempImage.getData()));
                } else if (tempImage.isRemove()) {
                    requests.add(new VehicleDeleteImageRequest(vehicleId, tempImage.getId()));
                }
            }


            EditRentPropertyJDtoList featureAdd = new EditRentPropertyJDtoList();
            EditRentPropertyJDtoList featureRemove = new EditRentPropertyJDtoList();

            EditRentPropertyJDtoList requirementAdd = new EditRentPropertyJDtoList();
            EditRentPropertyJDtoList requirementRemove = new EditRentPropertyJDtoList();

            // The add flag is tested first, so a row carrying both flags is sent as an add. New
            // rows the user removed were already taken out of the holder. Unflagged rows, as
            // loaded from the server, send nothing. Adds carry a null id with the key id, value id
            // and text; deletes carry only the server id.
            for (RentPropertyTemporary temporary : featureEditHolder) {
                if (temporary.isAddFlag()) {
                    featureAdd.add(new EditRentPropertyJDto(null,
                            temporary.getKeyId(), temporary.getValueId(), temporary.getValueText()));
                } else if (temporary.isDeleteFlag()) {
                    featureRemove.add(new EditRentPropertyJDto(temporary.getId()));
                }
            }

            for (RentPropertyTemporary temporary : requirementEditHolder) {
                if (temporary.isAddFlag()) {
                    requirementAdd.add(new EditRentPropertyJDto(null,
                            temporary.getKeyId(), temporary.getValueId(), temporary.getValueText()));
                } else if (temporary.isDeleteFlag()) {
                    requirementRemove.add(new EditRentPropertyJDto(temporary.getId()));
                }
            }

            // Removal batches are queued before addition batches, and each batch is queued only
            // when it is not empty. As the four calls show, the first boolean marks features and
            // the second marks additions.
            if (!featureRemove.isEmpty()) {
                requests.add(new VehicleAddDeleteRentPropertyRequest(vehicleId, featureRemove, true, false));
            }

            if (!requirementRemove.isEmpty()) {
                requests.add(new VehicleAddDeleteRentPropertyRequest(vehicleId, requirementRemove, false, false));
            }

            if (!featureAdd.isEmpty()) {
                requests.add(new VehicleAddDeleteRentPropertyRequest(vehicleId, featureAdd, true, true));
            }

            if (!requirementAdd.isEmpty()) {
                requests.add(new VehicleAddDeleteRentPropertyRequest(vehicleId, requirementAdd, false, true));
            }

            // The list is never empty here. EDIT always queues the update, and an ADD save
            // requires at least one image, each of which sits in imageEditHolder flagged add.
            // Every request is started in this loop and shares one listener, which finishes the
            // screen after the last success.
            RequestCounterListener listener = new RequestCounterListener(requests.size(), dialog);
            // and finally start all request
            for (BaseSpiceRequest request : requests) {
                spiceManager.execute(request, listener);
            }
        });
    }

    /**
     * special loading dialog for add and modify a vehicle
     *
     * @return a non-cancelable loading dialog
     */
    private AlertDialog createLoadingDialog() {
        // Not cancelable, so the user can't back out while requests run. Only the request
        // listeners dismiss it, on a failure or after the last success.
        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleEditActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_loading_simple, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }


    /**
     * Acts both as the row's click listener, which builds the dialog, and as the dialog's button
     * listener. editText holds the field of the most recent dialog, so the button handler reads
     * what was typed there.
     */
    private class EditTitleOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
        private final Context context;
        private EditText editText;

        public EditTitleOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // create a context for insert this rent
            View view = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.vehicle_title,
                    R.string.msg_user_vehicle_title);

            editText = view.findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_title);
            // Titles are limited to 20 characters.
            InputFilter lengthFilter = new InputFilter.LengthFilter(20);
            editText.setFilters(new InputFilter[]{lengthFilter});

            builder.setPositiveButton(R.string.edit, this);
            builder.setNegativeButton(R.string.cancel, this);
            builder.setCancelable(true);

            builder.create().show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel only dismisses the dialog, and the shown title and titleChangedFlag stay as
            // they were.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String title = editText.getText().toString();
                vehicleTitleTextView.setText(title);
                titleChangedFlag = true;
            }
            dialog.dismiss();
        }
    }

    /**
     * A NumberTextWatcher whose parsed value in the inherited number field is read on save and by
     * getInputValue. The starting value is written into the field only in EDIT mode; in ADD mode
     * number keeps whatever NumberTextWatcher gives it.
     */
    private class WatchCostValueEdit extends NumberTextWatcher {
        public WatchCostValueEdit(int defValue, EditText editText) {
            super(editText);
            if (editCarJDto != null) {
                // Example: a daily cost of 1500000 is written into the field formatted by
                // numberReadBeautify with a "," separator, while number keeps 1500000 for saving.
                number = defValue;
                editText.setText(NumberHelper.numberReadBeautify(number, ","));
            }
        }
    }


    /**
     * Save handler: copies the title and prices into modifyCarJDto and validates them. It then
     * either modifies a known vehicle or first creates one and modifies it with the returned id.
     */
    private class EditOrAddOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // title check
            if (titleChangedFlag) {
                CharSequence title = vehicleTitleTextView.getText();
                if (title != null) {
                    modifyCarJDto.setTitle(title.toString());
                }
            }


            WatchCostValueEdit hourCostValue = (WatchCostValueEdit) hourlyCostEditText.getTag();
            WatchCostValueEdit dailyRentValue = (WatchCostValueEdit) dailyCostEditText.getTag();
            WatchCostValueEdit weeklyRentCostValue = (WatchCostValueEdit) weeklyCostEditText.getTag();
            WatchCostValueEdit monthlyRentCostValue = (WatchCostValueEdit) monthlyCostEditText.getTag();


            // The price list is rebuilt on every press, so repeated presses don't stack prices.
            // All four price types are always sent.
            modifyCarJDto.setPrices(new ArrayList<>());

            modifyCarJDto.getPrices().add(new CarPriceJDto(VehiclePriceType.HOURLY.getValue(), hourCostValue.number));
            modifyCarJDto.getPrices().add(new CarPriceJDto(VehiclePriceType.DAILY.getValue(), dailyRentValue.number));
            modifyCarJDto.getPrices().add(new CarPriceJDto(VehiclePriceType.WEEKLY.getValue(), weeklyRentCostValue.number));
            modifyCarJDto.getPrices().add(new CarPriceJDto(VehiclePriceType.MONTHLY.getValue(), monthlyRentCostValue.number));

            CarTypeJDto carType = modifyCarJDto.getCarType();
            // Checks stop at the first missing item: category (only when adding, since editing
            // copies it from the vehicle), then brand, model, born year, and at least one image.
            if (action == BundleHelper.vehicleAction.ADD && carType.getCategory() == null) {
                snackbar = Snackbar.make(v, R.string.msg_validation_select_category, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            if (carType.getBrand() == null) {
                snackbar = Snackbar.make(v, R.string.msg_validation_select_brand, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            if (carType.getModel() == null) {
                snackbar = Snackbar.make(v, R.string.msg_validation_select_model, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            if (modifyCarJDto.getBornYear() == null) {
                snackbar = Snackbar.make(v, R.string.msg_validation_select_born_year, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            if (imageList.isEmpty()) {
                snackbar = Snackbar.make(v, R.string.msg_validation_add_image, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            // There are three paths. Editing modifies the existing id. An add whose vehicle an
            // earlier press already created reuses addedVehicleId, so it is not created twice.
            // Otherwise the vehicle is added first.
            if (action == BundleHelper.vehicleAction.EDIT) {
                modifyVehicle(editCarJDto.getId(), null);
            } else if (addedVehicleId != null) {
                modifyVehicle(addedVehicleId, null);
            } else {
                com.octo.android.robospice.request.listener.RequestListener<IdJDto> vehicleIdListener =
                        new com.octo.android.robospice.request.listener.RequestListener<IdJDto>() {

                    // The instance initializer shows the loading dialog as soon as this listener
                    // is built, just before the add request is executed. The same dialog is handed
                    // to modifyVehicle, so one dialog covers both stages.
                    AlertDialog dialog;

                    {
                        dialog = createLoadingDialog();
                        dialog.show();
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        e.printStackTrace();

                        triggerServerResponseError();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRequestSuccess(IdJDto idJDto) {
                        if (isLogEnable()) {
                            Log.i(TAG, "vehicle Add successfully");
                        }

                        // A success without an id can't be used for the follow-up requests, so it
                        // is reported like a server error and the dialog is closed.
                        if (idJDto.getId() == null) {
                            triggerServerResponseError();
                            dialog.dismiss();
                            return;
                        }

                        addedVehicleId = idJDto.getId();
                        modifyVehicle(idJDto.getId(), dialog);
                    }
                };

                StoreAddVehicleRequest storeAddVehicleRequest = new StoreAddVehicleRequest(storeId, modifyCarJDto);
                spiceManager.execute(storeAddVehicleRequest, vehicleIdListener);
            }
        }
    }


    /**
     * Asks for confirmation and then sends the store's delete request for the edited vehicle. It
     * does nothing outside EDIT mode, where the button is hidden anyway.
     */
    private class DeleteOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (action != BundleHelper.vehicleAction.EDIT) {
                return;
            }

            // Shared by both buttons, and the dialog is dismissed in either case. The delete
            // request is posted, so it starts after this click handler returns.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        final Handler handler = new Handler();
                        handler.post(() -> {
                            StoreDeleteVehicleRequest storeDeleteVehicleRequest = new StoreDeleteVehicleRequest(storeId, editCarJDto.getId());
                            // The screen returns RESULT_OK only once the server confirms the
                            // delete.
                            spiceManager.execute(storeDeleteVehicleRequest, new com.octo.android.robospice.request.listener.RequestListener<VoidJDto>() {
                                @Override
                                public void onRequestFailure(SpiceException e) {
                                    e.printStackTrace();
                                    triggerServerResponseError();
                                }

                                @Override
                                public void onRequestSuccess(VoidJDto result) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        });
                    }
                    dialog.dismiss();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(VehicleEditActivity.this);
            builder.setPositiveButton(R.string.delete, onClickListener);
            builder.setNegativeButton(R.string.cancel, onClickListener);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.msg_question_are_you_sure);
            builder.create().show();
        }
    }


    /**
     * Fills the born-year picker when constructed and maps each pick into modifyCarJDto's born
     * year.
     */
    private class UpdateBornDateListener implements OnItemClicked<String> {
        /**
         * create for rental compare with present year
         */
        public UpdateBornDateListener(int offsetYear) {
            // Years are Solar Hijri, taken from PersianDate.getShYear for the current date.
            PersianDate persianDate = new PersianDate(new Date());
            int presentYear = persianDate.getShYear();

            List<String> years = new ArrayList<>();
            years.add(getString(R.string.not_select));
            // Lists years from the present one down to offsetYear + 1, newest first, after the
            // "not selected" entry. Example: a present year P with offset 1360 gives P - 1360
            // years, with P at position 1 and 1361 last.
            for (int i = 0; i < (presentYear - offsetYear); i++) {
                years.add(String.format(Locale.getDefault(), "%d", presentYear - i));
            }
            // set dynamics according to the last list
            bornYearDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_born_date))
                    .setList(years)
                    .setHolder(years)
                    .setOnItemClicked(this);
            // The vehicle's year is looked up by its formatted string. A year outside the list
            // makes indexOf return -1.
            if (editCarJDto != null) {
                bornYearDialog.setCheckItem(years.indexOf(String.format(Locale.getDefault(), "%d", editCarJDto.getBornYear())));
            } else {
                bornYearDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            // Position 0 is "not selected" and clears the year, which save then rejects.
            if (position <= 0) {
                modifyCarJDto.setBornYear(null);
                return;
            }
            // The holder is the same years list, so the chosen year is parsed back from its
            // string.
            int year = Integer.parseInt((String) ((List) bornYearDialog.getHolder()).get(position));
            modifyCarJDto.setBornYear(year);
        }
    }

    /**
     * Acts both as the response listener for the category list and as the click listener of the
     * category picker that list fills.
     */
    private class ListCategoryRequestListener
            implements com.octo.android.robospice.request.listener.RequestListener<VehicleCategoryJDtoList>,
            OnItemClicked<String> {
        /**
         * Set on success or on failure, meaning a response has arrived; isLoaded exposes it.
         */
        private boolean loaded = false;

        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            categoryProgressBar.setVisibility(View.GONE);
            loaded = true;
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(VehicleCategoryJDtoList categoryJDtoList) {
            categoryProgressBar.setVisibility(View.GONE);
            loaded = true;
            if (categoryJDtoList == null) return;
            if (isLogEnable()) {
                Log.i(TAG, categoryJDtoList.toString());
            }
            // sort according to the index prop
            Collections.sort(categoryJDtoList);

            // set dynamics according to the last list
            List<String> categories = new ArrayList<>();
            // Index 0 is "not selected", so each picker position is one more than its index in the
            // holder list. onItemClicked subtracts one for that reason.
            categories.add(getString(R.string.not_select));
            for (VehicleCategoryJDto categoryName : categoryJDtoList) {
                categories.add(categoryName.getNameFa());
            }
            categoryDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_category))
                    .setList(categories)
                    .setOnItemClicked(this)
                    .setHolder(categoryJDtoList);

            // if editing mode is on , so we need to set its selected category
            if (editCarJDto != null) {
                // Matches by Persian name, the form the car type stores. If several categories
                // share the name, the last match wins.
                for (VehicleCategoryJDto categoryJDto : categoryJDtoList) {
                    if (categoryJDto.getNameFa().equals(editCarJDto.getCarType().getCategory())) {
                        categoryDialog.setCheckItem(categories.indexOf(categoryJDto.getNameFa()));
                    }
                }

            } else {
                categoryDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {

            // skip for edit, on there we need to get back what was filled
            if (action == BundleHelper.vehicleAction.ADD) {
                // In ADD mode any category pick clears the rows and pending property changes,
                // because the keys depend on the category. EDIT keeps what was loaded for the
                // vehicle.
                clearRequirementAndFeature();
            }

            // we not wants to select any
            if (position <= 0) {
                // Clearing the category also clears brand and model and empties their pickers, so
                // a stale brand or model can't be saved.
                modifyCarJDto.getCarType().setCategory(null);
                modifyCarJDto.getCarType().setBrand(null);
                modifyCarJDto.getCarType().setModel(null);
                brandDialog.dropItems();
                modelDialog.dropItems();
                return;
            }

            // check if selected item before is now selected again
            if (categoryDialog.getOlderPosition() == position) {
                return;
            }


            // before update others drop them
            brandDialog.dropItems();
            modelDialog.dropItems();

            // get brand according to selected category
            VehicleCategoryJDto selectedCategoryJDto =
                    ((VehicleCategoryJDtoList) categoryDialog.getHolder()).get(position - 1);

            // Only the category's Persian name is stored in the car type. Its id goes to the brand
            // request and to both key requests.
            clientPerformRequestForBrands(selectedCategoryJDto.getId().intValue());

            modifyCarJDto.getCarType().setCategory(selectedCategoryJDto.getNameFa());
            modifyCarJDto.getCarType().setBrand(null);
            modifyCarJDto.getCarType().setModel(null);


            // load rent key properties
            addFeatureBtn.setEnabled(false);
            addRequirementBtn.setEnabled(false);
            clientPerformRequestForRentKeyProperty(selectedCategoryJDto.getId().intValue(), "feature");
            clientPerformRequestForRentKeyProperty(selectedCategoryJDto.getId().intValue(), "requirement");

        }
    }

    /**
     * Same two roles as the category listener, one level down. The category id captured here is
     * used when a brand pick requests models.
     */
    private class ListBrandRequestListener
            implements com.octo.android.robospice.request.listener.RequestListener<VehicleCategoryBrandJDtoList>,
            OnItemClicked<String> {
        private boolean loaded = false;

        public boolean isLoaded() {
            return loaded;
        }

        final int categoryId;

        public ListBrandRequestListener(int categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            brandProgressBar.setVisibility(View.GONE);
            loaded = true;
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(VehicleCategoryBrandJDtoList categoryBrandJDtoList) {
            brandProgressBar.setVisibility(View.GONE);
            loaded = true;
            if (categoryBrandJDtoList == null) return;
            if (isLogEnable()) {
                Log.i(TAG, categoryBrandJDtoList.toString());
            }

            // sort according to the index prop
            SortHelper.sort(categoryBrandJDtoList);

            // set dynamics according to the last list
            List<String> brands = new ArrayList<>();
            brands.add(getString(R.string.not_select));
            for (VehicleCategoryBrandJDto categoryBrandJDto : categoryBrandJDtoList) {
                brands.add(categoryBrandJDto.getBrand());
            }
            brandDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_brand))
                    .setList(brands)
                    .setOnItemClicked(this)
                    .setHolder(categoryBrandJDtoList);

            // if editing mode is on , so we need to set its selected brand
            if (editCarJDto != null) {
                // Matches by brand name against the edited vehicle, and the last match wins.
                for (VehicleCategoryBrandJDto categoryBrandJDto : categoryBrandJDtoList) {
                    if (categoryBrandJDto.getBrand().equals(editCarJDto.getCarType().getBrand())) {
                        brandDialog.setCheckItem(brands.indexOf(categoryBrandJDto.getBrand()));
                    }
                }
            } else {
                brandDialog.setCheckItem(0);
            }

        }

        @Override
        public void onItemClicked(String item, int position) {
            // this brand was unselected
            if (position <= 0) {
                // Unselecting the brand also clears the model and empties the model picker.
                modifyCarJDto.getCarType().setBrand(null);
                modifyCarJDto.getCarType().setModel(null);
                modelDialog.dropItems();
                return;
            }

            // check if selected item before is now selected again
            if (brandDialog.getOlderPosition() == position) {
                return;
            }

            // before update others drop them
            modelDialog.dropItems();

            // get brand according to selected category
            VehicleCategoryBrandJDto selectedCategoryBrandJDto =
                    ((VehicleCategoryBrandJDtoList) brandDialog.getHolder()).get(position - 1);
            modifyCarJDto.getCarType().setBrand(selectedCategoryBrandJDto.getBrand());
            modifyCarJDto.getCarType().setModel(null);

            // Uses the category id captured at construction, so the models belong to the category
            // the brands were loaded for.
            clientPerformRequestForModels(categoryId, selectedCategoryBrandJDto.getId().intValue());
        }
    }

    /**
     * Last link of the chain. A pick stores only the model name in the car type.
     */
    private class ListModelRequestListener
            implements com.octo.android.robospice.request.listener.RequestListener<VehicleBrandModelJDtoList>,
            OnItemClicked<String> {
        private boolean loaded = false;

        @Override
        public void onRequestFailure(SpiceException e) {
            modelProgressBar.setVisibility(View.GONE);
            loaded = true;
            triggerServerResponseError();
        }

        @Override
        public void onRequestSuccess(VehicleBrandModelJDtoList brandModelJDtoList) {
            modelProgressBar.setVisibility(View.GONE);
            loaded = true;
            if (brandModelJDtoList == null) return;

            if (isLogEnable()) {
                Log.i(TAG, brandModelJDtoList.toString());
            }

            // sort according to the index prop
            SortHelper.sort(brandModelJDtoList);

            // set dynamics according to the last list
            List<String> models = new ArrayList<>();
            models.add(getString(R.string.not_select));
            for (VehicleBrandModelJDto brandModelJDto : brandModelJDtoList) {
                models.add(brandModelJDto.getModel());
            }
            modelDialog
                    .setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_model))
                    .setList(models)
                    .setOnItemClicked(this)
                    .setHolder(brandModelJDtoList);

            // if editing mode is on , so we need to set its selected model
            if (editCarJDto != null) {
                for (VehicleBrandModelJDto brandModelJDto : brandModelJDtoList) {
                    if (brandModelJDto.getModel().equals(editCarJDto.getCarType().getModel())) {
                        modelDialog.setCheckItem(models.indexOf(brandModelJDto.getModel()));
                    }
                }
            } else {
                modelDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            // this model was unselected
            if (position <= 0) {
                modifyCarJDto.getCarType().setModel(null);
                return;
            }

            // get model according to selected brand
            VehicleBrandModelJDto selectedVehicleBrandModelJDto =
                    ((VehicleBrandModelJDtoList) modelDialog.getHolder()).get(position - 1);
            modifyCarJDto.getCarType().setModel(selectedVehicleBrandModelJDto.getModel());
        }
    }


    /**
     * Delivers a vehicle's requirements or features. The flag chooses which container and holder
     * updateRentRequirementOrFeature fills.
     */
    private class VehicleRentPropertyListener
            implements com.octo.android.robospice.request.listener.RequestListener<RentPropertyJDtoList> {
        final boolean feature;

        public VehicleRentPropertyListener(boolean feature) {
            this.feature = feature;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerResponseError();
        }


        @Override
        public void onRequestSuccess(RentPropertyJDtoList vehicleRentProperties) {
            Log.i(TAG, "properties of car received.");

            updateRentRequirementOrFeature(vehicleRentProperties, feature);
        }
    }

    /**
     * categoryName holds the kind, "feature" or "requirement", passed by
     * clientPerformRequestForRentKeyProperty, not a vehicle category. It is compared ignoring
     * case.
     */
    private class RentKeyPropertyListener
            implements com.octo.android.robospice.request.listener.RequestListener<RentKeyPropertyJDtoList> {

        private String categoryName;

        public RentKeyPropertyListener(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerResponseError();

            // On failure the matching button stays disabled, so no dialog can open without keys.
            if (categoryName.equalsIgnoreCase("feature")) {
                addFeatureBtn.setEnabled(false);
            } else if (categoryName.equalsIgnoreCase("requirement")) {
                addRequirementBtn.setEnabled(false);
            }
        }

        @Override
        public void onRequestSuccess(RentKeyPropertyJDtoList vehicleRentKeyProperties) {
            if (categoryName.equalsIgnoreCase("feature")) {
                // The list is replaced rather than appended, so keys from a previously chosen
                // category don't linger. The field object stays the same, so a dialog built later
                // sees the new keys.
                featureKeys.clear();
                featureKeys.addAll(vehicleRentKeyProperties);
                addFeatureBtn.setEnabled(true);

            } else if (categoryName.equalsIgnoreCase("requirement")) {
                requirementKeys.clear();
                requirementKeys.addAll(vehicleRentKeyProperties);
                addRequirementBtn.setEnabled(true);
            } else {
                Log.e(TAG, "unknown rent property category");
            }
        }
    }


    /**
     * Counts successes down from the number of requests in one save. All those requests share a
     * single instance of it.
     */
    private class RequestCounterListener
            implements com.octo.android.robospice.request.listener.RequestListener<VoidJDto> {

        private int counter;
        AlertDialog dialog;

        public RequestCounterListener(int size, AlertDialog dialog) {
            this.counter = size;

            // A null dialog means the caller had none showing, as in EDIT or a repeated ADD save,
            // so one is created and shown here.
            if (dialog == null) {
                this.dialog = createLoadingDialog();
                this.dialog.show();
            } else {
                this.dialog = dialog;
            }
        }

        /**
         * The first failure dismisses the dialog and reports the error. The counter is not reset,
         * so with any failure it can't reach zero, and the screen stays open for the user to press
         * save again, which builds a new listener.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerResponseError();
            dialog.dismiss();
        }

        @Override
        public void onRequestSuccess(VoidJDto voidJDto) {
            if (isLogEnable()) {
                Log.i(TAG, "vehicle update successfully");
            }

            counter--;
            // Example: three requests start the counter at 3. After the third success it reaches
            // 0, so the dialog closes and RESULT_OK is returned.
            if (counter <= 0) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    /**
     * Drives the add-property dialog. The constructor fills the key spinner, onItemSelected shows
     * a text input, a value spinner or both for the chosen key's type, and the positive button
     * validates the input and adds a flagged row.
     */
    private class PropertyDialogController
            implements DialogInterface.OnShowListener, AdapterView.OnItemSelectedListener {

        private AlertDialog dialog;
        private View root;

        /**
         * The key and value currently chosen in the dialog, each null until something is picked.
         */
        private VehicleRentProperty selectedProperty;
        private RentValuePropertyJDto selectedValue;


        private Spinner propertyNameSpinner;
        private LinearLayout propertyValueRootLayout;

        /**
         * Ids given to the views created at runtime, so they can be found again in
         * propertyValueRootLayout and replaced or removed.
         */
        public final int EDIT_TEXT_ID = 1001;
        public final int SPINNER_ID = 1002;


        private boolean isFeature;

        public PropertyDialogController(View view, boolean isFeature) {
            root = view;
            propertyNameSpinner = view.findViewById(R.id.propertyNameSpinner);
            propertyValueRootLayout = view.findViewById(R.id.propertyValueRoot);

            this.isFeature = isFeature;

            RentKeyPropertyJDtoList keys;
            List<RentPropertyTemporary> holder;
            if (isFeature) {
                keys = featureKeys;
                holder = featureEditHolder;
            } else {
                keys = requirementKeys;
                holder = requirementEditHolder;
            }


            // populate to spinner
            RentKeyPropertyJDtoList holderFitList = new RentKeyPropertyJDtoList();
            List<String> rentKeyNames = new ArrayList<>();
            rentKeyNames.add(getString(R.string.not_select));

            for (VehicleRentProperty vehicleRentProperty : keys) {

                boolean breakTheLoop = false;

                // now in holder if key exist and it was selected then remove them
                for (RentPropertyTemporary temporary : holder) {
                    // A key that doesn't allow multiple values is left out when the holder already
                    // has a live row with the same key name; deleted rows don't block it. Example:
                    // a single-value key that is already shown isn't offered again, while a
                    // multiple-allowed key always is.
                    if (temporary.getKeyName().equals(vehicleRentProperty.getKey().getKeyName())
                            && !vehicleRentProperty.getKey().getMultipleAllow()
                            && !temporary.isDeleteFlag()) {
                        breakTheLoop = true;
                        break;
                    }
                }


                if (breakTheLoop) {
                    continue;
                }

                rentKeyNames.add(vehicleRentProperty.getKey().getKeyFa());
                // holderFitList stays aligned with the names after "not selected", so spinner
                // position i maps to holderFitList index i - 1.
                holderFitList.add(vehicleRentProperty);
            }


            SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), R.layout.filter_spinner_item, rentKeyNames);
            simpleAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            simpleAdapter.setHolder(holderFitList);
            propertyNameSpinner.setOnItemSelectedListener(this);
            propertyNameSpinner.setAdapter(simpleAdapter);

        }


        @Override
        public void onShow(DialogInterface dialog) {
            this.dialog = (AlertDialog) dialog;

            // let the soft keyboard show up for the inputs of this dialog
            Window window = this.dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // The listener is set on the button itself after the dialog is shown, replacing the
            // dialog's default handling. An early return therefore keeps the dialog open, and only
            // a passing add calls dismiss.
            Button positiveBtn = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveBtn.setOnClickListener(v -> {
                if (selectedProperty == null) {
                    snackbar = Snackbar.make(v, R.string.msg_validation_select_field, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }

                PropertyType propertyType = PropertyType.getTypeByValue(selectedProperty.getKey().getType());

                // check whether user filled required fields
                if (PropertyType.isInputOnly(propertyType) && (getInputValue() == null || getInputValue().isEmpty())) {
                    Snackbar snackbar = Snackbar.make(v, R.string.msg_validation_select_field, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (PropertyType.isChooseOnly(propertyType) && selectedValue == null) {
                    Snackbar snackbar = Snackbar.make(v, R.string.msg_validation_select_field, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }

                // this property has Yes|No editing property , or Yes with positive or negative input
                if (PropertyType.isChooseWithInputOnly(propertyType)) {
                    // no value selected to Yes|No combination
                    if (selectedValue == null) {
                        Snackbar snackbar = Snackbar.make(v, R.string.msg_validation_select_field, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        return;
                    }


                    // The text is required only on the matching side: a positive choice for types
                    // that need input when positive, and a negative choice for types that need it
                    // when negative. Example: picking yes on a positive-input type with an empty
                    // field is rejected.
                    if ((PropertyType.isChooseWithPositiveInputOnly(propertyType) && selectedValue.getPositive())
                            || (PropertyType.isChooseWithNegativeInputOnly(propertyType) && !selectedValue.getPositive())) {
                        // check for value text
                        if (getInputValue() == null || getInputValue().isEmpty()) {
                            Snackbar snackbar = Snackbar.make(v, R.string.msg_validation_select_field, Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            return;
                        }
                    }
                }


                // New rows take the next negative id from the shared counter, so they never
                // collide with server ids. The key and value objects are kept for display, and
                // their ids plus the input text are kept for sending.
                RentPropertyTemporary temporary =
                        new RentPropertyTemporary(--imageFakeId, selectedProperty.getKey(),
                                selectedValue, selectedProperty.getKey().getId(),
                                selectedValue != null ? selectedValue.getId() : null,
                                getInputValue());


                temporary.setAddFlag();

                // The whole holder of this kind is redrawn, including the new row, and the redraw
                // is posted to run after this click.
                RentPropertyJDtoList willUpdated = new RentPropertyJDtoList();
                if (isFeature) {
                    featureEditHolder.add(temporary);
                    willUpdated.addAll(featureEditHolder);
                } else {
                    requirementEditHolder.add(temporary);
                    willUpdated.addAll(requirementEditHolder);
                }

                final Handler handler = new Handler();
                handler.post(() -> {
                    updateRentRequirementOrFeature(willUpdated, isFeature);
                });

                dialog.dismiss();
            });
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int index, long lastIndex) {
            if (index == 0) {
                selectedProperty = null;
                removeInput();
                removeChoose();
                return;
            }
            selectedProperty = ((RentKeyPropertyJDtoList) ((SimpleAdapter) propertyNameSpinner.getAdapter()).getHolder()).get(index - 1);
            final PropertyType propertyType = PropertyType.getTypeByValue(selectedProperty.getKey().getType());

            // An unknown type leaves selectedProperty set and leaves the value views as they were.
            if (propertyType == null) {
                if (isLogEnable()) {
                    Log.e(TAG, "could not detect type of property and ignore it!");
                }
                return;
            }

            // delete and then render text box
            if (PropertyType.isInputOnly(propertyType)) {
                selectedValue = null;
                removeChoose();
                renderInput(propertyType);
                return;
            } else if (PropertyType.isChooseOnly(propertyType)
                    || PropertyType.isChooseWithInputOnly(propertyType)) {
                // The value spinner is rebuilt for the new key. For choose-with-input types, the
                // text field appears only once a value is picked.
                removeInput();
                renderSpinner(selectedProperty, propertyType);
                return;
            }

            // Types that need neither a text field nor a value spinner have both removed.
            removeInput();
            removeChoose();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Returns null when no field is shown. A tagged field is a digit or cost field, so its
         * watcher's number is returned as a string; otherwise the typed text is returned.
         */
        String getInputValue() {
            EditText editText = propertyValueRootLayout.findViewById(EDIT_TEXT_ID);
            if (editText == null) return null;

            if (editText.getTag() != null) {
                return "" + ((WatchCostValueEdit) editText.getTag()).number;
            } else {
                return editText.getText().toString();
            }

        }

        void removeInput() {
            // find and remove all
            View view = propertyValueRootLayout.findViewById(EDIT_TEXT_ID);
            if (view == null) return;
            propertyValueRootLayout.removeView(view);
        }


        void removeChoose() {
            View view = propertyValueRootLayout.findViewById(SPINNER_ID);
            if (view == null) return;
            propertyValueRootLayout.removeView(view);
        }

        /**
         * Reuses the field already shown, so switching keys keeps a single input.
         */
        void renderInput(PropertyType propertyType) {
            final EditText editText;
            View view = propertyValueRootLayout.findViewById(EDIT_TEXT_ID);

            if (view == null) {
                editText = new EditText(root.getContext());
                editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                editText.setId(EDIT_TEXT_ID);
                editText.setTextColor(ColorHelper.getColor(R.color.colorSecondaryText));
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setFocusable(true);
                propertyValueRootLayout.addView(editText);
            } else {
                editText = (EditText) view;

            }


            // The previous watcher is removed before a new one may be added, so the field doesn't
            // pile up watchers as keys change.
            if (editText.getTag() != null) {
                editText.removeTextChangedListener((TextWatcher) editText.getTag());
            }
            // A plain text field has no tag, which getInputValue reads as free text. Digit and
            // cost fields get a WatchCostValueEdit as both watcher and tag.
            if (PropertyType.isInputText(propertyType)) {
                editText.setHint(R.string.enter_details);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                editText.setTag(null);
            } else if (PropertyType.isInputDigit(propertyType)) {

                editText.setHint(R.string.enter_digit);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                WatchCostValueEdit waitValue = new WatchCostValueEdit(0, editText);
                editText.setTag(waitValue);
                editText.addTextChangedListener(waitValue);
            } else if (PropertyType.isInputCost(propertyType)) {

                editText.setHint(R.string.count_by_currency);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                WatchCostValueEdit waitValue = new WatchCostValueEdit(0, editText);
                editText.setTag(waitValue);
                editText.addTextChangedListener(waitValue);
            }
            // Clearing last empties text left by a previous key, including the formatted starting
            // value WatchCostValueEdit writes in EDIT mode.
            editText.setText("");
        }

        void renderSpinner(VehicleRentProperty rentProperty, final PropertyType propertyType) {
            // create or find Spinner
            Spinner spinner = propertyValueRootLayout.findViewById(SPINNER_ID);
            if (spinner == null) {
                spinner = new Spinner(root.getContext());
                spinner.setId(SPINNER_ID);
                spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Added at index 0, so the value spinner sits above any text field.
                propertyValueRootLayout.addView(spinner, 0);
            }

            List<String> nameList = new ArrayList<>();
            nameList.add(getString(R.string.not_select));
            for (RentValuePropertyJDto rentValuePropertyJDto : rentProperty.getValues()) {
                nameList.add(rentValuePropertyJDto.getValueFa());
            }
            SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(), R.layout.filter_spinner_item, nameList);
            simpleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The holder is the property itself, whose values list is aligned with the names after
            // "not selected".
            simpleAdapter.setHolder(rentProperty);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long lastIndex) {
                    // "Not selected" clears the value and hides any text field that came with it.
                    if (index == 0) {
                        removeInput();
                        selectedValue = null;
                        return;
                    }

                    SimpleAdapter simpleAdapter = (SimpleAdapter) parent.getAdapter();
                    selectedValue = ((VehicleRentProperty) simpleAdapter.getHolder()).getValues().get(index - 1);

                    // Example: on a type that needs input when positive, picking a positive value
                    // shows the field, and picking a negative value removes it.
                    if (PropertyType.isChooseWithInputOnly(propertyType)) {
                        if (selectedValue.getPositive()) {
                            if (PropertyType.isChooseWithPositiveInputOnly(propertyType)) {
                                renderInput(propertyType);
                            } else {
                                removeInput();
                            }
                        } else {
                            if (PropertyType.isChooseWithNegativeInputOnly(propertyType)) {
                                renderInput(propertyType);
                            } else {
                                removeInput();

                            }
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinner.setAdapter(simpleAdapter);
        }

    }
}
