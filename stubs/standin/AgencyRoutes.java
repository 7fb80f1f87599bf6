package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ServiceShopQueryJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.AddCarBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.RegisterAgencyBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.util.GuestHelper;

/**
 * An agency's registration, its cars and owners, the owners' booklets, and what the agency
 * workspace reads (service-car server): S4, S11, S12, S22, S26-S31, S33, S60, S64 and both
 * WebSockets.
 */
class AgencyRoutes {

    static final String MOBILE = "^09\\d{9}$";

    static void register(ApiServer api, Store store) {
        // A shop registered in the app waits for its free registration package (PurchaseRoutes):
        // not activated, with no subscription days and no SMS until the package gives them.
        api.post("/api/v1/register/my/new", call -> {
            ServiceShopJDto shop = newShop(store, call);
            shop.setActivated(false);
            store.awaitingRegistration.add(shop.getId());
            return null;
        });

        // An introducer as the registration screen shows it: title and its boss's name.
        api.get("/api/v1/serviceShop/asIntroduceable", call -> {
            ServiceShopJDto shop = introduceable(store, call.query("identifierCode", ""));
            ServiceShopJDto shown = new ServiceShopJDto();
            shown.setId(shop.getId());
            shown.setIdentifierCode(shop.getIdentifierCode());
            shown.setTitle(shop.getTitle());
            TechnicianJDto boss = shop.getTechnicians().get(0);
            shown.setTechnicians(List.of(new TechnicianJDto(boss.getFirstName(), boss.getLastName())));
            return shown;
        });

        api.get("/api/v1/serviceShop/query", call -> {
            long shopId = shopOf(store, call, call.queryLong("shopId"), false).getId();
            ServiceShopQueryJDto query = new ServiceShopQueryJDto();
            if (call.flag("fetchSmsAccount")) {
                query.setSmsAccount(store.smsAccounts.get(shopId));
            }
            if (call.flag("fetchOwnerCount")) {
                query.setOwnerCount(count(store.owners.getOrDefault(shopId, Collections.emptyList()).size()));
            }
            if (call.flag("fetchCarCount")) {
                query.setCarCount(count(store.carsOfShop(shopId).size()));
            }
            return query;
        });

        api.get("/api/v1/sms/account/{shopId}", call -> store.smsAccounts.get(AdminRoutes.shopOf(store, call, false).getId()));

        api.get("/api/v1/group/{shopId}", call -> Pages.page(
                store.groups.getOrDefault(shopOf(store, call, call.id("shopId"), false).getId(), Collections.emptyList()), call));

        api.get("/api/v1/owner", call -> owners(store, call));
        api.socket("/ws/api/v1/owner", call -> owners(store, call));
        api.get("/api/v1/car", call -> cars(store, call));
        api.socket("/ws/api/v1/car", call -> cars(store, call));

        // The owner is the shop's owner of that mobile, added if new; the track id counts the
        // shop's cars.
        api.post("/api/v1/car", call -> {
            AddCarBodyJDto body = call.body(AddCarBodyJDto.class);
            ServiceShopJDto shop = shopOf(store, call, body.getServiceShopId(), false);
            SCarJDto car = new SCarJDto();
            car.setId(store.newId());
            car.setTrackId(String.valueOf(store.shopCars.stream().filter(c -> c.getServiceShop() == shop).count() + 1));
            car.setServiceShop(shop);
            car.setCarType(carType(store, call.queryLong("carTypeId")));
            CarOwnerJDto owner = owner(store, shop, body.getMobileNo(), body.getOwnerName());
            car.setCarOwners(new ArrayList<>(List.of(owner)));
            car.setOwnerName(blank(body.getOwnerName()) ? owner.getOwnerName() : body.getOwnerName().trim());
            car.setPlate(blank(body.getPlate()) ? null : body.getPlate().trim());
            car.setGroup(body.getGroupId() == null ? null : group(store, shop, body.getGroupId()));
            store.shopCars.add(car);
            store.carAddedAt.put(car.getId(), new Date());
            return car;
        });

        // Only what the body carries changes; the group changes only with its flag set.
        api.put("/api/v1/car/{carId}", call -> {
            AddCarBodyJDto body = call.body(AddCarBodyJDto.class);
            ServiceShopJDto shop = shopOf(store, call, body.getServiceShopId(), true);
            SCarJDto car = carOfShop(store, call.id("carId"), shop);
            if (body.getCarTypeId() != null) {
                car.setCarType(carType(store, body.getCarTypeId()));
            }
            if (body.getMobileNo() != null) {
                car.setCarOwners(new ArrayList<>(List.of(owner(store, shop, body.getMobileNo(), body.getOwnerName()))));
            }
            if (!blank(body.getOwnerName())) {
                car.setOwnerName(body.getOwnerName().trim());
            }
            if (body.isGroupChangedFlag()) {
                car.setGroup(body.getGroupId() == null ? null : group(store, shop, body.getGroupId()));
            }
            if (body.getPlate() != null) {
                car.setPlate(blank(body.getPlate()) ? null : body.getPlate().trim());
            }
            return car;
        });

        // The booklet: the caller's own cars, with their shops.
        api.get("/api/v1/car/my", call -> {
            UserJDto user = call.user().dto;
            Long userId = call.queryLong("userId");
            if (userId != null && !userId.equals(user.getId())) {
                throw new HttpError(403);
            }
            return Pages.page(store.carsOfOwner(user.getMobile()), call);
        });

        // The owner drops a car from the booklet; the shop keeps it.
        api.delete("/api/v1/car/{carId}/owner/my", call -> {
            SCarJDto car = store.car(call.id("carId"));
            if (car == null || !store.carsOfOwner(call.user().dto.getMobile()).contains(car)) {
                throw new HttpError(404);
            }
            store.carsRemovedByOwner.add(car.getId());
            return null;
        });

        // The boss drops a car from the shop; the owner's booklet keeps it.
        api.delete("/api/v1/car/{carId}/serviceShop/{shopId}", call -> {
            SCarJDto car = carOfShop(store, call.id("carId"), shopOf(store, call, call.id("shopId"), true));
            store.carsRemovedByShop.add(car.getId());
            return null;
        });

        // A car's services, newest first, for the car's shop or its owner; prices only with
        // priceField=true.
        api.get("/api/v1/car/{carId}/service", call -> {
            SCarJDto car = store.car(call.id("carId"));
            if (car == null) {
                throw new HttpError(404);
            }
            if (technician(car.getServiceShop(), call) == null && !store.carsOfOwner(call.user().dto.getMobile()).contains(car)) {
                throw new HttpError(403);
            }
            List<ServiceJDto> list = new ArrayList<>();
            for (int i = store.services.size() - 1; i >= 0; i--) {
                ServiceJDto s = store.services.get(i);
                if (s.getCar() == car && keeps(call, "deletedByAgency", s.isDeletedByAgency()) && keeps(call, "deletedByOwner", s.isDeletedByOwner())) {
                    list.add(s);
                }
            }
            List<ObjectNode> nodes = new ArrayList<>();
            for (ServiceJDto s : Pages.page(list, call)) {
                ObjectNode node = ApiServer.JSON.valueToTree(s);
                if (!call.flag("fetchServiceShop")) {
                    node.remove("serviceShop");
                }
                if (!call.flag("priceField")) {
                    node.remove("totalPrice");
                    node.forEach(part -> {
                        if (part instanceof ObjectNode) {
                            ((ObjectNode) part).remove("totalPrice");
                        }
                    });
                }
                nodes.add(node);
            }
            return nodes;
        });
    }

