package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo; the library is
 * served by no registry): an ImageView that loads its image from a Uri through the
 * ContentResolver on a worker thread (reporting to the OnSetImageUriCompleteListener), shows a
 * crop window of the chosen aspect ratio over it (the largest that fits, centred, which the user
 * can drag), and crops the image under the window on a worker thread, handing the bitmap to the
 * OnGetCroppedImageCompleteListener.
 */
public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    /** Images are decoded down to about this many pixels on their longer side. */
    private static final int MAX_DECODE_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSetImageUriCompleteListener setImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener getCroppedImageCompleteListener;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Bitmap bitmap;

    // The crop window in bitmap pixels, and the last touch point while dragging it.
    private final RectF cropRect = new RectF();
    private float lastTouchX, lastTouchY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.setImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.getCroppedImageCompleteListener = listener;
    }

    /** With a fixed aspect ratio the crop window keeps the ratio given to setAspectRatio. */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public CropShape getCropShape() {
        return CropShape.RECTANGLE;
    }

    /** Loads the image on a worker thread; the listener is called on the main thread. */
    public void setImageUriAsync(Uri uri) {
        final Context context = getContext();
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                loaded = decode(context, uri);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    setImageBitmap(result);
                    resetCropRect();
                }
                if (setImageUriCompleteListener != null) {
                    setImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }, "CropImageView-load").start();
    }

    /**
     * Crops the image under the crop window on a worker thread. A crop larger than reqWidth x
     * reqHeight is scaled down to fit inside it, keeping its ratio (0 means no limit).
     */
    public void getCroppedImageAsync(CropShape cropShape, int reqWidth, int reqHeight) {
        final Bitmap source = bitmap;
        final RectF rect = new RectF(cropRect);
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                if (source == null) throw new IllegalStateException("no image loaded");
                cropped = crop(source, rect, reqWidth, reqHeight);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = cropped;
            final Exception failure = error;
            mainHandler.post(() -> {
                if (getCroppedImageCompleteListener != null) {
                    getCroppedImageCompleteListener.onGetCroppedImageComplete(this, result, failure);
                }
            });
        }, "CropImageView-crop").start();
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        if (uri == null) throw new IOException("no image uri");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("not an image: " + uri);
        return decoded;
    }

    private static Bitmap crop(Bitmap source, RectF rect, int reqWidth, int reqHeight) {
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(rect.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(rect.height())));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        float scale = 1f;
        if (reqWidth > 0) scale = Math.min(scale, reqWidth / (float) width);
        if (reqHeight > 0) scale = Math.min(scale, reqHeight / (float) height);
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return cropped;
    }

    /** The largest window of the aspect ratio (or the whole image) centred on the image. */
    private void resetCropRect() {
        if (bitmap == null) return;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        float left = (bitmap.getWidth() - w) / 2f;
        float top = (bitmap.getHeight() - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF window = new RectF(cropRect);
        bitmapToView().mapRect(window);
        // Darkens everything outside the crop window.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        canvas.drawPath(outside, overlayPaint);
        canvas.drawRect(window, borderPaint);
    }

    /** Maps bitmap pixels to this view's coordinates, as the ImageView draws the image. */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix();
        if (getDrawable() != null) {
            matrix.setScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(),
                    getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        }
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    /** Dragging moves the crop window over the image, keeping it inside. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                Matrix inverse = new Matrix();
                bitmapToView().invert(inverse);
                float[] delta = {event.getX() - lastTouchX, event.getY() - lastTouchY};
                inverse.mapVectors(delta);
                float dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, delta[0]));
                float dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, delta[1]));
                cropRect.offset(dx, dy);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }
}
