/*
 * Reads a color resource from the application context, calling the theme-taking getColor with no
 * theme on API 23 and later, and the one-argument form before that.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.os.Build;

import ir.solnevo.app.rentalcar.ConfigApplication;

public class ColorHelper {
    public static int getColor(int colorId) {
        if (Build.VERSION.SDK_INT >= 23)
            return ConfigApplication.getAppContext().getResources().getColor(colorId, null);
        else
            return ConfigApplication.getAppContext().getResources().getColor(colorId);
    }
}