    /**
     * S4 and S5: the caller becomes the boss technician of a new shop of the asked types, with an
     * SMS account of no SMS and no subscription. A guest gets 403, a boss already 406, an unknown
     * introducer code 404.
     */
    static ServiceShopJDto newShop(Store store, Call call) {
        UserJDto user = call.user().dto;
        if (GuestHelper.getg().equals(user.getUsername())) {
            throw new HttpError(403);
        }
        if (store.shops.stream().anyMatch(s -> isBoss(technician(s, call)))) {
            throw new HttpError(406);
        }
        RegisterAgencyBodyJDto body = call.body(RegisterAgencyBodyJDto.class);
        ServiceShopJDto asked = body.getServiceShop();
        if (asked == null || blank(asked.getTitle()) || blank(asked.getSmallTitle()) || body.getTechnicians() == null
                || body.getTechnicians().isEmpty() || blank(body.getTechnicians().get(0).getFirstName())
                || blank(body.getTechnicians().get(0).getLastName())) {
            throw new HttpError(400);
        }
        ServiceShopJDto introducer = blank(body.getIntroducedCode()) ? null : introduceable(store, body.getIntroducedCode());

        ServiceShopJDto shop = new ServiceShopJDto();
        shop.setId(store.newId());
        String code;
        do {
            code = store.newCode();
        } while (findByCode(store, code) != null);
        shop.setIdentifierCode(code);
        shop.setTitle(asked.getTitle().trim());
        shop.setSmallTitle(asked.getSmallTitle().trim());
        shop.setShopTypes(shopTypes(store, body.getShopTypes()));
        TechnicianJDto boss = new TechnicianJDto(body.getTechnicians().get(0).getFirstName().trim(), body.getTechnicians().get(0).getLastName().trim());
        boss.setId(store.newId());
        boss.setMobileNo(user.getMobile());
        boss.setBoss(true);
        boss.setDeleted(false);
        boss.setDeactive(false);
        shop.setTechnicians(new ArrayList<>(List.of(boss)));
        shop.setSuspend(false);
        shop.setBlocked(false);
        shop.setDemo(false);
        shop.setBlueTag(false);
        shop.setIgnoreProfile(false);
        shop.setIntroduceable(true);
        shop.setSmsAddCarEnable(false);
        shop.setCreatedAt(new Date());
        store.shops.add(shop);

        SmsAccountJDto sms = new SmsAccountJDto();
        sms.setId(store.newId());
        sms.setSmsRemaining(0);
        sms.setSmsEnable(true);
        sms.setSmsAddCarEnable(false);
        sms.setSmsAddServiceEnable(false);
        sms.setSmsReminderServiceEnable(false);
        sms.setSmsThanksAddServiceEnable(false);
        store.smsAccounts.put(shop.getId(), sms);
        if (introducer != null) {
            store.introducedBy.put(shop.getId(), introducer.getId());
        }
        return shop;
    }

