/*
 * Crops the image given by the intent's data URI at a fixed aspect ratio and returns the result to
 * the caller. onCreate reads the aspect ratio, a thumbnail size capped at 256 and an optional file
 * size from the extras, then loads the image asynchronously. The crop button asks the view for the
 * cropped bitmap at the file size. When the bitmap arrives, it may be written as a JPEG into the
 * "crop" cache directory, with its URI returned as "cache-file", and a scaled copy is attached as
 * "data". Load, crop or write errors show a toast and finish with RESULT_CANCELED.
 */
package ir.solnevo.app.rentalcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnGetCroppedImageCompleteListener {

    /**
     * The extra names below are the keys a caller puts in the launching intent; each has a default
     * if the caller omits it.
     */
    private static final String ASPECT_RATIO_X = "aspectX";

    private static final String ASPECT_RATIO_Y = "aspectY";

    private static final String RETURN_CACHE_FILE = "return-cache-file";

    private static final String OUTPUT_X = "outputX";

    private static final String OUTPUT_Y = "outputY";

    private static final String OUTPUT_FX = "outputfX";

    private static final String OUTPUT_FY = "outputfY";

    public static final String EXTRA_IMAGE_URI = "cropped_image_path";

    private CropImageView mCropImageView;
    private ImageButton cropImageBtn;
    /**
     * mOutputX/mOutputY size the "data" thumbnail and are capped at 256. mOutputfX/mOutputfY size
     * both the crop request and the cached file, and are not capped.
     */
    int mOutputX, mOutputY, mOutputfX, mOutputfY;
    boolean mReturnCacheFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // With no ratio extras the crop box is square (1:1).
        int aspectX = getIntent().getIntExtra(ASPECT_RATIO_X, 1);
        int aspectY = getIntent().getIntExtra(ASPECT_RATIO_Y, 1);
        mOutputX = getIntent().getIntExtra(OUTPUT_X, 256);
        // Caps the thumbnail side at 256. For example, 500 becomes 256 and 128 stays 128, which
        // keeps the bitmap carried inside the result intent small.
        mOutputX = mOutputX > 256 ? 256 : mOutputX;
        mOutputY = getIntent().getIntExtra(OUTPUT_Y, 256);
        mOutputY = mOutputY > 256 ? 256 : mOutputY;

        // These default to the already capped thumbnail sizes, so without OUTPUT_FX/OUTPUT_FY the
        // file and the thumbnail have the same size.
        mOutputfX = getIntent().getIntExtra(OUTPUT_FX, mOutputX);
        mOutputfY = getIntent().getIntExtra(OUTPUT_FY, mOutputY);
        mReturnCacheFile = getIntent().getBooleanExtra(RETURN_CACHE_FILE,
                false);
        Uri imageUri = getIntent().getData();
        mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageBtn = (ImageButton) findViewById(R.id.cropImageBtn);
        mCropImageView.setOnGetCroppedImageCompleteListener(this);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(aspectX, aspectY);
        // Loading is asynchronous; success or failure is reported through onSetImageUriComplete.
        mCropImageView.setImageUriAsync(imageUri);

        // Requests the crop at the file size using the view's current shape. The result arrives in
        // onGetCroppedImageComplete.
        cropImageBtn.setOnClickListener(v -> mCropImageView.getCroppedImageAsync(mCropImageView.getCropShape(), mOutputfX, mOutputfY));

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the "fa" locale, so this screen's resources resolve in that
        // language whatever the device setting is.
        super.attachBaseContext(ConfigApplication.setLocale(base, "fa"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void cropFailed() {

        // The result is set with no intent, so the caller receives null data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override

    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

        // Only a failure needs handling here; on success the view already shows the image.
        if (error != null) {

            Toast.makeText(mCropImageView.getContext(), R.string.msg_error_crop_error, Toast.LENGTH_LONG)

                    .show();

            cropFailed();

        }

    }

    @Override

    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {

        if (error == null) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();

            // Set the cache uri
            if (mReturnCacheFile) {
                FileOutputStream outputStream = null;
                String cacheDirName = "crop";
                try {
                    File croppedFileDirectory = new File(getCacheDir(),
                            cacheDirName);
                    // A single mkdir is enough because the app cache directory already exists.
                    if (!croppedFileDirectory.exists()) {
                        if (croppedFileDirectory.mkdir() == false) {
                            throw new IOException(
                                    "could not create directory.");
                        }
                    } else {
                        // Old files are deleted first, so the directory only ever holds the newest
                        // crop. Any URI returned from an earlier crop stops resolving.
                        File[] oldFiles = croppedFileDirectory.listFiles();
                        if (oldFiles != null && oldFiles.length > 0) {
                            for (File f : oldFiles) {
                                f.delete();
                            }
                        }
                    }
                    // createTempFile adds a unique middle part to the "crop" prefix and ".jpg"
                    // suffix, so the name never clashes with a file just deleted.
                    File croppedFile = File.createTempFile(cacheDirName,
                            ".jpg", croppedFileDirectory);
                    outputStream = new FileOutputStream(croppedFile);
                    Bitmap tb = bitmap;
                    // The bitmap is scaled only when a side exceeds the target, and
                    // createScaledBitmap then sets both sides exactly. For example, with a 256×256
                    // target a 600×300 bitmap becomes 256×256, while a 200×100 one is kept as is.
                    if (bitmap.getWidth() > mOutputfX
                            || bitmap.getHeight() > mOutputfY) {
                        tb = Bitmap
                                .createScaledBitmap(bitmap, mOutputfX,
                                        mOutputfY, false);
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The JPEG is compressed at quality 100 into memory first, then written to the
                    // file in one call.
                    tb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    outputStream.write(byteArray);
                    outputStream.close();
                    intent.putExtra("cache-file", croppedFile.toURI()
                            .toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mCropImageView.getContext(), R.string.msg_error_crop_error, Toast.LENGTH_LONG)
                            .show();
                    // After an I/O failure the method returns before RESULT_OK, so the caller gets
                    // only the cancel result.
                    cropFailed();
                    return;
                } finally {
                    // The stream is closed again here so that it is released on the failure path
                    // too. Closing a FileOutputStream that is already closed has no effect.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Set the bitmap data
            Bitmap tb = Bitmap.createScaledBitmap(bitmap, mOutputX, mOutputY, false);
            extras.putParcelable("data", tb);
            intent.putExtras(extras);


            setResult(RESULT_OK, intent);

            finish();

        } else {

            Toast.makeText(mCropImageView.getContext(), R.string.msg_error_crop_error, Toast.LENGTH_LONG)

                    .show();

            cropFailed();

        }

    }

}
