/*
 * On every launch, compares a stored marker with a fixed code. When the two differ, it stores the
 * code and clears the cached VersionActiveModuleJDto data from the request cache. It also resets a
 * flag in the global bundle on every launch.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.util.Log;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import ir.solnevo.app.rentalcar.BundleHelper;
import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceManager;

public class AppInstallUpdateHelper {

    public static void onLaunch() {
        // isFirstLaunch writes the marker as a side effect, so only the first call after the
        // stored value changes returns true.
        if (isFirstLaunch()) {
            onInstallOrUpdate();
        }

        BundleHelper.getGlobalBundle().putBoolean("frag_home_layout_anim", false);
    }

    public static boolean isFirstLaunch() {
        int versionCode = 62;
        if (Settings.getInt(ConfigApplication.getAppContext(), "app_install_update", 0) != versionCode) {
            Settings.putInt(ConfigApplication.getAppContext(), "app_install_update", versionCode);
            return true;
        }

        return false;
    }

    private static void onInstallOrUpdate() {
        if (Settings.isLogCatEnable()) Log.i("app-install", "onInstallOrUpdate.");
        try {
            new BaseSpiceManager(JacksonSpringAndroidSpiceService.class)
                    .syncRemoveDataFromCache(VersionActiveModuleJDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
