/*
 * Reads the service shop list held in the local bundle under "serviceShopListKey". When the list
 * is absent, GlobalMemoryAndFileSettings reloads the saved copy from the file system. From that
 * list it derives shops by type, a shop by id, the current shop whose id is stored in Settings,
 * and the shops where the user is boss or worker. Roles are found by matching the technician whose
 * id equals the access info's technicianId and reading that technician's boss flag. Logos are kept
 * per shop in Settings as serialized SImageJDto.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import ir.solnevo.app.rentalcar.BundleHelper;
import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianAccessInfoJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;
import ir.solnevo.app.rentalcar.preferences.GlobalMemoryAndFileSettings;
import ir.solnevo.app.rentalcar.preferences.Settings;

import java.util.ArrayList;
import java.util.List;

public class ServiceShopHelper {

    public static ServiceShopJDtoList getServiceShopsInMemory() {
        ServiceShopJDtoList shops = (ServiceShopJDtoList) BundleHelper.
                getLocalBundle().get("serviceShopListKey");
        // Only one reload is tried. If the file load leaves the bundle empty, null is returned,
        // meaning no shops are known.
        if (shops == null) {
            // try to load service shops from file-system

            GlobalMemoryAndFileSettings.loadSavedServiceShopListInMemory(ConfigApplication.getAppContext());

            shops = (ServiceShopJDtoList) BundleHelper.
                    getLocalBundle().get("serviceShopListKey");
        }

        return shops;
    }

    @Deprecated
    public static ServiceShopJDtoList getServiceShopsByShopType(ServiceShopJDtoList shops,
                                                                ShopType shopType) {

        if (shops == null) {
            return null;
        }

        ServiceShopJDtoList filteredShops = new ServiceShopJDtoList();

        for (ServiceShopJDto shop : shops) {
            // A shop is added once for each type entry whose English name matches, ignoring case.
            for (ServiceShopTypeJDto type : shop.getShopTypes()) {
                if (type.getNameEn().equalsIgnoreCase(shopType.value)) {
                    filteredShops.add(shop);
                }
            }
        }

        return filteredShops;
    }

    public static ServiceShopJDtoList getServiceShopsInMemory(ShopType shopType) {

        ServiceShopJDtoList shops = getServiceShopsInMemory();
        // Null means no list could be loaded, whereas an empty list means none of the shops
        // matched shopType.
        if (shops == null) {
            return null;
        }

        ServiceShopJDtoList filteredShops = new ServiceShopJDtoList();
        for (ServiceShopJDto shop : shops) {
            for (ServiceShopTypeJDto type : shop.getShopTypes()) {
                if (type.getNameEn().equalsIgnoreCase(shopType.value)) {
                    filteredShops.add(shop);
                }
            }
        }

        return filteredShops;
    }

    public static ServiceShopJDto getServiceShopInMemory(long id) {
        ServiceShopJDtoList shops = getServiceShopsInMemory();
        if (shops == null) {
            return null;
        }

        // Linear scan that returns the first shop with the given id, or null.
        for (ServiceShopJDto shop : shops) {
            if (shop.getId() == id) {
                return shop;
            }
        }

        return null;
    }

    public static ServiceShopJDto getCurrentServiceShopInMemory() {
        long id = Settings.getLong(ConfigApplication.getAppContext(),
                "currentserviceshop_id", -1);
        // The -1 default means no current shop is saved, so the list is not touched at all.
        if (id < 0) {
            return null;
        }

        ServiceShopJDto serviceShop = getServiceShopInMemory(id);
        // getServiceShopsInMemory only reloads when the whole list is missing. A list in memory
        // that lacks this id is therefore reloaded from file here and searched once more.
        if (serviceShop == null) {
            // try to get from file-system

            GlobalMemoryAndFileSettings.loadSavedServiceShopListInMemory(ConfigApplication.getAppContext());

            serviceShop = getServiceShopInMemory(id);
        }

        return serviceShop;
    }

    /**
     * @return the service shop that current user is 'boss mode' and accessInfo for that shop
     */
    public static ServiceShopJDto getBossServiceShopInMemory(ShopType shopType) {
        // Skips shops with no technicians, no access info, or access marked as worker. Returns the
        // first shop, in list order, whose matching technician has boss true; a null boss flag
        // counts as false.
        ServiceShopJDtoList shops = getServiceShopsInMemory(shopType);
        if (shops == null || shops.isEmpty()) {
            return null;
        }

        ServiceShopJDto shop;
        for (int i = 0; i < shops.size(); i++) {
            shop = shops.get(i);

            List<TechnicianJDto> technicians = shop.getTechnicians();
            if (technicians == null) {
                continue;
            }

            TechnicianAccessInfoJDto shopAccessInfo = shop.getTechnicianAccessInfo();
            if (shopAccessInfo == null || shopAccessInfo.isAccessAsWorker()) {
                continue;
            }

            for (TechnicianJDto technician : technicians) {
                // longValue() compares values. Comparing two Long objects with == compares
                // references, which fails outside the small cached range. A null id throws.
                if (technician.getId().longValue() == shopAccessInfo.getTechnicianId().longValue() &&
                        PropertyHelper.pars(technician.getBoss())) {
                    return shop;
                }
            }
        }

        return null;
    }

    /**
     * @return a list of service shops that current user is 'worker mode' for that shops
     */
    public static List<ServiceShopJDto> getWorkerServiceShopInMemory(ShopType shopType) {
        // Mirror of the boss search: access must be marked as worker and the matched technician
        // must not be boss. Returns an empty list rather than null, and a shop is added once for
        // each matching technician.
        List<ServiceShopJDto> workerShops = new ArrayList<>();
        ServiceShopJDtoList shops = getServiceShopsInMemory(shopType);
        if (shops == null || shops.isEmpty()) {
            return workerShops;
        }

        ServiceShopJDto shop;
        for (int i = 0; i < shops.size(); i++) {
            shop = shops.get(i);

            List<TechnicianJDto> technicians = shop.getTechnicians();
            if (technicians == null) {
                continue;
            }

            TechnicianAccessInfoJDto shopAccessInfo = shop.getTechnicianAccessInfo();
            if (shopAccessInfo == null || !shopAccessInfo.isAccessAsWorker()) {
                continue;
            }

            for (TechnicianJDto technician : technicians) {
                if (technician.getId().longValue() == shopAccessInfo.getTechnicianId().longValue() &&
                        !PropertyHelper.pars(technician.getBoss())) {
                    workerShops.add(shop);
                }
            }
        }

        return workerShops;
    }

    public static TechnicianJDto getWorkerOfServiceShop(ServiceShopJDto shop) {
        // Finds the technician that the access info points to, whatever its role. Returns null
        // when technicians or access info are missing or no id matches; a null shop throws.
        List<TechnicianJDto> technicians = shop.getTechnicians();
        if (technicians == null) {
            return null;
        }

        TechnicianAccessInfoJDto accessInfo = shop.getTechnicianAccessInfo();
        if (accessInfo == null) {
            return null;
        }

        for (TechnicianJDto tech : technicians) {
            if (tech.getId().longValue() == accessInfo.getTechnicianId().longValue()) {
                return tech;
            }
        }

        return null;
    }

    public static boolean isBossModeOf(ServiceShopJDto shop) {
        if (shop == null) {
            return false;
        }

        // Unlike getBossServiceShopInMemory, the isAccessAsWorker flag is not checked here; only
        // the matched technician's boss flag decides.
        TechnicianJDto worker = getWorkerOfServiceShop(shop);
        if (worker == null) {
            return false; // no worker matched the current access info
        }

        return PropertyHelper.pars(worker.getBoss());
    }

    public static void removeHomeMenu(Context context) {
        // Deletes the saved "frag_home_agency_menu" setting for this context.
        Settings.remove(context, "frag_home_agency_menu");
    }

    public static VersionActiveModuleJDto getVersionActiveModuleInMemory() {
        return BundleHelper.getVersionActiveModule();
    }

    // Logo is cached in settings per service shop
    public static Drawable getLogo(Context context, long serviceShopId) {
        SImageJDto logoImage = Settings.loadSerializable(context,
                "serviceshoplogo_dto" + serviceShopId, SImageJDto.class);

        // Only a non-null image that passes isValid is decoded. Decoding uses the application
        // context's resources, not the context passed in.
        if (logoImage != null && logoImage.isValid()) {
            return DrawableHelper.getDrawable(logoImage.getData());
        }

        return null;
    }

    public static Drawable getLogo(Context context) {
        // Only the user's boss shop of type AUTO_SERVICE is used. Null means the user is boss of
        // no such shop or no logo is saved for it.
        ServiceShopJDto serviceShop = getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (serviceShop != null) {
            return getLogo(context, serviceShop.getId());
        }

        return null;
    }

    public static void saveLogo(Context context, long serviceShopId, SImageJDto logoImage) {
        // The key matches getLogo and deleteLogo; for shop id 42 it is "serviceshoplogo_dto42".
        Settings.saveSerializable(context, logoImage, "serviceshoplogo_dto" + serviceShopId);
    }

    public static void deleteLogo(Context context, long serviceShopId) {
        Settings.deleteSerializable(context, "serviceshoplogo_dto" + serviceShopId);
    }


    public static boolean isPermitToAccess(ServiceShopJDto serviceShop) {
        // Missing flags allow access: null activated counts as true, and null suspend or blocked
        // counts as false. A shop with all three null is therefore permitted, while activated
        // false, suspend true or blocked true denies it.
        boolean activated = serviceShop.getActivated() != null ?
                serviceShop.getActivated() : true;

        boolean suspend = serviceShop.getSuspend() != null ?
                serviceShop.getSuspend() : false;

        boolean blocked = serviceShop.getBlocked() != null ?
                serviceShop.getBlocked() : false;

        return activated & !suspend & !blocked;
    }
}