    /**
     * S26 and the car WebSocket: the cars of a shop (for its technicians) or of the user
     * (userId), filtered by owner mobile, owner name, track id (a prefix), group or car id. The
     * app's plate search sends the plate as ownerName, so ownerName also matches a plate.
     * path=/car/service/oil/latest adds the car's newest engine-oil service.
     */
    static List<ObjectNode> cars(Store store, Call call) {
        Long shopId = call.queryLong("serviceShopId");
        Long userId = call.queryLong("userId");
        List<SCarJDto> list;
        if (shopId != null) {
            list = store.carsOfShop(shopOf(store, call, shopId, false).getId());
        } else if (userId != null && userId.equals(call.user().dto.getId())) {
            list = store.carsOfOwner(call.user().dto.getMobile());
        } else {
            throw new HttpError(userId == null ? 400 : 403);
        }
        String mobile = call.query("userMobile", null);
        String name = call.query("ownerName", null);
        String trackId = call.query("carTrackId", null);
        Long groupId = call.queryLong("groupId");
        Long carId = call.queryLong("carId");
        Predicate<SCarJDto> match = car -> (mobile == null || car.getCarOwners().stream().anyMatch(o -> mobile.equals(o.getMobileNo())))
                && (name == null || contains(car.getOwnerName(), name) || name.replace("-", "").equals(car.getPlate()))
                && (trackId == null || car.getTrackId().startsWith(trackId))
                && (groupId == null || car.getGroup() != null && groupId.equals(car.getGroup().getId()))
                && (carId == null || carId.equals(car.getId()));
        boolean latestOil = "/car/service/oil/latest".equals(call.query("path"));
        List<ObjectNode> nodes = new ArrayList<>();
        for (SCarJDto car : Pages.page(list.stream().filter(match).collect(Collectors.toList()), call)) {
            ObjectNode node = ApiServer.JSON.valueToTree(car);
            if (!call.flag("fetchCarOwner")) {
                node.remove("carOwners");
            }
            if (latestOil) {
                List<JsonNode> oil = new ArrayList<>();
                for (int i = store.services.size() - 1; i >= 0 && oil.isEmpty(); i--) {
                    ServiceJDto s = store.services.get(i);
                    if (s.getCar() == car && !s.isDeletedByAgency() && s.getEngineOilService() != null) {
                        oil.add(ApiServer.JSON.valueToTree(s.getEngineOilService()));
                    }
                }
                node.set("engineOilServices", ApiServer.JSON.valueToTree(oil));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * S22 and the owner WebSocket: the shop's owners by mobile prefix and name; with
     * orGlobalMatch and no owner of that mobile in the shop, those of other shops.
     */
    static List<CarOwnerJDto> owners(Store store, Call call) {
        long shopId = shopOf(store, call, call.queryLong("serviceShopId"), false).getId();
        String mobile = call.query("mobileNo", null);
        String name = call.query("ownerName", null);
        Predicate<CarOwnerJDto> match = o -> (mobile == null || o.getMobileNo().startsWith(mobile))
                && (name == null || contains(o.getOwnerName(), name));
        List<CarOwnerJDto> list = store.owners.getOrDefault(shopId, Collections.emptyList()).stream().filter(match).collect(Collectors.toList());
        if (list.isEmpty() && mobile != null && call.flag("orGlobalMatch")) {
            store.owners.values().forEach(all -> all.stream().filter(o -> o.getMobileNo().equals(mobile)).forEach(list::add));
        }
        return Pages.page(list, call);
    }

    /** The caller's technician in the shop (not deleted or deactivated), or null. */
    static TechnicianJDto technician(ServiceShopJDto shop, Call call) {
        for (TechnicianJDto t : shop.getTechnicians()) {
            if (call.user().dto.getMobile().equals(t.getMobileNo()) && !Boolean.TRUE.equals(t.getDeleted()) && !Boolean.TRUE.equals(t.getDeactive())) {
                return t;
            }
        }
        return null;
    }

    static boolean isBoss(TechnicianJDto technician) {
        return technician != null && Boolean.TRUE.equals(technician.getBoss());
    }

    /** The shop with this id where the caller works (as its boss when boss is set): else 404 or 403. */
    static ServiceShopJDto shopOf(Store store, Call call, Long shopId, boolean boss) {
        if (shopId == null) {
            throw new HttpError(400);
        }
        ServiceShopJDto shop = store.shops.stream().filter(s -> s.getId().equals(shopId)).findFirst().orElseThrow(() -> new HttpError(404));
        TechnicianJDto technician = technician(shop, call);
        if (technician == null || boss && !isBoss(technician)) {
            throw new HttpError(403);
        }
        return shop;
    }

    /** The shop's own car of this id, not removed by it: else 404. */
    static SCarJDto carOfShop(Store store, long carId, ServiceShopJDto shop) {
        SCarJDto car = store.car(carId);
        if (car == null || car.getServiceShop() != shop || store.carsRemovedByShop.contains(carId)) {
            throw new HttpError(404);
        }
        return car;
    }

    /** The shop's owner of this mobile, added if new; the name fills an owner without one. */
    static CarOwnerJDto owner(Store store, ServiceShopJDto shop, String mobile, String name) {
        if (mobile == null || !mobile.matches(MOBILE)) {
            throw new HttpError(400);
        }
        List<CarOwnerJDto> owners = store.owners.computeIfAbsent(shop.getId(), k -> new ArrayList<>());
        CarOwnerJDto owner = owners.stream().filter(o -> o.getMobileNo().equals(mobile)).findFirst().orElse(null);
        if (owner == null) {
            owner = new CarOwnerJDto();
            owner.setId(store.newId());
            owner.setMobileNo(mobile);
            owner.setReceiveSms(true);
            owner.setReceiveGroupSms(true);
            owner.setReceiveCelebrateSms(true);
            owners.add(owner);
        }
        if (blank(owner.getOwnerName()) && !blank(name)) {
            owner.setOwnerName(name.trim());
            owner.setName(name.trim());
        }
        return owner;
    }

    static GroupJDto group(Store store, ServiceShopJDto shop, long groupId) {
        return store.groups.getOrDefault(shop.getId(), Collections.emptyList()).stream()
                .filter(g -> g.getId() == groupId).findFirst().orElseThrow(() -> new HttpError(400));
    }

    private static ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto carType(Store store, Long id) {
        return store.models.stream().filter(m -> id != null && m.id == id).findFirst()
                .map(CatalogueRoutes::carType).orElseThrow(() -> new HttpError(400));
    }

    /**
     * The asked types; when none is asked (the app's own registration asks none), auto service and
     * oil change, the types the boss's screens look for (the oil forms and shop settings list only
     * oil-change shops).
     */
    private static List<ServiceShopTypeJDto> shopTypes(Store store, List<ServiceShopTypeJDto> asked) {
        List<ServiceShopTypeJDto> types = store.shopTypes.stream()
                .filter(t -> asked != null && asked.stream().anyMatch(a -> t.getId().equals(a.getId()) || t.getNameEn().equalsIgnoreCase(a.getNameEn())))
                .collect(Collectors.toList());
        if (types.isEmpty()) {
            types = store.shopTypes.stream().filter(t -> t.getNameEn().equals(ShopType.AUTO_SERVICE.value) || t.getNameEn().equals(ShopType.OIL_CHANGE.value))
                    .collect(Collectors.toList());
        }
        return types;
    }

    private static ServiceShopJDto findByCode(Store store, String code) {
        return store.shops.stream().filter(s -> s.getIdentifierCode().equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    private static ServiceShopJDto introduceable(Store store, String code) {
        ServiceShopJDto shop = findByCode(store, code);
        if (shop == null || !shop.isIntroduceable() || Boolean.TRUE.equals(shop.getBlocked())) {
            throw new HttpError(404);
        }
        return shop;
    }

    /** Whether a flag filter (e.g. deletedByAgency=false) keeps an item with this value. */
    private static boolean keeps(Call call, String name, boolean value) {
        String wanted = call.query(name);
        return wanted == null || Boolean.parseBoolean(wanted) == value;
    }

    private static CountJDto count(int n) {
        CountJDto count = new CountJDto();
        count.setDateAt(new Date());
        count.setCount(n);
        return count;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
