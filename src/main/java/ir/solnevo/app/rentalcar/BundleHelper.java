/*
 * Holds three in-memory Bundle singletons (local, global and service-shop) and the string keys
 * other screens use to read and write them. Each bundle is created on first use by its
 * synchronized getter. Typed helpers store serializable DTOs. SMS account, owner count and car
 * count go into the service-shop bundle under a constant with a user or store id appended. The
 * version/active-module object goes into the global bundle under one fixed key. The remove and
 * drop-all helpers clear one key or a whole bundle. Nothing here writes to storage, so the
 * contents last only as long as the process does.
 */
package ir.solnevo.app.rentalcar;

import android.os.Bundle;

import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;

public class BundleHelper {

    /**
     * Private constructor, because every member is static and the class is never instantiated.
     */
    private BundleHelper() {}

    //global and local variable
    private static Bundle globalBundle;
    /**
     * These fields stay null until the matching getter runs, so callers should always go through
     * the getters rather than the fields.
     */
    private static Bundle bundle;
    private static Bundle serviceShopBundle;

    public static final String IS_ADMIN_KEY = "admin";
    public static final String IS_EDIT = "editKey";
    public static final String STORE_ID_KEY = "storeId";
    public static final String GROUP_JDTO_KEY = "groupJDtoKey";
    public static final String SALE_ITEM_JDTO_KEY = "saleItemJDtoKey";
    public static final String FRONT_FIX_SERVICE_JDTO_KEY = "frontFixServiceJDtoKey";
    public static final String GEAR_OIL_SERVICE_JDTO_KEY = "gearOilServiceJDtoKey";
    public static final String BELT_SERVICE_JDTO_KEY = "beltServiceJDtoKey";
    public static final String ELECTRICITY_SERVICE_JDTO_KEY = "electricityServiceJDtoKey";
    public static final String CARWASH_SERVICE_JDTO_KEY = "carWashServiceJDtoKey";
    public static final String ENGINE_OIL_SERVICE_JDTO_KEY = "engineOilServiceJDtoKey";
    public static final String TIRE_SERVICE_JDTO_KEY = "tireServiceJDtoKey";
    public static final String FILTER_OPTIONS_MAP_KEY = "filterOptionsKey";
    public static final String SMS_ACCOUNT_JDTO_KEY = "smsAccountJDtoKey";
    public static final String TOTAL_OWNER_COUNT_JDTO_KEY = "totalOwnerCountJDtoKey";
    public static final String TOTAL_CAR_COUNT_JDTO_KEY = "totalCarrCountJDtoKey";
    public static final String MARKET_KEY = "marketKey";
    public static final String VERSION_ACTIVE_MODULE_JDTO_KEY = "versionActiveModuleJDtoKey";
    public static final String LAST_REQUEST_CACHE_KEY = "lastRequestCacheKey";
    public static final String SERVICE_JDTO_KEY = "serviceJDtoKey";
    public static final String SERVICE_SHOPJDTO_LIST = "serviceShopListKey";
    public static final String SERVICE_SHOP_JDTO_KEY = "serviceShopJDtoKey";
    public static final String SALE_JDTO_KEY = "saleJDtoKey";
    public static final String CARJDTO_OBJECT_KEY = "carJDtoObjectKey";
    public static final String CAR_OWNER_JDTO_KEY = "carOwnerJDtoKey";
    public static final String CAR_ID_KEY = "carId";


    public static final String REQUEST_CODE = "requestCode";
    public static final String CHANGE_FAV = "change-fav";
    public static final String CHANGE_SCORE = "change-score";
    public static final String FAVORITE = "fav-value";
    public static final String LAT_LNG = "latLng-value";
    public static final String SCAR_KEY = "scar";
    public static final String TRACKING_SERIALIZE_DATA = "trackingSerializeData";

