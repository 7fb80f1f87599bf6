package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PublishStateJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.RegisterAgencyBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopFlagsJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatsGlobalJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;

/**
 * The admin's calls (ROLE_ADMIN; anyone else gets 403): on the rental server, publish states, ad
 * moderation and the catalogue's brands and models; on the service-car server, shop types, a
 * user by username, an agency registered for a user, and one agency's flags, owner user, SMS
 * charge, subscription days and its boss's client (S13, S14, S66, S76, S77; the admin finds
 * agencies with S6 and reads and sets their SMS account with S64 and S65).
 */
class AdminRoutes {

    static void registerRental(ApiServer api, Store store) {
        api.get("/api/v1/misc/publishState", call -> store.publishStates);

        // The state must be one of the seeded ones; the cause is kept as sent.
        api.post("/api/v1/car/{carId}/publishState", call -> {
            admin(call);
            CarJDto car = store.carOf(call.id("carId"));
            PublishStateJDto sent = call.body(PublishStateJDto.class);
            if (sent.getState() == null || store.publishStates.stream().noneMatch(p -> p.getState().equals(sent.getState()))) {
                throw new HttpError(400);
            }
            PublishStateJDto state = store.publishState(sent.getState());
            state.setCause(sent.getCause());
            car.setPublishState(state);
            return null;
        });

        // A new brand gets the "other" model, as the seeded ones do (the app lists brands from car types).
        api.post("/api/v1/car/category/{categoryId}/brand/add", call -> {
            admin(call);
            String name = name(call, "brandName");
            var category = store.categories.stream().filter(c -> c.getId() == call.id("categoryId")).findFirst()
                    .orElseThrow(() -> new HttpError(404));
            if (store.brands.stream().anyMatch(b -> b.category == category && b.name.equalsIgnoreCase(name))) {
                throw new HttpError(400);
            }
            store.addModel(store.addBrand(category, name), store.otherModel, true);
            return null;
        });

        api.put("/api/v1/car/category/brand/{brandId}/update", call -> {
            admin(call);
            String name = name(call, "newBrandName");
            CatalogueRoutes.brandOf(store, call.id("brandId")).name = name;
            return null;
        });

        // editFlag=true renames the model whose id is given; otherwise a new model of that brand.
        api.post("/api/v1/car/category/brand/{brandId}/model/add", call -> {
            admin(call);
            String name = name(call, "modelName");
            if (call.flag("editFlag")) {
                Store.Model model = store.models.stream().filter(m -> m.id == call.id("brandId")).findFirst()
                        .orElseThrow(() -> new HttpError(404));
                model.name = name;
                return null;
            }
            Store.Brand brand = CatalogueRoutes.brandOf(store, call.id("brandId"));
            if (store.models.stream().anyMatch(m -> m.brand == brand && m.name.equalsIgnoreCase(name))) {
                throw new HttpError(400);
            }
            store.addModel(brand, name, false);
            return null;
        });
    }

    static void registerServiceCar(ApiServer api, Store store) {
        registerServices(api, store);

        api.get("/api/v1/shopType", call -> store.shopTypes);

        api.get("/api/v1/user", call -> {
            admin(call);
            User user = store.users.get(call.query("username", ""));
            if (user == null) {
                throw new HttpError(404);
            }
            return user.dto;
        });

        // S4's shop made for the user with this id, activated with the seed's trial days and gift
        // SMS (or the SMS count the admin gives; 0 keeps the gift); from then on the admin's flags
        // (S13) set its state.
        api.post("/api/v1/register/{userId}/new", call -> {
            admin(call);
            User user = store.users.values().stream().filter(u -> u.dto.getId() == call.id("userId")).findFirst()
                    .orElseThrow(() -> new HttpError(404));
            ServiceShopJDto shop = AgencyRoutes.newShop(store, new Call("POST", user, Map.of(), Map.of(), call.body));
            shop.setActivated(true);
            PurchaseRoutes.addDays(shop, store.agencyTrialDays);
            SmsAccountJDto asked = call.body(RegisterAgencyBodyJDto.class).getSmsAccount();
            SmsAccountJDto sms = store.smsAccounts.get(shop.getId());
            sms.setSmsRemaining(asked != null && asked.getSmsRemaining() > 0 ? asked.getSmsRemaining() : store.agencyGiftSms);
            if (asked != null) {
                sms.setSmsEnable(Boolean.TRUE.equals(asked.getSmsEnable()));
                sms.setSmsAddCarEnable(Boolean.TRUE.equals(asked.getSmsAddCarEnable()));
            }
            return null;
        });
    }

