/*
 * Lets the owner of the shop held in memory as AUTO_SERVICE edit that shop's draft profile page
 * and logo. onCreate wires the views and then starts two RoboSpice requests: one fetches the
 * profile page, fills four text views and enables saving, the other fetches the logo and puts the
 * upload button into its delete or upload state. A new logo is chosen by tapping the logo area,
 * which runs a permission check, a gallery pick, a 256 by 256 crop and JPEG compression, after
 * which the upload button sends it. Each of the four text fields is edited in a dialog that sets
 * the field's text view and a change flag, and save sends only the flagged fields. The change
 * flags, imageLogoTemp, logoDeleteFlag and currentShop are the state these steps share.
 */
package ir.solnevo.app.rentalcar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyProfilePageRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyServiceShopLogoRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyServiceShopUpdateLogoRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateMyProfilePageRequest;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.Locale;

/**
 * The screen only works once currentShop is known, and every request below is keyed by its id.
 */
public class AgencyServiceDraftPageActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-draft-page";

    /**
     * Taken from ServiceShopHelper's in-memory store in onCreate, and never reloaded afterwards; a
     * null value ends the activity before any listener or request is set up.
     */
    ServiceShopJDto currentShop;

    private LinearLayout rootLogoLayout;

    private LinearLayout pageTitleLayout;
    private LinearLayout pageInstagramLayout;
    private LinearLayout pageCallNumberLayout;
    private LinearLayout pageDescriptionLayout;

    private TextView pageTitleTextView;
    private TextView pageInstagramTextView;
    private TextView pageCallNumberTextView;
    private TextView pageDescriptionTextView;

    private Button uploadLogoBtn;
    ImageView logoImageView;
    private Button profilePageSaveBtn;

    /**
     * Request codes that route results: 10 and 11 are matched in onActivityResult and 12 in
     * onRequestPermissionsResult. They must stay distinct from each other so the results can be
     * told apart.
     */
    private final int REQ_PICK_IMAGE_GALLERY = 10;
    private final int REQ_CROP_IMAGE = 11;
    private final int REQ_PERMISSION_WRITE = 12;

    /**
     * Set once this screen has shown the system permission prompt.
     */
    private boolean permissionAsked = false;

    /**
     * When true, the server has a logo and the upload button sends a delete; when false, the
     * button uploads imageLogoTemp. Only enableLogoDeleteState and enableLogoUploadState change
     * it, and each also sets the button label to match.
     */
    private boolean logoDeleteFlag = false;
    /**
     * Each of these four flags is set when its edit dialog is confirmed, and the save listener
     * reads them to decide which fields to send. A confirmed edit sets the flag even if the text
     * did not change.
     */
    private boolean titleChangeFlag = false;
    private boolean instagramChangeFlag = false;
    private boolean callNumberChangeFlag = false;
    private boolean descriptionChangeFlag = false;

    /**
     * Holds the JPEG bytes of the last crop, written in onActivityResult and read by the upload
     * button. While it is null or has no data, the button does nothing in upload mode.
     */
    private SImageJDto imageLogoTemp;

    @Override
    protected String getTag() {
        return TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_draft_page);
        setTitle(R.string.draft_page);

        // logo
        rootLogoLayout = (LinearLayout) findViewById(R.id.root_logo);

        // page title
        pageTitleLayout = (LinearLayout) findViewById(R.id.pageTitleLayout);
        pageInstagramLayout = (LinearLayout) findViewById(R.id.pageInstagramLayout);
        pageCallNumberLayout = (LinearLayout) findViewById(R.id.pageCallNumberLayout);
        pageDescriptionLayout = (LinearLayout) findViewById(R.id.pageDescriptionLayout);

        pageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);
        pageInstagramTextView = (TextView) findViewById(R.id.pageInstagramTextView);
        pageCallNumberTextView = (TextView) findViewById(R.id.pageCallNumberTextView);
        pageDescriptionTextView = (TextView) findViewById(R.id.pageDescriptionTextView);

        uploadLogoBtn = (Button) findViewById(R.id.upload_logo);
        profilePageSaveBtn = (Button) findViewById(R.id.profilePageSaveBtn);

        logoImageView = (ImageView) findViewById(R.id.logo_image_view);

        // Without a shop of this type there is no id to request, so the screen closes, and the
        // return keeps onCreate from using the null shop below.
        currentShop = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (currentShop == null) {
            if (isLogEnable()) {
                Log.i(TAG, "shop with type AUTO_SERVICE not found in memory.");
            }
            finish();
            return;
        }

        // When the permission is already granted the gallery opens at once. Otherwise
        // checkWritePermission prompts the user or opens settings, and onRequestPermissionsResult
        // continues to the gallery once access is granted.
        rootLogoLayout.setOnClickListener(view -> {
            if (checkWritePermission(true)) {
                picImageFromGallery();
            }
        });

        // The button starts in upload mode and disabled; the logo response later switches it to
        // delete mode and enables it if the server already holds a logo.
        enableLogoUploadState();

        // Pressing the button disables it first, so a second tap cannot send a duplicate request
        // while the first is in flight; only a failure or a fresh logo response enables it again.
        uploadLogoBtn.setEnabled(false);
        uploadLogoBtn.setOnClickListener(view -> {
            // 1- user select a new logo: upload and display new logo on create receive

            // 2- user click on delete logo btn: try delete logo from server
            if (!logoDeleteFlag) {
                if (imageLogoTemp != null && imageLogoTemp.getData() != null) {
                    uploadLogoBtn.setEnabled(false);
                    showLoadingDialog(false);
                    performUploadLogoRequest(currentShop.getId(), false, imageLogoTemp);
                }
            } else {
                uploadLogoBtn.setEnabled(false);
                showLoadingDialog(false);
                performUploadLogoRequest(currentShop.getId(), true, null);
            }
        });

        pageTitleLayout.setOnClickListener(new EditPageTitleOnClickListener(this));
        pageInstagramLayout.setOnClickListener(new EditPageInstagramOnClickListener(this));
        pageCallNumberLayout.setOnClickListener(new EditPageCallNumberOnClickListener(this));
        pageDescriptionLayout.setOnClickListener(new EditPageDescriptionOnClickListener(this));

        // Stays disabled until updateProfilePage has filled the fields from the server, so a save
        // can never send placeholder text as if it had been loaded.
        profilePageSaveBtn.setEnabled(false);
        profilePageSaveBtn.setOnClickListener(new ProfilePageSaveOnClickListener());

        // Both requests below run at the same time under this one dialog. The logo success handler
        // and the error path dismiss it, while the profile success handler does not.
        showLoadingDialog();

        performProfilePageRequest(currentShop.getId());
        performServiceShopLogoRequest(currentShop.getId(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared failure handler for every request on this screen. It closes any loading dialog, then
     * shows a long connection message when offline; when online it shows a short server message
     * and reports the error message to the server.
     */
    void triggerServerResponseError(String errorMessage) {
        dismissDialog();

        // if client not connected to internet
        if (!isInternetConnected()) {
            getSnackbar(rootLogoLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(rootLogoLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_SHORT).show();
            reportErrorToServer("DraftPage error", errorMessage, null);
        }
    }

    /**
     * Used after the server confirms a logo exists, so that the next press of the button removes
     * it.
     */
    private void enableLogoDeleteState() {
        logoDeleteFlag = true;
        uploadLogoBtn.setText(R.string.clear);
    }

    /**
     * Used at start, after a crop, and when the server reports no valid logo, so that the next
     * press uploads imageLogoTemp.
     */
    private void enableLogoUploadState() {
        logoDeleteFlag = false;
        uploadLogoBtn.setText(R.string.confirm);
    }

    /**
     * Returns true when reading images is already possible through any one of the checked
     * permissions. Otherwise it returns false, and when shouldAsking is true it either shows the
     * system prompt or opens this app's settings page. Callers start the pick only on a true
     * result.
     */
    private boolean checkWritePermission(boolean shouldAsking) {
        // permission required
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // The list that is asked for depends on the SDK level: READ_MEDIA_IMAGES plus
        // READ_MEDIA_VISUAL_USER_SELECTED from UPSIDE_DOWN_CAKE on, READ_MEDIA_IMAGES alone on
        // TIRAMISU, and WRITE_EXTERNAL_STORAGE on older levels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            };
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        }

        // user already grant permissions
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Any single grant is enough. For example, on UPSIDE_DOWN_CAKE a user who allowed only
            // selected photos fails this check but passes the next one.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        // This check runs on every SDK level, so a device that still holds the old storage grant
        // is accepted as well.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // should not check permission
        if (!shouldAsking) return false;

        // The rationale check looks only at the first permission of the list. If no rationale is
        // due after this screen has already prompted once, the app settings screen opens instead
        // of a prompt. No pick follows in that case until the user taps the logo again.
        if (!permissionAsked || ActivityCompat.shouldShowRequestPermissionRationale(
                this, permissions[0])) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, permissions, REQ_PERMISSION_WRITE);
            Toast.makeText(this, R.string.msg_user_permission_file, Toast.LENGTH_SHORT).show();
        } else {
            // Open device app settings to allow user to enable permissions
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

        return false;
    }

    /**
     * The prompt started in checkWritePermission comes back here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQ_PERMISSION_WRITE:
                // Passing false means a refusal only shows the denied toast, so no new prompt or
                // settings page follows from within this callback.
                if (checkWritePermission(false)) {
                    picImageFromGallery();
                } else {
                    // user cancel permission
                    Toast.makeText(this, R.string.msg_user_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Results arrive in two steps: the gallery pick starts the crop, and the crop result becomes
     * the pending logo. Any other request code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLogEnable()) {
            Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        }

        if (requestCode == REQ_PICK_IMAGE_GALLERY) { // REQ GALLERY
            if (resultCode == RESULT_OK) {
                if (isLogEnable()) {
                    Log.d(TAG, "got image from gallery: " + data.getData());
                }
                // A cancelled pick is not RESULT_OK, so nothing happens and the logo area stays as
                // it was.
                imageCrop(data.getData());
            }
        } else if (requestCode == REQ_CROP_IMAGE) { // REQ CROP
            if (isLogEnable()) {
                Log.d(TAG, "crop image received.");
            }
            if (data != null) {
                // The crop screen returns the bitmap in the "data" extra because imageCrop asks
                // for return-data and no cache file.
                Bitmap bitmap = data.getExtras().getParcelable("data");

                // lower the JPEG quality until the logo fits the size limit
                int quality = 80;
                byte[] imageByteArray;
                // Encodes at quality 80, then 70, 60 and so on, keeping the first result of 20480
                // bytes or less. For example, if quality 80 gives 30000 bytes and quality 70 gives
                // 18000, the 70 result is kept and the loop ends.
                do {
                    imageByteArray = DrawableHelper.compressDrawable(bitmap, Bitmap.CompressFormat.JPEG, quality);
                    if (isLogEnable()) {
                        Log.i(TAG, String.format(Locale.ENGLISH, "Compress JPEG image quality:%d, size:%s",
                                quality, imageByteArray.length));
                    }
                    // The decrement happens before the size test, so on exit quality is already 10
                    // below the value that produced the kept bytes.
                    quality -= 10;
                } while (imageByteArray.length > 20480);

                // A new object replaces any earlier pending crop, so only the most recent crop can
                // be uploaded.
                imageLogoTemp = new SImageJDto();
                imageLogoTemp.setData(imageByteArray);
                logoImageView.setImageDrawable(DrawableHelper.getDrawable(imageByteArray));
                // The crop is only shown locally at this point; nothing reaches the server until
                // the enabled button is pressed in upload mode.
                uploadLogoBtn.setEnabled(true);
                enableLogoUploadState();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // pick image intent
    private void picImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(intent, REQ_PICK_IMAGE_GALLERY);
    }

    /**
     * Starts CropActivity for a square crop scaled to 256 by 256, and the result comes back under
     * REQ_CROP_IMAGE. The read grant flag lets the crop screen open the picked Uri.
     */
    public void imageCrop(Uri picUri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.setDataAndType(picUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Asks for the bitmap inside the result extras, which is where onActivityResult reads it.
        intent.putExtra("return-data", true);
        intent.putExtra("return-cache-file", false);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If the crop screen cannot be started, the error is logged and a danger snackbar is
        // shown; the pending logo stays unchanged.
        try {
            startActivityForResult(intent, REQ_CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();

            getDangerSnackbar(rootLogoLayout, R.string.msg_error_add_image, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the shop's logo and sets the screen from it. A valid image is saved through
     * ServiceShopHelper, displayed, and puts the button in delete mode, enabled. An invalid one
     * deletes the stored logo, shows the empty image, and leaves the button in upload mode,
     * disabled. clearCache drops the cached entry first so the server is asked again.
     */
    void performServiceShopLogoRequest(final long serviceShopId, boolean clearCache) {
        // The timeout is 1000 ms when caching is off and 0 otherwise, which differs from the
        // profile request's values.
        long cacheTimeOut = isCacheOff() ? 1000L : 0L;

        MyServiceShopLogoRequest request = new MyServiceShopLogoRequest(serviceShopId);

        String cacheKey = request.createCacheKey();

        // The cache entry is removed under the same key the request is run with, so the following
        // execute cannot return the logo from before the upload.
        if (clearCache) {
            spiceManager.removeDataFromCache(SImageJDto.class, cacheKey);
        }

        spiceManager.execute(request, cacheKey, cacheTimeOut, new RequestListener<SImageJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();

                triggerServerResponseError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(SImageJDto serviceShopJDto) {
                if (isLogEnable()) {
                    Log.i(TAG, "onRequestSuccess:" + serviceShopJDto.toString());
                }

                // The success handler always dismisses the dialog, whichever branch runs; it is
                // the dismissal that closes the loading dialog opened in onCreate.
                if (serviceShopJDto.isValid()) {
                    ServiceShopHelper.saveLogo(AgencyServiceDraftPageActivity.this, serviceShopId, serviceShopJDto);
                    logoImageView.setImageDrawable(DrawableHelper.getDrawable(serviceShopJDto.getData()));

                    enableLogoDeleteState();
                    uploadLogoBtn.setEnabled(true);
                } else {
                    // A response without a valid image counts as "no logo", which also clears any
                    // copy of the logo stored by ServiceShopHelper.
                    ServiceShopHelper.deleteLogo(AgencyServiceDraftPageActivity.this, serviceShopId);
                    logoImageView.setImageDrawable(DrawableHelper.getDrawable(ir.solnevo.app.rentalcar.R.drawable.ic_image_empty_512dp));

                    enableLogoUploadState();
                    uploadLogoBtn.setEnabled(false);
                }

                dismissDialog();
            }
        });
    }

    /**
     * Sends either a delete (image data null) or an upload of image's bytes. With delete false,
     * image must not be null, because its data is read while the request is built.
     */
    void performUploadLogoRequest(final long serviceShopId,
                                  final boolean delete,
                                  final SImageJDto image) {
        // Only the request's flag and payload change between the two cases.
        MyServiceShopUpdateLogoRequest request = new MyServiceShopUpdateLogoRequest(serviceShopId,
                delete,
                delete ? null : image.getData());

        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();

                // The button was disabled when pressed, so it is enabled again here to allow a
                // retry; the delete or upload mode is left as it was.
                uploadLogoBtn.setEnabled(true);
                triggerServerResponseError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {
                if (isLogEnable()) {
                    Log.i(TAG, "onRequestSuccess: logo upload successful.");
                }

                // The same loading dialog stays up until the logo fetch below finishes and its
                // handler dismisses it.
                showLoadingDialog();
                getSuccessSnackbar(rootLogoLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT).show();
                // Refetches with the cache cleared, so the button mode and image shown match what
                // the server now holds: delete mode after an upload, upload mode after a delete.
                performServiceShopLogoRequest(currentShop.getId(), true);
            }
        });
    }

    /**
     * All four edit listeners use the same pattern: onClick builds a dialog holding an EditText
     * limited to a maximum length and filled from the current text view; onShow then replaces the
     * positive button's handler so that input failing the check leaves the dialog open.
     */
    private class EditPageTitleOnClickListener implements View.OnClickListener, DialogInterface.OnShowListener {

        private EditText editText;

        private final Context context;

        public EditPageTitleOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            // A new EditText is stored on each click, so onShow always reads the field belonging
            // to the dialog now open.
            editText = (EditText) DialogHelper.getCustomizedDialog(dialogBuilder, R.layout.dialog_edit_text, R.string.page_title, R.string.msg_user_enter_char_with_max_100)
                    .findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_text);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(100);
            editText.setFilters(filterArray);

            CharSequence text = pageTitleTextView.getText();
            editText.setText(text);
            // The whole current text is selected, so typing replaces it at once.
            editText.setSelection(0, text.length());

            // Null listeners here; the real handlers are attached in onShow, since a
            // builder-supplied handler would close the dialog even when validation fails.
            dialogBuilder.setPositiveButton(R.string.edit, null);
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setCancelable(true);

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            AlertDialog dialog = (AlertDialog) dialogInterface;

            // The buttons only exist after the dialog is shown, which is why this handler is
            // attached inside onShow.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                String editTextText = editText.getText().toString();
                // The test uses the trimmed length, so trailing spaces do not count toward the 100
                // limit, while the text is stored untrimmed.
                if (editTextText.trim().length() > 100) {
                    Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                    return;
                }
                pageTitleTextView.setText(editTextText);
                // Marks the title to be sent on the next save; the text view now holds the value
                // to send.
                titleChangeFlag = true;
                dialogInterface.dismiss();
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> dialogInterface.dismiss());
        }
    }

    /**
     * Same flow as the title dialog, with a 30-character limit, and it sets instagramChangeFlag.
     */
    private class EditPageInstagramOnClickListener implements View.OnClickListener, DialogInterface.OnShowListener {

        private EditText editText;

        private final Context context;

        public EditPageInstagramOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            editText = (EditText) DialogHelper.getCustomizedDialog(dialogBuilder, R.layout.dialog_edit_text, R.string.instagram_page, R.string.msg_user_enter_char_with_max_30)
                    .findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_text);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(30);
            editText.setFilters(filterArray);

            CharSequence text = pageInstagramTextView.getText();
            editText.setText(text);
            editText.setSelection(0, text.length());

            dialogBuilder.setPositiveButton(R.string.edit, null);
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setCancelable(true);

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            AlertDialog dialog = (AlertDialog) dialogInterface;

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                String editTextText = editText.getText().toString();
                if (editTextText.trim().length() > 30) {
                    Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                    return;
                }
                pageInstagramTextView.setText(editTextText);
                instagramChangeFlag = true;
                dialogInterface.dismiss();
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> dialogInterface.dismiss());
        }
    }

    /**
     * Same flow as the title dialog, with numeric input, a 15-character limit, and it sets
     * callNumberChangeFlag.
     */
    private class EditPageCallNumberOnClickListener implements View.OnClickListener, DialogInterface.OnShowListener {

        private EditText editText;

        private final Context context;

        public EditPageCallNumberOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            editText = (EditText) DialogHelper.getCustomizedDialog(dialogBuilder, R.layout.dialog_edit_text, R.string.call_number, R.string.enter_call_number)
                    .findViewById(R.id.editText);
            editText.setHint(R.string.call_number);
            // TYPE_CLASS_NUMBER shows a digit keyboard; the stored text is still whatever the
            // field holds.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(15);
            editText.setFilters(filterArray);

            try {
                CharSequence text = pageCallNumberTextView.getText();
                // The current text is copied only when it is all digits. The placeholder shown
                // when no number exists fails this test, so in that case the dialog opens empty
                // rather than holding the placeholder.
                if (text.toString().matches("\\d+")) {
                    editText.setText(text);
                    editText.setSelection(0, text.length());
                }
            } catch (Exception ex) {
                editText.getEditableText().clear();
            }

            dialogBuilder.setPositiveButton(R.string.edit, null);
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setCancelable(true);

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            AlertDialog dialog = (AlertDialog) dialogInterface;

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                String editTextText = editText.getText().toString();
                if (editTextText.trim().length() > 15) {
                    Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                    return;
                }
                pageCallNumberTextView.setText(editTextText);
                callNumberChangeFlag = true;
                dialogInterface.dismiss();
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> dialogInterface.dismiss());
        }
    }

    /**
     * Same flow as the title dialog, with a 255-character multi-line field that is top-aligned to
     * the right, and it sets descriptionChangeFlag.
     */
    private class EditPageDescriptionOnClickListener implements View.OnClickListener, DialogInterface.OnShowListener {

        private EditText editText;

        private final Context context;

        public EditPageDescriptionOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            editText = (EditText) DialogHelper.getCustomizedDialog(dialogBuilder, R.layout.dialog_edit_text, R.string.description, R.string.msg_user_enter_char_with_max_255)
                    .findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_text);
            // The multi-line flag lets Enter add new lines; the length filter and the onShow check
            // both cap the text at 255.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(255);
            editText.setFilters(filterArray);
            editText.setLines(2);
            editText.setMinLines(3);
            editText.setMaxLines(10);
            editText.setGravity(Gravity.TOP | Gravity.RIGHT);

            CharSequence text = pageDescriptionTextView.getText();
            editText.setText(text);
            editText.setSelection(0, text.length());

            dialogBuilder.setPositiveButton(R.string.edit, null);
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setCancelable(true);

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(this);
            alertDialog.show();
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            AlertDialog dialog = (AlertDialog) dialogInterface;

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                String editTextText = editText.getText().toString();
                if (editTextText.trim().length() > 255) {
                    Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                    return;
                }
                pageDescriptionTextView.setText(editTextText);
                descriptionChangeFlag = true;
                dialogInterface.dismiss();
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> dialogInterface.dismiss());
        }
    }

    /**
     * Handles the profile page fetch; failures go through the shared error handler.
     */
    private class ProfilePageRequestListener implements RequestListener<ProfilePageJDto> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            triggerServerResponseError(spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(ProfilePageJDto profilePage) {
            if (isLogEnable()) {
                Log.i(TAG, "onRequestSuccess get profile page:" + profilePage.toString());
            }

            // This success path does not dismiss the loading dialog itself.
            updateProfilePage(profilePage);
        }
    }

    /**
     * Copies the four fields into their text views, using a placeholder string for any field that
     * is null. It then enables the save button. It is called both after the first fetch and with
     * the server's response after a save.
     */
    private void updateProfilePage(ProfilePageJDto profilePage) {
        String pageTitle = getString(R.string.not_entered);
        if (profilePage.getTitle() != null) {
            pageTitle = profilePage.getTitle();
        }
        pageTitleTextView.setText(pageTitle);

        String instagram = getString(R.string.not_entered);
        if (profilePage.getInstagram() != null) {
            instagram = profilePage.getInstagram();
        }
        pageInstagramTextView.setText(instagram);

        String contactNumber = getString(R.string.no_call_number);
        if (profilePage.getContactNumber() != null) {
            contactNumber = profilePage.getContactNumber();
        }
        pageCallNumberTextView.setText(contactNumber);

        String description = getString(R.string.no_description);
        if (profilePage.getDescription() != null) {
            description = profilePage.getDescription();
        }
        pageDescriptionTextView.setText(description);

        // Save is enabled only from here, so it becomes available once server data has been shown.
        profilePageSaveBtn.setEnabled(true);
    }

    /**
     * The profile is cached under the request's own key; performUpdateProfilePageRequest rebuilds
     * the same key to drop this entry after a save.
     */
    void performProfilePageRequest(final long serviceShopId) {
        // one second when cache is off, otherwise one week
        long cacheTimeOut = isCacheOff() ? 1000L : 604800000L;

        MyProfilePageRequest request = new MyProfilePageRequest(serviceShopId);

        String cacheKey = request.createCacheKey();

        spiceManager.execute(request, cacheKey, cacheTimeOut, new ProfilePageRequestListener());
    }

    /**
     * Sends the partial profile, then clears the cached fetch so a later load returns the saved
     * values, and redraws the fields from the response.
     */
    void performUpdateProfilePageRequest(final long serviceShopId, ProfilePageJDto profilePage) {
        UpdateMyProfilePageRequest request = new UpdateMyProfilePageRequest(serviceShopId, profilePage);

        spiceManager.execute(request, new RequestListener<ProfilePageJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();

                triggerServerResponseError(spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(ProfilePageJDto profilePage) {
                if (isLogEnable()) {
                    Log.i(TAG, "onRequestSuccess update profile page:" + profilePage.toString());
                }

                // remove get cache
                String cacheKey = new MyProfilePageRequest(serviceShopId).createCacheKey();
                spiceManager.removeDataFromCache(ProfilePageJDto.class, cacheKey);

                getSuccessSnackbar(rootLogoLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_LONG).show();
                // The fields are redrawn from the server's response rather than the local edits,
                // so any null field in it shows its placeholder.
                updateProfilePage(profilePage);
                dismissDialog();
            }
        });
    }

    /**
     * Collects the edited fields and sends them in a single update request.
     */
    private class ProfilePageSaveOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // When nothing was edited, the success toast is shown and no request is sent.
            if (!(titleChangeFlag || callNumberChangeFlag || instagramChangeFlag || descriptionChangeFlag)) {
                Toast.makeText(getBaseContext(), R.string.msg_user_success_operation, Toast.LENGTH_LONG).show();
                return;
            }

            String pageTitle = null;
            String pageCallNumber = null;
            String pageInstagram = null;
            String pageDescription = null;

            // Each field that was not edited stays null in the request; only the flagged fields
            // carry text.
            if (titleChangeFlag) {
                pageTitle = pageTitleTextView.getText().toString();
            }
            if (callNumberChangeFlag) {
                pageCallNumber = pageCallNumberTextView.getText().toString();
            }
            if (instagramChangeFlag) {
                pageInstagram = pageInstagramTextView.getText().toString();
            }
            if (descriptionChangeFlag) {
                pageDescription = pageDescriptionTextView.getText().toString();
            }

            // For example, after editing only the title, the request holds the title, and the
            // contact number, Instagram and description are all null.
            ProfilePageJDto profilePage = new ProfilePageJDto();
            profilePage.setTitle(pageTitle);
            profilePage.setContactNumber(pageCallNumber);
            profilePage.setInstagram(pageInstagram);
            profilePage.setDescription(pageDescription);

            // The update's success handler and the shared error handler both dismiss this dialog.
            showLoadingDialog();
            performUpdateProfilePageRequest(currentShop.getId(), profilePage);
        }
    }

}