    /**
     * Synchronized so that two threads cannot both see null and create separate bundles. The
     * returned Bundle is shared, and later reads and writes on it are not synchronized by this
     * class.
     */
    public static synchronized Bundle getLocalBundle(){
        if (bundle == null){
            bundle = new Bundle();
        }
        return bundle;
    }

    public static synchronized Bundle getGlobalBundle(){
        if (globalBundle == null){
            globalBundle = new Bundle();
        }
        return globalBundle;
    }

    public static synchronized Bundle getServiceShopBundle(){
        if (serviceShopBundle == null){
            serviceShopBundle = new Bundle();
        }
        return serviceShopBundle;
    }

    /**
     * The user id is appended to the key so that accounts for different users do not overwrite
     * each other. For example, userId 42 is stored under "smsAccountJDtoKey42".
     */
    public static void updateSmsAccount(SmsAccountJDto smsAccountJDto,long userId){
        getServiceShopBundle().putSerializable(BundleHelper.SMS_ACCOUNT_JDTO_KEY + userId,smsAccountJDto);
    }

    public static SmsAccountJDto getSmsAccount(long userId){
        // Returns null if nothing was stored for this id. The cast throws ClassCastException if
        // another type was put under the same key.
        return (SmsAccountJDto)getServiceShopBundle().getSerializable(BundleHelper.SMS_ACCOUNT_JDTO_KEY + userId);
    }

    public static void updateOwnerCount(CountJDto countJDto,long storeId){
        // Keyed per store, like the SMS account, so counts for different stores are kept apart.
        getServiceShopBundle().putSerializable(BundleHelper.TOTAL_OWNER_COUNT_JDTO_KEY + storeId,countJDto);
    }

    public static CountJDto getOwnerCount(long storeId){
        return (CountJDto) getServiceShopBundle().getSerializable(BundleHelper.TOTAL_OWNER_COUNT_JDTO_KEY + storeId);
    }

    public static void updateCarCount(CountJDto countJDto,long storeId){
        // Uses the same CountJDto type as the owner count but a different key prefix, so the two
        // counts for one store never collide.
        getServiceShopBundle().putSerializable(BundleHelper.TOTAL_CAR_COUNT_JDTO_KEY + storeId,countJDto);
    }

    public static CountJDto getCarCount(long storeId){
        return (CountJDto) getServiceShopBundle().getSerializable(BundleHelper.TOTAL_CAR_COUNT_JDTO_KEY + storeId);
    }

    public static void updateVersionActiveModule(VersionActiveModuleJDto versionActiveModuleJDto){
        // There is a single global entry, so each call replaces the previous value.
        getGlobalBundle().putSerializable(BundleHelper.VERSION_ACTIVE_MODULE_JDTO_KEY,versionActiveModuleJDto);
    }

    public static VersionActiveModuleJDto getVersionActiveModule(){
        return (VersionActiveModuleJDto) getGlobalBundle().getSerializable(BundleHelper.VERSION_ACTIVE_MODULE_JDTO_KEY);
    }


    public static void removeLocalKey(String key){
        getLocalBundle().remove(key);
    }

    public static void removeGlobalKey(String key){
        getGlobalBundle().remove(key);
    }

    /**
     * The key must be the bare constant, because the store id is appended here. For example,
     * removeServiceShopKey(TOTAL_OWNER_COUNT_JDTO_KEY, 7) removes "totalOwnerCountJDtoKey7", which
     * is exactly what updateOwnerCount wrote for store 7.
     */
    public static void removeServiceShopKey(String key,long storeId){
        getServiceShopBundle().remove(key + storeId);
    }

    /**
     * Empties the bundle but keeps the same instance, so references already handed out see the
     * cleared state.
     */
    public static void localDropAll(){
        getLocalBundle().clear();
    }

    public static void globalDropAll(){
        getGlobalBundle().clear();
    }

    public static void serviceShopDropAll(){
        getServiceShopBundle().clear();
    }

    public enum vehicleAction {
        ADD,
        EDIT
    }

}
