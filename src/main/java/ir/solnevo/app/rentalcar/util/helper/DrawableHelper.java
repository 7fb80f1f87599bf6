/*
 * Converts between drawable resources, Drawable objects and encoded image bytes. Resource lookups
 * go through ContextCompat, with either a given Context or the application context from
 * ConfigApplication. Byte arrays are decoded into a BitmapDrawable, and bitmaps are compressed
 * back into byte arrays.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ir.solnevo.app.rentalcar.ConfigApplication;

import java.io.ByteArrayOutputStream;

public class DrawableHelper {

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Notice: application context is performed (ConfigApplication.getAppContext())
     */
    public static Drawable getDrawable(int drawableResId) {
        return getDrawable(ConfigApplication.getAppContext(), drawableResId);
    }

    public static Drawable getDrawable(byte[] decodedImage) {

        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which yields a
        // BitmapDrawable with no bitmap; a null array throws on .length.
        Drawable d = new BitmapDrawable(ConfigApplication.getAppContext().getResources(),
                BitmapFactory.decodeByteArray(decodedImage, 0,
                        decodedImage.length));

        return d;
    }

    public static byte[] compressDrawable(Drawable d, Bitmap.CompressFormat format, int quality) {
        // Only BitmapDrawable instances work here; any other Drawable subclass throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

        return compressDrawable(bitmap, format, quality);
    }

    public static byte[] compressDrawable(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // quality follows Bitmap.compress, in the range 0 to 100.
        bitmap.compress(format, quality, bos);

        return bos.toByteArray();
    }

    /**
     * Notice: application context is performed (ConfigApplication.getAppContext())
     */
    @Deprecated
    public static Drawable getSupportDrawable(int drawableResId) {
        return getDrawable(ConfigApplication.getAppContext(), drawableResId);
    }
}