    static void registerAgencyEdit(ApiServer api, Store store) {
        // Null flags stay as they are; the shop is answered as it now is.
        api.put("/api/v1/serviceShop/{shopId}/flags", call -> {
            admin(call);
            ServiceShopJDto shop = AgencyDirectoryRoutes.shopOf(store, call.id("shopId"));
            ServiceShopFlagsJDto f = call.body(ServiceShopFlagsJDto.class);
            shop.setBlocked(f.getBlocked() == null ? shop.getBlocked() : f.getBlocked());
            shop.setActivated(f.getActivated() == null ? shop.getActivated() : f.getActivated());
            shop.setSuspend(f.getSuspend() == null ? shop.getSuspend() : f.getSuspend());
            shop.setBlueTag(f.getBlueTag() == null ? shop.getBlueTag() : f.getBlueTag());
            shop.setIgnoreProfile(f.getIgnoreProfile() == null ? shop.getIgnoreProfile() : f.getIgnoreProfile());
            shop.setDemo(f.getDemo() == null ? shop.getDemo() : f.getDemo());
            shop.setIntroduceable(f.getIntroduceable() == null ? shop.isIntroduceable() : f.getIntroduceable());
            return shop;
        });

        api.get("/api/v1/serviceShop/{shopId}/user", call -> {
            admin(call);
            return boss(store, call).dto();
        });

        // The charge is added to what is left; a negative one is refused.
        api.post("/api/v1/sms/account/{shopId}/charge", call -> {
            admin(call);
            Object charge = call.body(Map.class).get("applyCharge");
            if (!(charge instanceof Integer) || (Integer) charge < 0) {
                throw new HttpError(400);
            }
            SmsAccountJDto sms = store.smsAccounts.get(AgencyDirectoryRoutes.shopOf(store, call.id("shopId")).getId());
            sms.setSmsRemaining(sms.getSmsRemaining() + (Integer) charge);
            return sms;
        });

        // The days run on from the subscription's end, or from now once it has ended.
        api.post("/api/v1/subscribe/account/{shopId}/chargeDay", call -> {
            admin(call);
            ServiceShopJDto shop = AgencyDirectoryRoutes.shopOf(store, call.id("shopId"));
            Integer days = call.body(SubscribeAccount.class).getApplyDay();
            if (days == null || days < 0) {
                throw new HttpError(400);
            }
            return PurchaseRoutes.addDays(shop, days);
        });

        // The client the shop's boss last called with (its User-Agent and -ver-code headers).
        api.get("/api/v1/statistics/{shopId}/global", call -> {
            admin(call);
            User boss = boss(store, call);
            StatsGlobalJDto stats = new StatsGlobalJDto();
            stats.setUserAgentData(boss.userAgent);
            stats.setAndroidVersion(boss.versionCode);
            return stats;
        });
    }

    /** The user of the boss of the shop in the path, else 404. */
    private static User boss(Store store, Call call) {
        return AgencyDirectoryRoutes.shopOf(store, call.id("shopId")).getTechnicians().stream()
                .filter(t -> Boolean.TRUE.equals(t.getBoss())).map(t -> store.user(t.getMobileNo()))
                .filter(u -> u != null).findFirst().orElseThrow(() -> new HttpError(404));
    }

    /** Any shop for the admin; else the caller's own shop as AgencyRoutes.shopOf allows it. */
    static ServiceShopJDto shopOf(Store store, Call call, boolean boss) {
        return call.user().hasRole("ROLE_ADMIN") ? AgencyDirectoryRoutes.shopOf(store, call.id("shopId"))
                : AgencyRoutes.shopOf(store, call, call.id("shopId"), boss);
    }

    /**
     * S32: the newest services of every shop for the admin, or of one shop (serviceShopId) for its
     * boss; the shop is sent with fetchServiceShop, prices with priceField.
     */
    static void registerServices(ApiServer api, Store store) {
        api.get("/api/v1/service", call -> {
            Long shopId = call.queryLong("serviceShopId");
            if (shopId == null) {
                admin(call);
            } else if (!call.user().hasRole("ROLE_ADMIN")) {
                AgencyRoutes.shopOf(store, call, shopId, true);
            }
            Long carId = call.queryLong("carId");
            List<ServiceJDto> list = new ArrayList<>();
            for (int i = store.services.size() - 1; i >= 0; i--) {
                ServiceJDto s = store.services.get(i);
                if ((shopId == null || s.getServiceShop() != null && shopId.equals(s.getServiceShop().getId()))
                        && (carId == null || s.getCar() != null && carId.equals(s.getCar().getId()))
                        && keeps(call, "deletedByAgency", s.isDeletedByAgency()) && keeps(call, "deletedByOwner", s.isDeletedByOwner())) {
                    list.add(s);
                }
            }
            List<ObjectNode> nodes = new ArrayList<>();
            for (ServiceJDto s : Pages.page(list, call)) {
                ObjectNode node = ApiServer.JSON.valueToTree(s);
                if (!call.flag("fetchServiceShop")) {
                    node.remove("serviceShop");
                }
                if (!call.flag("fetchCar")) {
                    node.remove("car");
                }
                nodes.add(node);
            }
            return nodes;
        });
    }

    private static boolean keeps(Call call, String name, boolean value) {
        String wanted = call.query(name);
        return wanted == null || Boolean.parseBoolean(wanted) == value;
    }

    static void admin(Call call) {
        if (!call.user().hasRole("ROLE_ADMIN")) {
            throw new HttpError(403);
        }
    }

    private static String name(Call call, String param) {
        String name = call.query(param);
        if (name == null || name.trim().isEmpty()) {
            throw new HttpError(400);
        }
        return name.trim();
    }
}
