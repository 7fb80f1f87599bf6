/*
 * Lets a user manage their own rental store: its name, description and logo, plus lists of call
 * numbers, addresses and vehicles. onCreate wires the click handlers, puts every list into a
 * loading state and fires the my-store and states requests. When the store arrives its id goes
 * into storeId, and on the first load the call, address and car lists are fetched with it. Every
 * add, edit or delete is sent through spiceManager and then refetches the affected list with its
 * cache cleared, rebuilding that list's adapter through the matching prepare method. Child screens
 * (vehicle editor, gallery, cropper, map picker) report back through onActivityResult, which
 * dispatches on request code.
 */
package ir.solnevo.app.rentalcar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.ImageDimension;
import ir.solnevo.app.rentalcar.data.holder.AddressJDtoList;
import ir.solnevo.app.rentalcar.data.holder.CallContactJDtoList;
import ir.solnevo.app.rentalcar.data.holder.CarJDtoList;
import ir.solnevo.app.rentalcar.data.holder.CitiesJDtoList;
import ir.solnevo.app.rentalcar.data.holder.StateJDtoList;
import ir.solnevo.app.rentalcar.data.holder.StoreJDtoList;
import ir.solnevo.app.rentalcar.data.model.ConfirmStatus;
import ir.solnevo.app.rentalcar.data.model.dto.ImageTemporary;
import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.IdJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.dialogs.DialogActivityResultListener;
import ir.solnevo.app.rentalcar.manage.AddressAdapter;
import ir.solnevo.app.rentalcar.manage.CallNumberAdapter;
import ir.solnevo.app.rentalcar.manage.OnCheckClicked;
import ir.solnevo.app.rentalcar.manage.VehicleAdapter;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.rest.client.AddressUpdateDeleteRequest;
import ir.solnevo.app.rentalcar.rest.client.CallContactUpdateDeleteRequest;
import ir.solnevo.app.rentalcar.rest.client.CitiesRequest;
import ir.solnevo.app.rentalcar.rest.client.MyStoreAddStoreRequest;
import ir.solnevo.app.rentalcar.rest.client.MyStoreRequest;
import ir.solnevo.app.rentalcar.rest.client.MyStoreUpdate;
import ir.solnevo.app.rentalcar.rest.client.StatesRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreAddAddressRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreAddCallContactRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreAddressRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreCallContactRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreCarRequest;
import ir.solnevo.app.rentalcar.rest.client.UploadStoreLogoRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleChangeStateRequest;
import ir.solnevo.app.rentalcar.util.adapter.SimpleAdapter;
import ir.solnevo.app.rentalcar.util.async.AsyncCacheRemover;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;

/**
 * Implements OnCheckClicked so that VehicleAdapter can report a vehicle's activation toggle to
 * onCheckedChanged, which sends it to the server.
 */
public class ManageVehicleActivity extends BaseAppCompatActivity implements OnCheckClicked<CarJDto> {

    /**
     * Used as the log tag and returned from getTag.
     */
    private String TAG = "manage";
    /**
     * Request code for the map picker launched from the add-address dialog; onActivityResult
     * forwards it to addressDialog. It must differ from the other request codes and from the
     * vehicle action ordinals, because dispatch compares the bare int.
     */
    private static final int RQ_PIC_ADDRESS = 100;

    private Button addCallNumberBtn;
    private Button addAddressBtn;
    private Button seeVehicleExampleBtn;
    private Button addVehicleBtn;
    private RecyclerView callNumbersRecycleView;
    private RecyclerView addresesRecycleView;
    private RecyclerView vehiclesRecycleView;

    /**
     * Each prepare method replaces these adapters with new instances, so code must read the field
     * at the time of use rather than keep an adapter reference.
     */
    private CallNumberAdapter callNumberAdapter;
    private AddressAdapter addressAdapter;
    private VehicleAdapter vehicleAdapter;

    /**
     * Each cache key is recomputed every time its request is built, so later code can evict
     * exactly the entry the last fetch used; onCheckedChanged and the store-name dialog rely on
     * this.
     */
    private String myStoreCacheKey;
    private String callStoreCacheKey;
    private String addressStoreCacheKey;
    private String carStoreCacheKey;

    /**
     * Set to the first store in the my-store response and null until then; the add buttons return
     * early while it is null and read their count limits from it.
     */
    private StoreJDto currentStoreDto;

    private LinearLayout rootLayout;
    private LinearLayout rootStoreNameLayout;
    private LinearLayout rootStoreDescriptionLayout;
    private LinearLayout rootStoreLogoLayout;
    private TextView storeNameTextView;
    private TextView storeDescriptionTextView;
    private TextView storeDetailsStatusTextView;
    private Button uploadLogoBtn;

    ProgressBar storeDetailProgressbar;
    ImageView storeLogoImageView;
    /**
     * States list loaded once by performRequestForStates. The add-address button is only enabled
     * once this is non-null, because ListenerAddAddressDialog iterates it to fill the state
     * spinner.
     */
    private StateJDtoList stateJDtoList;

    /**
     * -1 means no store has been loaded yet; the name and description editors do nothing until it
     * changes, and the logo upload checks it too.
     */
    private long storeId = -1;

    /**
     * Holds the latest cropped logo (preview drawable plus raw bytes) between the crop result and
     * the upload click.
     */
    private ImageTemporary imageLogo;
    /**
     * Request codes for gallery pick, crop and the storage permission; each is matched in
     * onActivityResult or onRequestPermissionsResult.
     */
    private final int REQ_PICK_IMAGE_GALLERY = 10;
    private final int REQ_CROP_IMAGE = 11;
    private final int REQ_PERMISSION_WRITE = 12;

    /**
     * The add-address dialog waiting on a map-picker result; set just before the picker starts and
     * cleared when its result is handled.
     */
    private DialogActivityResultListener addressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage);
        setTitle(R.string.mange_vehicle);

        rootLayout = (LinearLayout) this.findViewById(R.id.rootLinearLayout);
        rootStoreNameLayout = (LinearLayout) findViewById(R.id.root_store_name);
        rootStoreDescriptionLayout = (LinearLayout) findViewById(R.id.root_store_description);
        rootStoreLogoLayout = (LinearLayout) findViewById(R.id.root_store_logo);
        storeNameTextView = (TextView) this.findViewById(R.id.store_name);
        storeDescriptionTextView = (TextView) this.findViewById(R.id.store_Description);
        storeDetailsStatusTextView = (TextView) this.findViewById(R.id.store_details_status);
        addCallNumberBtn = (Button) this.findViewById(R.id.add_call_number);
        addAddressBtn = (Button) this.findViewById(R.id.add_address);
        seeVehicleExampleBtn = (Button) this.findViewById(R.id.see_vehicle_example_btn);
        addVehicleBtn = (Button) this.findViewById(R.id.add_vehicle);
        callNumbersRecycleView = (RecyclerView) this.findViewById(R.id.call_numbers_recycleView);
        addresesRecycleView = (RecyclerView) this.findViewById(R.id.addresses_recycleView);
        vehiclesRecycleView = (RecyclerView) this.findViewById(R.id.vehicles_recycleView);
        storeDetailProgressbar = (ProgressBar) this.findViewById(R.id.store_details_progressbar);
        storeLogoImageView = (ImageView) this.findViewById(R.id.store_logo);
        uploadLogoBtn = (Button) this.findViewById(R.id.upload_logo);


        // Name editor: ignored until a store is loaded. It pre-fills the current name, caps input
        // at 30 characters and writes through ListenerStoreNameDialogOnClick with descriptionFlag
        // false.
        rootStoreNameLayout.setOnClickListener(v -> {
            if (storeId == -1l) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            View dialogView = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.edit, R.string.msg_select_proper_name);
            final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setHint(R.string.msg_enter_store_name);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

            //set input text if any.
            if (storeNameTextView.getText() != null) {
                editText.setText(storeNameTextView.getText());
                editText.selectAll();
            }
            builder.setPositiveButton(R.string.edit, new ListenerStoreNameDialogOnClick(editText, false))
                    .setNeutralButton(R.string.cancel, null)
                    .create()
                    .show();
        });
        // Description editor, built the same way as the name editor but with a 255-character cap
        // and descriptionFlag true, so the listener updates the description instead.
        rootStoreDescriptionLayout.setOnClickListener(v -> {
            if (storeId == -1l) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            View dialogView = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.edit, R.string.msg_enter_proper_details);
            final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setHint(R.string.store_description);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

            //set input text if any.
            if (storeDescriptionTextView.getText() != null) {
                editText.setText(storeDescriptionTextView.getText());
                editText.selectAll();
            }
            builder.setPositiveButton(R.string.edit, new ListenerStoreNameDialogOnClick(editText, true))
                    .setNeutralButton(R.string.cancel, null)
                    .create()
                    .show();
        });

        // The gallery opens at once only if storage permission is already granted; otherwise
        // checkWritePermission asks for it and onRequestPermissionsResult opens the gallery on
        // grant.
        rootStoreLogoLayout.setOnClickListener(v -> {
            if (checkWritePermission()) {
                picImageFromGallery();
            }

        });

        // The upload button stays hidden and disabled until a cropped image arrives in
        // onActivityResult.
        uploadLogoBtn.setEnabled(false);
        uploadLogoBtn.setVisibility(View.GONE);
        uploadLogoBtn.setOnClickListener(v -> {
            // Needs both a cropped image and a loaded store. The button is hidden and the store
            // rows disabled while the upload runs, so it cannot be sent twice.
            if (imageLogo != null && storeId != -1) {
                uploadLogoBtn.setEnabled(false);
                uploadLogoBtn.setVisibility(View.GONE);
                storeDetailProgressbar.setVisibility(View.VISIBLE);
                storeDetailsViewEnable(false);
                UploadStoreLogoRequest logoRequest = new UploadStoreLogoRequest(storeId, imageLogo.getData());
                spiceManager.execute(logoRequest, new RequestListener<VoidJDto>() {
                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        // On failure the button and rows come back, so the user can retry with the
                        // same image still in imageLogo.
                        spiceException.printStackTrace();
                        triggerServerRespondError();
                        uploadLogoBtn.setEnabled(true);
                        uploadLogoBtn.setVisibility(View.VISIBLE);
                        storeDetailProgressbar.setVisibility(View.GONE);
                        storeDetailsViewEnable(true);
                    }

                    @Override
                    public void onRequestSuccess(final VoidJDto response) {
                        // On success the store is refetched with its cache cleared but without
                        // reloading the lists (second argument false); prepareRootViews then loads
                        // the server's logo, and ListenerMyStoreRequest hides the progress bar.
                        if (isLogEnable()) {
                            Log.i(TAG, "logo upload successful.");
                        }
                        uploadLogoBtn.setEnabled(false);
                        uploadLogoBtn.setVisibility(View.GONE);
                        storeDetailsViewEnable(true);
                        performRequestForMyStore(true, false);
                    }
                });
            }
        });

        addCallNumberBtn.setOnClickListener(v -> {
            // Adding needs the store's limits, so nothing happens before the store loads.
            if (currentStoreDto == null) {
                return;
            }
            // Refuses once the list reaches the store's limit, e.g. with a limit of 3 and 3
            // numbers shown, only the snackbar appears.
            if (callNumberAdapter.getCallNumbers().size() >= currentStoreDto.getCallCountLimit()) {
                snackbar = Snackbar.make(rootLayout, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            View dialogView = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.add_call_number, R.string.v_space);
            final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setHint(R.string.enter_call_number);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // With a null contact the listener runs in add mode, where only the positive button
            // acts; negative and cancel just close the dialog.
            builder.setPositiveButton(R.string.add, new ListenerCallContactDialogOnClick(null, editText))
                    .setNegativeButton(R.string.cancel, new ListenerCallContactDialogOnClick(null, editText))
                    .setOnCancelListener(new ListenerCallContactDialogOnClick(null, editText))
                    .create()
                    .show();
        });

        addAddressBtn.setOnClickListener(v -> {
            // Same store and limit checks as for call numbers, using the address limit.
            if (currentStoreDto == null) {
                return;
            }
            if (addressAdapter.getAddresses().size() >= currentStoreDto.getAddressCountLimit()) {
                snackbar = Snackbar.make(rootLayout, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }

            // If any address exists, the first one is passed in so the dialog preselects its state
            // and locks the state spinner.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.add_address_dialog, null);
            AddressJDto first = null;
            if (addressAdapter.getAddresses().size() > 0) {
                first = addressAdapter.getAddresses().get(0);
            }

            ListenerAddAddressDialog dialogOnClick = new ListenerAddAddressDialog(first, dialogView);
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            // The positive button gets a null listener here; ListenerAddAddressDialog.onShow
            // replaces its click handler so the dialog can stay open when validation fails.
            builder.setCustomTitle(DialogHelper.getCustomTitle(LayoutInflater.from(this), R.string.add_address))
                    .setPositiveButton(R.string.add, null)
                    .setNegativeButton(R.string.cancel, null)
                    .setOnCancelListener(null)
                    .setView(dialogView);

            AlertDialog dialog = builder.create();
            // The dialog must be shown through this listener because the positive button only
            // exists after the dialog is shown.
            dialog.setOnShowListener(dialogOnClick);
            dialog.show();
        });

        // Opens the vehicle details screen for the fixed car id 12, passed as a long extra.
        seeVehicleExampleBtn.setOnClickListener(v -> {
            if (isLogEnable()) {
                Log.i(TAG, "click on sample car id:" + 12);
            }
            Intent intent = new Intent(getBaseContext(), VehicleDetailsActivity.class);
            intent.putExtra("carId", 12L);
            startActivity(intent);
        });

        addVehicleBtn.setOnClickListener(v -> {
            // Adding needs the store's limits and id, so nothing happens before the store loads.
            if (currentStoreDto == null) {
                return;
            }
            if (vehicleAdapter.getVehicles().size() >= currentStoreDto.getVehicleCountLimit()) {
                snackbar = Snackbar.make(rootLayout, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                snackbar.show();
                return;
            }
            // The ADD ordinal is used as the request code so onActivityResult refetches the cars
            // when the editor returns RESULT_OK.
            Intent intent = new Intent(ManageVehicleActivity.this, VehicleEditActivity.class);
            intent.putExtra("storeId", storeId);
            startActivityForResult(intent, BundleHelper.vehicleAction.ADD.ordinal());
        });
        //disable all store layout views.
        prepareCallNumberViews(true, new ArrayList<>());
        // Empty lists with the loading flag keep the add buttons disabled until each list arrives.
        prepareAddressViews(true, new ArrayList<>());
        prepareVehicleViews(true, new ArrayList<>());


        //set my store layout
        rootStoreNameLayout.setEnabled(false);
        rootStoreDescriptionLayout.setEnabled(false);

        // Clears the store cache and, on success, cascades into the call, address and car fetches.
        performRequestForMyStore(true, true);
        // States load in parallel; the add-address button is enabled only once both this and the
        // address list have arrived.
        performRequestForStates();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it requests it, adds a
     * toast when the system says a rationale should be shown, and returns false; the outcome comes
     * back to onRequestPermissionsResult under REQ_PERMISSION_WRITE.
     */
    private boolean checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_PERMISSION_WRITE);
                Toast.makeText(this, R.string.msg_user_permission_file, Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_PERMISSION_WRITE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only one permission is requested, so only the first grant result is checked; an empty result
     * array, as on a cancelled request, is treated as denied. Other request codes are ignored
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSION_WRITE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    picImageFromGallery();
                } else {
                    Toast.makeText(this, R.string.msg_user_denied, Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLogEnable()) {
            Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        }

        // Both vehicle add and edit return here; on RESULT_OK the list goes into loading and the
        // cars are refetched with the cache cleared, anything else leaves the list as is.
        if (requestCode == BundleHelper.vehicleAction.ADD.ordinal() || requestCode == BundleHelper.vehicleAction.EDIT.ordinal()) {
            if (resultCode == RESULT_OK) {
                prepareVehicleViews(true, new ArrayList<>());
                performRequestForStoreCar(true);
            }
        } else if (requestCode == RQ_PIC_ADDRESS) {
            if (addressDialog != null) {
                addressDialog.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQ_PICK_IMAGE_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (isLogEnable()) {
                    Log.d(TAG, "got image from gallery: " + data.getData());
                }
                imageCrop(data.getData());
            }
        } else if (requestCode == REQ_CROP_IMAGE) {
            if (isLogEnable()) {
                Log.d(TAG, "crop image received.");
            }

            if (data != null) {
                // The "data" bitmap becomes the preview drawable shown in storeLogoImageView.
                Bitmap bitmap = data.getExtras().getParcelable("data");

                // clear last image data
                imageLogo = new ImageTemporary(0);
                imageLogo.setDrawable(new BitmapDrawable(getResources(), bitmap));

                // "cache-file" carries a file URI string, turned into a File through URI.create.
                // If it is absent, or the file does not exist, only the preview is set and
                // imageLogo gets no bytes from a file.
                String requestedFile = data.getStringExtra("cache-file");
                if (requestedFile != null) {
                    if (isLogEnable()) {
                        Log.i(TAG,requestedFile);
                    }
                    File file = new File(URI.create(requestedFile));
                    if(!file.exists()){
                        if (isLogEnable()) {
                            Log.w(TAG,requestedFile+":not exists.");
                        }
                    }else{
                        try {
                            // These bytes are what the upload button sends in
                            // UploadStoreLogoRequest; a read error is only printed.
                            imageLogo.setData(FileUtils.readFileToByteArray(file));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                storeLogoImageView.setImageDrawable(imageLogo.getDrawable());

                // The upload button only appears once a cropped image is in place.
                uploadLogoBtn.setEnabled(true);
                uploadLogoBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Unmatched request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Launches CropActivity on the picked image with a 1:1 aspect ratio and a 256 by 256 output,
     * asking for both the bitmap and a cache file in the result. The overridden
     * startActivityForResult adds the request code as an extra; if the launch throws, a snackbar
     * reports it.
     */
    public void imageCrop(Uri uri) {
        Intent intent = new Intent(this, CropActivity.class);

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("outputfX", 600);
        intent.putExtra("outputfY", 600);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("return-cache-file",true);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQ_CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(rootLayout, R.string.msg_error_add_image, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses ACTION_PICK limited to JPEG and PNG through EXTRA_MIME_TYPES; the result comes back
     * under REQ_PICK_IMAGE_GALLERY.
     */
    private void picImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(intent, REQ_PICK_IMAGE_GALLERY);
    }

    /**
     * Enables or disables the name, description and logo rows together, used around uploads and
     * updates.
     */
    void storeDetailsViewEnable(boolean flag) {
        rootStoreNameLayout.setEnabled(flag);
        rootStoreDescriptionLayout.setEnabled(flag);
        rootStoreLogoLayout.setEnabled(flag);
    }

    /**
     * Fills the store header and enables the name and description rows. For the status line, any
     * NOT_CONFIRMED part gives not confirmed, both CONFIRMED gives confirmed, and any other mix
     * gives waiting; e.g. name CONFIRMED with the logo still pending shows waiting.
     */
    void prepareRootViews(StoreJDto storeJDto) {
        rootStoreNameLayout.setEnabled(true);
        rootStoreDescriptionLayout.setEnabled(true);
        storeNameTextView.setText(storeJDto.getName());
        storeDescriptionTextView.setText(storeJDto.getDescription());

        ConfirmStatus nameDescState = ConfirmStatus.getStatusOf(storeJDto.getNameDescStatus());
        ConfirmStatus logoState = ConfirmStatus.getStatusOf(storeJDto.getLogoStatus());

        if (nameDescState == ConfirmStatus.NOT_CONFIRMED || logoState == ConfirmStatus.NOT_CONFIRMED) {
            storeDetailsStatusTextView.setText(R.string.not_confirm);
        } else if (nameDescState == ConfirmStatus.CONFIRMED && logoState == ConfirmStatus.CONFIRMED) {
            storeDetailsStatusTextView.setText(R.string.confirmed);
        } else {
            storeDetailsStatusTextView.setText(R.string.wait_to_confirm);
        }

        // The small logo is loaded through Glide with the URL built by GlidUrlHelper; with no logo
        // the image view keeps what it already shows.
        ImageJDto logo = storeJDto.getLogo();
        if (logo != null) {
            Glide.with(getApplicationContext())
                    .load(GlidUrlHelper.build(logo.getUri(ImageDimension.SMALL)))
                    .into(storeLogoImageView);
        }
    }

    /**
     * Rebuilds the call number list with a new layout manager and adapter each time. startLoading
     * true shows the adapter's loading state and disables the add button, so callers pass an empty
     * list while a request is pending and the real list when it returns.
     */
    void prepareCallNumberViews(boolean startLoading, List<CallContactJDto> callLoad) {
        LinearLayoutManager llm = new LinearLayoutManager(ManageVehicleActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Clicking a number opens an editor pre-filled with it, offering edit, delete and cancel.
        callNumberAdapter = new CallNumberAdapter(callLoad, (dto, position) -> {
            if (isLogEnable()) {
                Log.i(TAG, "item with id=" + dto.getId() + " clicked......");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            View dialogView = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.edit, R.string.v_space);
            final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setText(dto.getNumber());
            editText.setHint(R.string.enter_call_number);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.selectAll();
            // All four actions use a listener holding this dto, which puts it in edit mode.
            builder.setPositiveButton(R.string.edit, new ListenerCallContactDialogOnClick(dto, editText))
                    .setNegativeButton(R.string.delete, new ListenerCallContactDialogOnClick(dto, editText))
                    .setNeutralButton(R.string.cancel, new ListenerCallContactDialogOnClick(dto, editText))
                    .setOnCancelListener(new ListenerCallContactDialogOnClick(dto, editText))
                    .create()
                    .show();
        });
        callNumbersRecycleView.setLayoutManager(llm);
        callNumbersRecycleView.setAdapter(callNumberAdapter);
        // The add button follows the loading flag, so no new number can be added while a request
        // is in flight.
        if (startLoading) {
            addCallNumberBtn.setEnabled(false);
            callNumberAdapter.setLoadingFlag();
        } else {
            addCallNumberBtn.setEnabled(true);
            callNumberAdapter.clearLoadingFlag();
        }
        callNumberAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the address list the same way as the call list; tapping an address opens a
     * single-field editor for its text.
     */
    void prepareAddressViews(boolean b, List<AddressJDto> myAddresses) {
        LinearLayoutManager llm = new LinearLayoutManager(ManageVehicleActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        addressAdapter = new AddressAdapter(myAddresses, (dto, position) -> {
            if (isLogEnable()) {
                Log.i(TAG, "item with id=" + dto.getId() + " clicked......");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            View dialogView = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.edit, R.string.v_space);
            final EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            editText.setText(dto.getAddress());
            editText.setHint(R.string.enter_address);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            editText.selectAll();
            // Every action uses a listener holding this dto; only edit and delete send requests.
            builder.setPositiveButton(R.string.edit, new ListenerAddressDialogOnClick(dto, editText))
                    .setNegativeButton(R.string.delete, new ListenerAddressDialogOnClick(dto, editText))
                    .setNeutralButton(R.string.cancel, new ListenerAddressDialogOnClick(dto, editText))
                    .setOnCancelListener(new ListenerAddressDialogOnClick(dto, editText))
                    .create()
                    .show();
        });
        addresesRecycleView.setLayoutManager(llm);
        addresesRecycleView.setAdapter(addressAdapter);
        // b is the loading flag: true shows loading and disables adding.
        if (b) {
            addAddressBtn.setEnabled(false);
            addressAdapter.setLoadingFlag();
        } else {
            // Adding also needs the states list. Whichever of this call and the states success
            // happens last enables the button, so the two requests can finish in either order.
            if (stateJDtoList != null) {
                addAddressBtn.setEnabled(true);
            }
            addressAdapter.clearLoadingFlag();
        }
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the vehicle list; clicking a vehicle opens the editor with the car under
     * carJDtoObjectKey and the EDIT ordinal as request code.
     */
    void prepareVehicleViews(boolean b, List<CarJDto> cars) {
        LinearLayoutManager llm = new LinearLayoutManager(ManageVehicleActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        vehicleAdapter = new VehicleAdapter(cars, (dto, position) -> {
            if (isLogEnable()) {
                Log.i(TAG, "item with id=" + dto.getId() + " clicked......");
            }
            Intent intent = new Intent(ManageVehicleActivity.this, VehicleEditActivity.class);
            intent.putExtra("storeId", storeId);
            intent.putExtra("carJDtoObjectKey", dto);
            startActivityForResult(intent, BundleHelper.vehicleAction.EDIT.ordinal());
        }, this);

        vehiclesRecycleView.setLayoutManager(llm);
        vehiclesRecycleView.setAdapter(vehicleAdapter);

        // Reserves 91dp per vehicle, or one row when empty; e.g. 3 cars at density 2.0 give 3 ×
        // 182 px = 546 px of minimum height.
        if (cars.size() > 0) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 91, getResources().getDisplayMetrics());
            vehiclesRecycleView.setMinimumHeight((int) (cars.size() * px));
        } else {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 91, getResources().getDisplayMetrics());
            vehiclesRecycleView.setMinimumHeight((int) (1f * px));
        }

        // b is the loading flag: true disables adding and shows loading.
        if (b) {
            addVehicleBtn.setEnabled(false);
            vehicleAdapter.setLoadingFlag();
        } else {

            addVehicleBtn.setEnabled(true);
            vehicleAdapter.clearLoadingFlag();
        }
        vehicleAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the snackbar text by connectivity, so a missing connection is reported apart from a
     * server failure.
     */
    void triggerServerRespondError() {
        if (!isInternetConnected()) {
            getSnackbar(rootLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(rootLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        spiceStop();
        super.onDestroy();
    }

    /**
     * Every launch from this activity, including gallery, crop and map picker, carries its request
     * code as the "requestCode" extra.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * An unchecked box means deactivate, so !checked is sent. The car cache is evicted so the next
     * fetch does not show the old state; the row itself is updated by
     * VehicleChangeRequestListener.
     */
    @Override
    public void onCheckedChanged(CarJDto dto, int position, boolean checked) {
        if (isLogEnable()) {
            Log.i(TAG, "item in position:" + position + " checked=" + checked);
        }
        performVehicleChangeRequest(position, dto.getId(), !checked);
        spiceManager.removeDataFromCache(CarJDtoList.class, carStoreCacheKey);
    }

    /**
     * Shows the store progress bar, hidden again by ListenerMyStoreRequest. With clearCache the
     * entry is evicted and ALWAYS_EXPIRED forces the network; otherwise a cached result up to an
     * hour old is accepted. triggerMoreRequest decides whether the three lists are fetched
     * afterwards.
     */
    void performRequestForMyStore(boolean clearCache, boolean triggerMoreRequest) {
        storeDetailProgressbar.setVisibility(View.VISIBLE);
        MyStoreRequest myStoreRequest = new MyStoreRequest();
        myStoreCacheKey = myStoreRequest.createCacheKey();

        if (clearCache) {
            spiceManager.removeDataFromCache(StoreJDtoList.class, myStoreCacheKey);
        }
        spiceManager.execute(myStoreRequest, myStoreCacheKey, clearCache ? DurationInMillis.ALWAYS_EXPIRED : DurationInMillis.ONE_HOUR,
                new ListenerMyStoreRequest(triggerMoreRequest));

    }

    /**
     * States are cached for a week. Failure keeps the add-address button disabled. Success enables
     * it only if the address list has finished loading; addressAdapter already exists because
     * onCreate builds it before this call.
     */
    void performRequestForStates() {
        StatesRequest statesRequest = new StatesRequest();
        spiceManager.execute(statesRequest, statesRequest.createCacheKey(), DurationInMillis.ONE_WEEK, new RequestListener<StateJDtoList>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerRespondError();
                addAddressBtn.setEnabled(false);
            }

            @Override
            public void onRequestSuccess(final StateJDtoList result) {
                stateJDtoList = result;
                if (!addressAdapter.isLoading()) {
                    addAddressBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Needs storeId, so it is only called after the store has loaded. Same cache pattern as the
     * store request: evict and force the network when clearCache is true, otherwise accept an
     * hour-old result.
     */
    void performRequestForStoreCall(boolean clearCache) {
        StoreCallContactRequest storeCallContactRequest = new StoreCallContactRequest(storeId);
        callStoreCacheKey = storeCallContactRequest.createCacheKey();

        if (clearCache) {
            spiceManager.removeDataFromCache(CallContactJDtoList.class, callStoreCacheKey);
        }
        spiceManager.execute(storeCallContactRequest, callStoreCacheKey, clearCache ? DurationInMillis.ALWAYS_EXPIRED : DurationInMillis.ONE_HOUR, new ListenerCallContactRequest());


    }

    /**
     * The caller has already put the list into loading, so the list is refetched after both
     * success and failure; without that the list would stay in its loading state.
     */
    void performRequestForCallAdd(CallContactJDto dto) {
        StoreAddCallContactRequest storeAddCallContactRequest = new StoreAddCallContactRequest(storeId, dto);

        spiceManager.execute(storeAddCallContactRequest, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerRespondError();
                performRequestForStoreCall(true);
            }

            @Override
            public void onRequestSuccess(final VoidJDto aVoid) {
                performRequestForStoreCall(true);
            }
        });
    }

    /**
     * The delete flag chooses between removing the contact and saving its changed number. Either
     * outcome refetches the list, which ends the loading state the dialog started.
     */
    void performRequestForCallUpdateDelete(final CallContactJDto dto, final boolean delete) {

        CallContactUpdateDeleteRequest deleteRequest = new CallContactUpdateDeleteRequest(dto, delete);
        spiceManager.execute(deleteRequest, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerRespondError();
                performRequestForStoreCall(true);
            }

            @Override
            public void onRequestSuccess(final VoidJDto aVoid) {
                performRequestForStoreCall(true);
            }
        });
    }

    /**
     * Same cache pattern as the call list, for the store's addresses.
     */
    void performRequestForStoreAddress(boolean clearCache) {
        StoreAddressRequest storeCallContactRequest = new StoreAddressRequest(storeId);
        addressStoreCacheKey = storeCallContactRequest.createCacheKey();
        if (clearCache) {
            spiceManager.removeDataFromCache(AddressJDtoList.class, addressStoreCacheKey);
        }
        spiceManager.execute(storeCallContactRequest, addressStoreCacheKey, clearCache ? DurationInMillis.ALWAYS_EXPIRED : DurationInMillis.ONE_HOUR, new ListenerAddressRequest());
    }

    /**
     * Refetches after both success and failure, ending the loading state started by the add
     * dialog.
     */
    void performRequestForAddressAdd(AddressJDto dto) {
        StoreAddAddressRequest storeAddAddressRequest = new StoreAddAddressRequest(storeId, dto);
        spiceManager.execute(storeAddAddressRequest, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerRespondError();
                performRequestForStoreAddress(true);
            }

            @Override
            public void onRequestSuccess(final VoidJDto aVoid) {
                performRequestForStoreAddress(true);
            }
        });
    }

    /**
     * Sends the store id with the address; delete chooses removal over update, and either outcome
     * refetches the list.
     */
    void performRequestForAddressUpdateDelete(final AddressJDto dto, boolean delete) {

        AddressUpdateDeleteRequest deleteRequest = new AddressUpdateDeleteRequest(storeId, dto, delete);
        spiceManager.execute(deleteRequest, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerRespondError();
                performRequestForStoreAddress(true);
            }

            @Override
            public void onRequestSuccess(final VoidJDto aVoid) {
                performRequestForStoreAddress(true);
            }
        });
    }

    /**
     * Cars use a one-minute cache. When clearing, the removal Future is awaited in
     * AsyncCacheRemover before the fetch runs, so the request does not read the entry still being
     * removed. Without a Future, or without clearCache, the fetch runs at once.
     */
    void performRequestForStoreCar(boolean clearCache) {
        final StoreCarRequest storeCarRequest = new StoreCarRequest(storeId);

        carStoreCacheKey = storeCarRequest.createCacheKey();

        if (clearCache) {
            Future removal = spiceManager.removeDataFromCache(CarJDtoList.class, carStoreCacheKey);
            if (removal != null) {
                new AsyncCacheRemover(this,()->{
                    spiceManager.execute(storeCarRequest, carStoreCacheKey, DurationInMillis.ONE_MINUTE, new ListenerCarRequest());
                }).execute(removal);
                return;
            }
        }
        spiceManager.execute(storeCarRequest, carStoreCacheKey, DurationInMillis.ONE_MINUTE, new ListenerCarRequest());

    }

    /**
     * The listener receives !deActive, the requested active state, so it can set or undo the row
     * on the result.
     */
    void performVehicleChangeRequest(final int position, long carId, boolean deActive) {
        VehicleChangeStateRequest changeRequest = new VehicleChangeStateRequest(carId, deActive);
        spiceManager.execute(changeRequest, new VehicleChangeRequestListener(position, !deActive));
    }

    // ****************************************************************************** //
    // **                          INNER CLASSES                                   ** //
    // ****************************************************************************** //
    private class ListenerMyStoreRequest implements RequestListener<StoreJDtoList> {

        /**
         * True only for the initial load and after creating a store, when the three lists must be
         * fetched for the new storeId.
         */
        private final boolean loadOtherRequest;

        public ListenerMyStoreRequest(boolean loadOtherRequest) {

            this.loadOtherRequest = loadOtherRequest;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // On failure the progress bar is hidden but the store rows stay as they were and the
            // lists stay in loading.
            spiceException.printStackTrace();
            storeDetailProgressbar.setVisibility(View.GONE);
            triggerServerRespondError();
        }

        @Override
        public void onRequestSuccess(final StoreJDtoList response) {
            storeDetailProgressbar.setVisibility(View.GONE);
            if (isLogEnable()) {
                Log.i(TAG, response.toString());
            }
            // Only the first store in the response is managed.
            storeDetailsViewEnable(true);
            if (response.size() > 0) {
                currentStoreDto = response.get(0);
                storeId = currentStoreDto.getId();
                prepareRootViews(currentStoreDto);
                // Lists are read from cache when possible; updates that pass false here leave the
                // lists untouched.
                if (loadOtherRequest) {
                    performRequestForStoreCall(false);
                    performRequestForStoreAddress(false);
                    performRequestForStoreCar(false);
                }
            } else {
                //at first user must create new store, to add new vehicle.
                new CreateStoreDialog();

            }
        }
    }

    /**
     * Handles the call list fetch: success rebuilds the list without the loading flag; failure
     * only shows the error, leaving the list as it was.
     */
    private class ListenerCallContactRequest implements RequestListener<CallContactJDtoList> {
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerRespondError();
        }

        @Override
        public void onRequestSuccess(final CallContactJDtoList response) {
            if (isLogEnable()) {
                Log.i(TAG, response.toString());
            }
            prepareCallNumberViews(false, response);
        }
    }

    /**
     * Handles the address list fetch, the same way as the call list.
     */
    private class ListenerAddressRequest implements RequestListener<AddressJDtoList> {
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerRespondError();
        }

        @Override
        public void onRequestSuccess(final AddressJDtoList response) {
            if (isLogEnable()) {
                Log.i(TAG, response.toString());
            }
            prepareAddressViews(false, response);
        }
    }

    /**
     * Handles the car list fetch, the same way as the call list.
     */
    private class ListenerCarRequest implements RequestListener<CarJDtoList> {
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerRespondError();
        }

        @Override
        public void onRequestSuccess(final CarJDtoList response) {
            if (isLogEnable()) {
                Log.i(TAG, response.toString());
            }
            prepareVehicleViews(false, response);
        }
    }

    /**
     * checked is the active state the user asked for. For example, unchecking sends deActive true
     * and stores checked false: success sets deactivate to true, failure sets it back to false so
     * the row shows its old state.
     */
    private class VehicleChangeRequestListener implements RequestListener<VoidJDto> {
        private final int position;
        private final boolean checked;

        public VehicleChangeRequestListener(final int position, final boolean checked) {
            this.position = position;
            this.checked = checked;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerRespondError();
            vehicleAdapter.getItemInPosition(position).setDeactivate(checked);
            vehicleAdapter.notifyItemChanged(position);
        }

        @Override
        public void onRequestSuccess(final VoidJDto aVoid) {
            if (isLogEnable()) {
                Log.i(TAG, "change car state successfully");
            }
            vehicleAdapter.getItemInPosition(position).setDeactivate(!checked);
            vehicleAdapter.notifyItemChanged(position);
        }
    }

    /**
     * A null call means add mode, where only the positive button acts. Otherwise it is edit mode:
     * positive saves a new number, negative deletes and neutral or cancel only close.
     */
    private class ListenerCallContactDialogOnClick implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final CallContactJDto call;
        private EditText editText;


        public ListenerCallContactDialogOnClick(CallContactJDto call, EditText editText) {
            this.call = call;
            this.editText = editText;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (call == null) {
                //create new CallContact.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //add action.
                        CallContactJDto newCall = new CallContactJDto();
                        // A rejected number only shows a snackbar; the dialog still closes, so the
                        // typed text is lost.
                        String number = editText.getText().toString();
                        if (!isValid(number)) {
                            break;
                        }
                        newCall.setNumber(number);
                        // The list goes into loading before the request; the refetch after the
                        // request ends it.
                        prepareCallNumberViews(true, new ArrayList<>());
                        performRequestForCallAdd(newCall);
                        break;
                }
            } else {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String number = editText.getText().toString();
                        if (!isValid(number)) {
                            break;
                        }
                        prepareCallNumberViews(true, new ArrayList<>());
                        // The number is changed on the shown dto before sending, so the update
                        // request carries the new value.
                        call.setNumber(editText.getText().toString());
                        performRequestForCallUpdateDelete(call, false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //delete action.
                        prepareCallNumberViews(true, new ArrayList<>());
                        performRequestForCallUpdateDelete(call, true);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        //cancel action. close dialog
                        break;
                }
            }
        }

        /**
         * Accepts 4 to 15 characters; "123" (3) and a 16-digit string are both rejected. Only the
         * length is checked, since the input type already restricts the keyboard to numbers.
         */
        private boolean isValid(String number) {
            if (number.length() > 15 || number.length() < 4) {
                Snackbar.make(rootLayout, R.string.msg_validation_invalid_input, Snackbar.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Cancelling leaves everything unchanged.
         */
        @Override
        public void onCancel(final DialogInterface dialog) {

        }
    }

    /**
     * Edit and delete for an existing address. Positive writes the new text into the dto and sends
     * an update, without the length check the add dialog applies; negative deletes; other actions
     * do nothing.
     */
    private class ListenerAddressDialogOnClick implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private AddressJDto address;
        private EditText editText;


        public ListenerAddressDialogOnClick(AddressJDto address, EditText editText) {
            this.address = address;
            this.editText = editText;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    address.setAddress(editText.getText().toString());
                    prepareAddressViews(true, new ArrayList<>());
                    performRequestForAddressUpdateDelete(address, false);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    prepareAddressViews(true, new ArrayList<>());
                    performRequestForAddressUpdateDelete(address, true);
                    break;
            }
        }

        /**
         * Cancelling leaves everything unchanged.
         */
        @Override
        public void onCancel(final DialogInterface dialog) {

        }
    }

    /**
     * Drives the add-address dialog: chained state and city spinners, a map location picked in a
     * separate activity, and validation on the add button. It is kept as addressDialog while the
     * map picker is open so the result reaches it.
     */
    private class ListenerAddAddressDialog implements DialogInterface.OnShowListener, DialogInterface.OnCancelListener,DialogActivityResultListener {
        private AddressJDto address;
        private View rootView;
        private Spinner stateSpinner;
        private Spinner citySpinner;
        private EditText editText;
        private Button btnMapLocation;
        private TextView textMapLocation;
        private StateJDto selectedState;
        private CityJDto selectedCity;
        private LocationJDto selectLocation;

        public ListenerAddAddressDialog(AddressJDto address, View rootView) {
            this.address = address;
            this.rootView = rootView;

            stateSpinner = (Spinner) rootView.findViewById(R.id.stateSpinner);
            citySpinner = (Spinner) rootView.findViewById(R.id.citySpinner);
            editText = (EditText) rootView.findViewById(R.id.address);
            btnMapLocation = (Button) rootView.findViewById(R.id.btnMapLocation);

            textMapLocation = (TextView) rootView.findViewById(R.id.textMapLocation);

            // Position 0 is a "not selected" entry, so state i of stateJDtoList sits at spinner
            // position i + 1. The adapter keeps the list as its holder so selections can be mapped
            // back.
            List<String> spinnerData = new ArrayList<>();
            spinnerData.add(getString(R.string.not_select));
            for (StateJDto stateJDto : stateJDtoList) {
                spinnerData.add(stateJDto.getState());
            }
            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), R.layout.filter_spinner_item, spinnerData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setHolder(stateJDtoList);
            stateSpinner.setAdapter(adapter);

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Performing action onItemSelected and onNothing selected
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Position 0 clears the selection; e.g. position 3 maps to hld.get(2).
                    // Choosing a state fetches its cities to fill the city spinner.
                    if (position == 0) {
                        selectedState = null;
                        return;
                    }
                    SimpleAdapter arrayAdapter = (SimpleAdapter) stateSpinner.getAdapter();
                    StateJDtoList hld = (StateJDtoList) arrayAdapter.getHolder();
                    selectedState = hld.get(position - 1);
                    clientPerformRequestForStateCities(selectedState.getId().intValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Matches the first address's state by name, starting after the placeholder, and locks
            // the spinner so a new address stays in that state. The loop keeps the last matching
            // position.
            if (address != null) {
                for (int i = 1; i < spinnerData.size(); i++) {
                    if (spinnerData.get(i).equals(address.getCity().getState())) {
                        stateSpinner.setSelection(i);
                    }
                }
                stateSpinner.setEnabled(false);
            }
            // Passes a starting point to the picker under "latLng-value". The city is written
            // second under the same key, so a selected city's location overrides the state's.
            btnMapLocation.setOnClickListener(v -> {
                Intent intent = new Intent(ManageVehicleActivity.this, PikAddressActivity.class);
                if (selectedState != null && selectedState.getLocation() != null) {
                    intent.putExtra("latLng-value", new LatLng(selectedState.getLocation().getLatitude(), selectedState.getLocation().getLongitude()));
                }
                if (selectedCity != null && selectedCity.getLocation() != null) {
                    intent.putExtra("latLng-value", new LatLng(selectedCity.getLocation().getLatitude(), selectedCity.getLocation().getLongitude()));
                }
                // Registered before launching so onActivityResult can forward the picked location
                // to this dialog.
                addressDialog = ListenerAddAddressDialog.this;
                startActivityForResult(intent, RQ_PIC_ADDRESS);
            });
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Replacing the positive click handler keeps the dialog open on invalid input. Checks
            // run in order: state, city, non-empty text, at least 10 characters, picked location;
            // the first failure shows its snackbar and stops.
            AlertDialog dialog = (AlertDialog) dialogInterface;
            final Button buttonAdd = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            buttonAdd.setOnClickListener(v -> {
                if (selectedState == null) {
                    snackbar = Snackbar.make(buttonAdd, R.string.msg_error_enter_state, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (selectedCity == null) {
                    snackbar = Snackbar.make(buttonAdd, R.string.msg_error_enter_city, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (editText.getText().toString().isEmpty()) {
                    snackbar = Snackbar.make(buttonAdd, R.string.msg_error_enter_address, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (editText.getText().toString().length() < 10) {
                    snackbar = Snackbar.make(buttonAdd, R.string.msg_error_invalid_address, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                if (selectLocation == null) {
                    snackbar = Snackbar.make(buttonAdd, R.string.msg_validation_select_location, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }

                // The local selectedCity shadows the field, hence the qualified references. The
                // new city carries only the state and city names taken from the selections.
                CityJDto selectedCity = new CityJDto();
                selectedCity.setState(ListenerAddAddressDialog.this.selectedState.getState());
                selectedCity.setCity(ListenerAddAddressDialog.this.selectedCity.getCity());
                AddressJDto newAddress = new AddressJDto();
                newAddress.setAddress(editText.getText().toString());
                newAddress.setCity(selectedCity);
                newAddress.setLocation(selectLocation);

                // The list goes into loading and the dialog closes only after every check has
                // passed.
                prepareAddressViews(true, new ArrayList<>());
                performRequestForAddressAdd(newAddress);
                dialog.dismiss();

            });

        }

        @Override
        public void onCancel(final DialogInterface dialog) {

        }

        /**
         * Clears addressDialog whatever the result. On RESULT_OK the location is stored and shown
         * with "%f" in the default locale, e.g. 12.5 and 3.25 become "12.500000,3.250000" in an
         * English locale; any other result shows a toast and leaves the location as it was.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if(requestCode ==RQ_PIC_ADDRESS){
                addressDialog = null;
                if(resultCode==RESULT_OK){
                    LatLng latLng = data.getParcelableExtra("latLng-value");
                    textMapLocation.setText(String.format(Locale.getDefault(), "%f,%f", latLng.latitude,latLng.longitude));

                    selectLocation = new LocationJDto(latLng.latitude, latLng.longitude);
                }else{
                    Toast.makeText(rootView.getContext(), R.string.msg_validation_select_location, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Cities are cached for a day per state. Each success builds a new city adapter with the
         * same placeholder-first layout as the states and a new selection listener.
         */
        private void clientPerformRequestForStateCities(int stateId) {
            CitiesRequest request = new CitiesRequest(stateId);
            spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ONE_DAY, new RequestListener<CitiesJDtoList>() {
                @Override
                public void onRequestFailure(final SpiceException spiceException) {
                    spiceException.printStackTrace();
                    triggerServerRespondError();
                }

                @Override
                public void onRequestSuccess(final CitiesJDtoList cityJDtos) {
                    List<String> spinnerData = new ArrayList<>();
                    spinnerData.add(getString(R.string.not_select));
                    for (CityJDto cityJDto : cityJDtos) {
                        spinnerData.add(cityJDto.getCity());
                    }
                    SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), R.layout.filter_spinner_item, spinnerData);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter.setHolder(cityJDtos);
                    citySpinner.setAdapter(adapter);

                    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        // Performing action onItemSelected and onNothing selected
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // Position 0 clears the city; otherwise position n maps to index n - 1
                            // of the held list.
                            if (position == 0) {
                                selectedCity = null;
                                return;
                            }
                            SimpleAdapter arrayAdapter = (SimpleAdapter) citySpinner.getAdapter();
                            CitiesJDtoList hld = (CitiesJDtoList) arrayAdapter.getHolder();
                            selectedCity = hld.get(position - 1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            });

        }
    }

    /**
     * Saves either the name or the description, chosen by descriptionFlag. The text view is
     * updated before the request, and the store is refetched on success; on failure the views are
     * re-enabled and the typed text stays on screen.
     */
    private class ListenerStoreNameDialogOnClick implements DialogInterface.OnClickListener {

        private EditText editText;
        private final boolean descriptionFlag;

        public ListenerStoreNameDialogOnClick(EditText editText, boolean descriptionFlag) {
            this.editText = editText;
            this.descriptionFlag = descriptionFlag;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Posting to a Handler runs the update after this click callback returns and the
                // dialog is dismissed below.
                Handler handler = new Handler();
                Runnable r = () -> {
                    // Only the id and the edited field are set, so the update carries a single
                    // changed value.
                    StoreJDto storeJDto = new StoreJDto();
                    storeJDto.setId(storeId);

                    if (descriptionFlag) {
                        storeJDto.setDescription(editText.getText().toString());
                        storeDescriptionTextView.setText(storeJDto.getDescription());
                    } else {
                        storeJDto.setName(editText.getText().toString());
                        storeNameTextView.setText(storeJDto.getName());
                    }

                    storeDetailProgressbar.setVisibility(View.VISIBLE);
                    storeDetailsViewEnable(false);

                    MyStoreUpdate myStoreUpdate = new MyStoreUpdate(storeJDto);
                    spiceManager.execute(myStoreUpdate, new RequestListener<VoidJDto>() {
                        @Override
                        public void onRequestFailure(final SpiceException spiceException) {
                            spiceException.printStackTrace();
                            storeDetailProgressbar.setVisibility(View.GONE);
                            storeDetailsViewEnable(true);
                            triggerServerRespondError();
                        }

                        @Override
                        public void onRequestSuccess(final VoidJDto aVoid) {
                            // Refetches with the cache cleared but without reloading the lists;
                            // ListenerMyStoreRequest hides the progress bar and re-enables the
                            // rows.
                            performRequestForMyStore(true, false);
                        }
                    });
                    // The cached store is also evicted right after the update is submitted.
                    if(ManageVehicleActivity.this.myStoreCacheKey!=null) {
                        spiceManager.removeDataFromCache(StoreJDtoList.class, ManageVehicleActivity.this.myStoreCacheKey);
                    }
                };
                handler.post(r);

            }
            dialog.dismiss();
        }
    }

    /**
     * Shown when the user has no store. The constructor builds and shows a non-cancelable dialog
     * with a single name field, so the user must either create a store or leave the screen.
     */
    private class CreateStoreDialog implements DialogInterface.OnClickListener {
        EditText editText = new EditText(ManageVehicleActivity.this);

        public CreateStoreDialog() {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            editText.setLayoutParams(params);
            editText.setHint(R.string.msg_enter_store_name);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

            //set input text if any.
            if (storeNameTextView.getText() != null) {
                editText.setText(storeNameTextView.getText());
                editText.selectAll();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageVehicleActivity.this);
            builder.setTitle(R.string.new_store)
                    .setMessage(R.string.msg_user_create_new_store)
                    .setView(editText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.create, this)
                    .setNeutralButton(R.string.cancel, this);
            AlertDialog dialog = builder.create();
            // Together with setCancelable(false), neither back nor an outside touch can dismiss
            // this dialog without a choice.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Handler handler = new Handler();
                Runnable r = () -> {
                    StoreJDto storeJDto = new StoreJDto();
                    // storeId still holds its last value, -1 when no store has loaded yet.
                    storeJDto.setId(storeId);

                    storeJDto.setName(editText.getText().toString());

                    MyStoreAddStoreRequest myStoreAddStoreRequest = new MyStoreAddStoreRequest(storeJDto);
                    spiceManager.execute(myStoreAddStoreRequest, new RequestListener<IdJDto>() {
                        @Override
                        public void onRequestFailure(final SpiceException spiceException) {
                            spiceException.printStackTrace();
                            triggerServerRespondError();
                        }

                        @Override
                        public void onRequestSuccess(final IdJDto storeId) {
                            // Reloads the store with the cache cleared and the cascade on, so the
                            // lists are fetched for the new store's id.
                            performRequestForMyStore(true, true);
                        }
                    });
                };
                handler.post(r);

            } else {
                // Choosing cancel finishes the activity, since nothing here works without a store.
                finish();
            }
            dialog.dismiss();
        }
    }
}
