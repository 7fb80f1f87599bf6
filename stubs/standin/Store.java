package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ir.solnevo.app.rentalcar.data.ScoreType;
import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarPriceJDto;

import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CrashJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PublishStateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PurchaseItemJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentKeyPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RoleJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleRentProperty;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VAModuleJDto;
import ir.solnevo.app.rentalcar.util.GuestHelper;

/**
 * What both stand-in servers hold, in memory, seeded from seed.json: one user store (the guest,
 * the seeded admin and the users who register), the SMS it would have sent, and the data the app
 * lists and posts. Ids come from one counter.
 */
public class Store {

    /** A car brand in a category; a brand's models are the car types. */
    static class Brand {
        long id;
        VehicleCategoryJDto category;
        String name;
    }

    /** A model of a brand, which the app also sees as a car type. */
    static class Model {
        long id;
        Brand brand;
        String name;
        boolean otherFlag;
    }

    /** A purchase token handed to a user for a product; a confirmed purchase uses it up. */
    static class PurchaseToken {
        final long userId;
        final String productId;
        boolean used;

        PurchaseToken(long userId, String productId) {
            this.userId = userId;
            this.productId = productId;
        }
    }

    /** A user's report of a vehicle, with the cause they wrote. */
    public static class Report {
        public final long carId;
        public final String username;
        public final String comment;

        Report(long carId, String username, String comment) {
            this.carId = carId;
            this.username = username;
            this.comment = comment;
        }
    }

    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<String> sentSms = new ArrayList<>();
    final List<CrashJDto> errorReports = new ArrayList<>();
    final List<StateJDto> states = new ArrayList<>();
    final Map<Long, List<CityJDto>> cities = new HashMap<>();
    final List<VehicleCategoryJDto> categories = new ArrayList<>();
    final List<Brand> brands = new ArrayList<>();
    final List<Model> models = new ArrayList<>();
    /** The name of each brand's "other" model. */
    String otherModel;
    final Map<Long, byte[]> images = new HashMap<>();
    final List<ServiceShopJDto> shops = new ArrayList<>();
    final Map<Long, SmsAccountJDto> smsAccounts = new HashMap<>();
    final Map<Long, List<CarOwnerJDto>> owners = new HashMap<>();
    /** The feedback texts, by the sender's username. */
    final Map<String, List<String>> feedbacks = new HashMap<>();

    // The rental market: renters' stores and their cars. A car names its store by id (car.store
    // holds only the id); a store's addresses and call numbers are kept by store id, a car's rent
    // features and requirements by car id.
    final List<PublishStateJDto> publishStates = new ArrayList<>();
    final StoreJDto storeLimits = new StoreJDto();
    final List<StoreJDto> stores = new ArrayList<>();
    final List<CarJDto> cars = new ArrayList<>();
    final Map<Long, List<AddressJDto>> addresses = new HashMap<>();
    final Map<Long, List<CallContactJDto>> calls = new HashMap<>();
    final Map<Long, List<RentPropertyJDto>> features = new HashMap<>();
    final Map<Long, List<RentPropertyJDto>> requirements = new HashMap<>();
    /** User id to the ids of the cars the user marked, in the order marked. */
    final Map<Long, Set<Long>> favorites = new HashMap<>();
    /** User id to car id to the user's one score of that car. */
    final Map<Long, Map<Long, ScoreType>> scores = new HashMap<>();
    final List<Report> reports = new ArrayList<>();

    // The agency side. A shop's technicians are kept in the shop (boss first, serviceShop unset,
    // so no JSON cycle); a car keeps its shop, its owners (the shop's own CarOwnerJDto objects)
    // and its group. Owners, groups and SMS accounts are kept per shop id.
    final List<ServiceShopTypeJDto> shopTypes = new ArrayList<>();
    final Map<Long, List<GroupJDto>> groups = new HashMap<>();
    final Map<Long, Long> introducedBy = new HashMap<>();
    final List<SCarJDto> shopCars = new ArrayList<>();
    final Set<Long> carsRemovedByShop = new HashSet<>();
    final Set<Long> carsRemovedByOwner = new HashSet<>();
    final List<ServiceJDto> services = new ArrayList<>();
    // Car services: the seeded oil suppliers, oil types, API qualities and suppliers,
    // each a JSON object with its id and the kind flags the lists are filtered on.
    final List<com.fasterxml.jackson.databind.node.ObjectNode> oilSuppliers = new ArrayList<>();
    final List<com.fasterxml.jackson.databind.node.ObjectNode> oilTypes = new ArrayList<>();
    final List<com.fasterxml.jackson.databind.node.ObjectNode> oilApiQualities = new ArrayList<>();
    final List<com.fasterxml.jackson.databind.node.ObjectNode> suppliers = new ArrayList<>();
    /** What a shop that the admin registers for a user starts with (a shop registered in the app waits for its registration package). */
    int agencyTrialDays;
    int agencyGiftSms;
    /** The shops registered in the app that have not had their free registration package yet, by id. */
    final Set<Long> awaitingRegistration = new HashSet<>();
    /** The rent property keys of each category, with their values, by kind: feature or requirement. */
    final Map<String, List<VehicleRentProperty>> rentKeys = new HashMap<>();

    // The renter subscription: the packages sold in the market (with their days), the market
    // keys, the purchase tokens handed out, and each user's subscription end, by user id.
    final List<PurchaseItemJDto> renterPurchaseItems = new ArrayList<>();
    final Map<String, Integer> purchaseDays = new HashMap<>();
    final Map<String, PurchaseToken> renterPurchaseTokens = new HashMap<>();
    final Map<Long, Date> subscriptions = new HashMap<>();
    final VAModuleJDto module = new VAModuleJDto();
    // Sales: sale item groups (apart from the car groups), sale items and sales, by shop id.
    final Map<Long, List<GroupJDto>> saleItemGroups = new HashMap<>();
    final Map<Long, List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto>> saleItems = new HashMap<>();
    final Map<Long, List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto>> sales = new HashMap<>();
    // Purchases: the packages and gateways offered, the markets' keys, the tokens handed out (by
    // token) and the purchases completed, paid or not.
    final List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto> purchaseItems = new ArrayList<>();
    final List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseGatewayJDto> purchaseGateways = new ArrayList<>();
    final Map<String, String> marketKeys = new HashMap<>();
    final Map<String, ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseTokenResponseJDto> purchaseTokens = new HashMap<>();
    final List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteBodyJDto> purchases = new ArrayList<>();
    // SMS: the kinds of SMS by group label (SmsTypeGroup values), and each shop's sent messages, newest first.
    final Map<String, List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto>> smsTypes = new LinkedHashMap<>();
    final Map<Long, List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsHistoryJDto>> smsHistory = new HashMap<>();
    final Map<Long, List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto>> smsGroupRequests = new HashMap<>();
    /** When each shop car was added, by car id (for the statistics). */
    final Map<Long, Date> carAddedAt = new HashMap<>();
    // Reminders (6.22): the engine-oil services whose reminder SMS was sent, or that the boss
    // stopped reminding, by engine-oil id; occasions (6.25): the owners each kind was sent to, by kind id.
    final Set<Long> oilRemindersSent = new HashSet<>();
    final Set<Long> oilRemindersOff = new HashSet<>();
    final Map<Long, Set<Long>> smsTypeSentTo = new HashMap<>();

    long newId() {
        return nextId++;
    }

    /** A store seeded from seed.json beside this class. */
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            Store store = new Store();
            store.seed(ApiServer.JSON.readTree(in));
            return store;
        } catch (IOException e) {
            throw new IllegalStateException("seed.json can not be read", e);
        }
    }

    private void seed(JsonNode seed) throws IOException {
        addUser(GuestHelper.getg(), GuestHelper.getp(), null);
        JsonNode admin = seed.get("admin");
        User adminUser = addUser(admin.get("mobile").asText(), admin.get("password").asText(), "ROLE_ADMIN");
        adminUser.dto.setFirstName(admin.get("firstName").asText());
        adminUser.dto.setLastName(admin.get("lastName").asText());

        for (JsonNode s : seed.get("states")) {
            StateJDto state = new StateJDto();
            state.setId(newId());
            state.setState(s.get("state").asText());
            state.setLocation(location(s.get("location")));
            states.add(state);
            List<CityJDto> list = new ArrayList<>();
            for (JsonNode c : s.get("cities")) {
                CityJDto city = new CityJDto();
                city.setId((int) newId());
                city.setCity(c.get("city").asText());
                city.setState(state.getState());
                city.setLocation(location(c.get("location")));
                list.add(city);
            }
            cities.put(state.getId(), list);
        }

        String other = seed.get("otherModel").asText();
        otherModel = other;
        for (JsonNode c : seed.get("categories")) {
            VehicleCategoryJDto category = new VehicleCategoryJDto((int) newId(), c.get("name").asText(), c.get("nameFa").asText());
            categories.add(category);
            for (JsonNode b : c.get("brands")) {
                Brand brand = addBrand(category, b.get("brand").asText());
                for (JsonNode m : b.get("models")) {
                    addModel(brand, m.asText(), false);
                }
                addModel(brand, other, true);
            }
        }

        for (JsonNode p : seed.get("publishStates")) {
            publishStates.add(ApiServer.JSON.treeToValue(p, PublishStateJDto.class));
        }
        JsonNode limits = seed.get("storeLimits");
        storeLimits.setVehicleCountLimit(limits.get("vehicles").asInt());
        storeLimits.setAddressCountLimit(limits.get("addresses").asInt());
        storeLimits.setCallCountLimit(limits.get("calls").asInt());
        for (JsonNode s : seed.get("stores")) {
            seedStore(s);
        }
        for (String kind : new String[]{"feature", "requirement"}) {
            List<VehicleRentProperty> keys = new ArrayList<>();
            for (VehicleCategoryJDto category : categories) {
                for (JsonNode k : seed.get("rentKeys").get(kind)) {
                    VehicleRentProperty property = ApiServer.JSON.treeToValue(k, VehicleRentProperty.class);
                    RentKeyPropertyJDto key = ApiServer.JSON.treeToValue(k, RentKeyPropertyJDto.class);
                    key.setId(newId());
                    key.setVehicleCategoryId((long) category.getId());
                    property.setKey(key);
                    property.getValues().forEach(v -> v.setId(newId()));
                    keys.add(property);
                }
            }
            rentKeys.put(kind, keys);
        }
        for (JsonNode p : seed.get("renterPurchaseItems")) {
            PurchaseItemJDto item = ApiServer.JSON.treeToValue(p, PurchaseItemJDto.class);
            renterPurchaseItems.add(item);
            purchaseDays.put(item.getProductId(), p.get("days").asInt());
        }

        for (JsonNode t : seed.get("shopTypes")) {
            ServiceShopTypeJDto type = new ServiceShopTypeJDto(newId());
            type.setNameEn(t.get("nameEn").asText());
            type.setNameFa(t.get("nameFa").asText());
            shopTypes.add(type);
        }
        CarServiceRoutes.seed(this, seed);
        agencyTrialDays = seed.get("agency").get("trialDays").asInt();
        agencyGiftSms = seed.get("agency").get("giftSms").asInt();

        JsonNode m = seed.get("module");
        module.setId(newId());
        module.setAndroidVersionCode(m.get("androidVersionCode").asInt());
        module.setInAppRegister(m.get("inAppRegister").asBoolean());
        module.setInAppSubscription(m.get("inAppSubscription").asBoolean());
        for (JsonNode g : seed.get("purchaseGateways")) {
            purchaseGateways.add(ApiServer.JSON.treeToValue(g, ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseGatewayJDto.class));
        }
        for (JsonNode i : seed.get("purchaseItems")) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto item = ApiServer.JSON.treeToValue(i, ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto.class);
            item.setId(newId());
            purchaseItems.add(item);
        }
        for (JsonNode t : seed.get("smsTypes")) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto type = new ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto();
            type.setId(newId());
            type.setKey(t.get("key").asText());
            type.setTitle(t.get("title").asText());
            type.setStatement(t.get("statement").asText());
            smsTypes.computeIfAbsent(t.get("group").asText(), k -> new ArrayList<>()).add(type);
        }
        seed.get("marketKeys").fields().forEachRemaining(e -> marketKeys.put(e.getKey(), e.getValue().asText()));
    }

    private void seedStore(JsonNode s) throws IOException {
        StoreJDto store = addStore(users.get(s.get("owner").asText()), s.get("name").asText(), s.get("description").asText());
        store.setLogo(addImage(s.get("logo").asText()));
        for (JsonNode number : s.get("calls")) {
            CallContactJDto call = new CallContactJDto();
            call.setId(newId());
            call.setNumber(number.asText());
            calls.get(store.getId()).add(call);
        }
        for (JsonNode a : s.get("addresses")) {
            List<AddressJDto> list = addresses.get(store.getId());
            list.add(new AddressJDto(newId(), city(a.get("state").asText(), a.get("city").asText()),
                    a.get("address").asText(), location(a.get("location")), list.isEmpty()));
        }
        for (JsonNode c : s.get("cars")) {
            CarJDto car = new CarJDto();
            car.setTitle(c.get("title").asText());
            car.setBornYear(c.get("bornYear").asInt());
            car.setCarType(CatalogueRoutes.carType(models.stream()
                    .filter(m -> m.brand.name.equals(c.get("brand").asText()) && m.name.equals(c.get("model").asText()))
                    .findFirst().orElseThrow(IllegalStateException::new)));
            car.setCity(city(c.get("state").asText(), c.get("city").asText()));
            List<CarPriceJDto> prices = new ArrayList<>();
            c.get("prices").fields().forEachRemaining(e -> prices.add(new CarPriceJDto(e.getKey(), e.getValue().asInt())));
            car.setPrices(prices);
            List<ImageJDto> images = new ArrayList<>();
            for (JsonNode image : c.get("images")) {
                images.add(addImage(image.asText()));
            }
            car.setImages(images);
            car.setPublishState(publishState(c.get("publishState").asText()));
            car.setDeactivate(c.get("deactivate").asBoolean());
            car.setId(c.has("id") ? c.get("id").asLong() : null); // the sample car that ManageVehicleActivity opens
            addCar(store.getId(), car);
            car.setPositiveRate(c.get("rates").get(0).asInt());
            car.setNegativeRate(c.get("rates").get(1).asInt());
            features.get(car.getId()).addAll(rentProperties(c.get("features")));
            requirements.get(car.getId()).addAll(rentProperties(c.get("requirements")));
        }
    }

    private List<RentPropertyJDto> rentProperties(JsonNode list) throws IOException {
        List<RentPropertyJDto> properties = new ArrayList<>();
        for (JsonNode p : list) {
            RentPropertyJDto property = ApiServer.JSON.treeToValue(p, RentPropertyJDto.class);
            property.setId(newId());
            properties.add(property);
        }
        return properties;
    }

    /** An image kept for GET /api/v1/image/{id}, from base64 bytes. */
    ImageJDto addImage(String base64) {
        ImageJDto image = new ImageJDto(newId(), null);
        images.put(image.getId(), Base64.getDecoder().decode(base64));
        return image;
    }

    /** The city of this name in the state of this name. */
    CityJDto city(String state, String city) {
        return states.stream().filter(s -> s.getState().equals(state))
                .flatMap(s -> cities.get(s.getId()).stream()).filter(c -> c.getCity().equals(city))
                .findFirst().orElseThrow(() -> new HttpError(404));
    }

    /** The id of the state that holds this city. */
    long stateIdOf(CityJDto city) {
        for (Map.Entry<Long, List<CityJDto>> e : cities.entrySet()) {
            if (e.getValue().stream().anyMatch(c -> c.getId().equals(city.getId()))) {
                return e.getKey();
            }
        }
        throw new HttpError(404);
    }

    /** A copy of the seeded publish state of this name (e.g. PUBLISHED, WAIT_CONFIRMATION). */
    public PublishStateJDto publishState(String name) {
        PublishStateJDto state = publishStates.stream().filter(p -> p.getState().equals(name))
                .findFirst().orElseThrow(() -> new HttpError(400));
        return ApiServer.JSON.convertValue(state, PublishStateJDto.class);
    }

    /** A new store of this owner, with the usual limits and no cars, addresses or call numbers. */
    public StoreJDto addStore(User owner, String name, String description) {
        StoreJDto store = new StoreJDto(newId(), name, description, 0L, 0L, owner.dto, 0);
        store.setVehicleCountLimit(storeLimits.getVehicleCountLimit());
        store.setAddressCountLimit(storeLimits.getAddressCountLimit());
        store.setCallCountLimit(storeLimits.getCallCountLimit());
        stores.add(store);
        addresses.put(store.getId(), new ArrayList<>());
        calls.put(store.getId(), new ArrayList<>());
        return store;
    }

    /**
     * Adds a car to a store: it gets an id, no scores, and empty lists where it has none; it is
     * waiting for confirmation unless given a publish state, and active unless deactivated.
     */
    public CarJDto addCar(long storeId, CarJDto car) {
        StoreJDto store = storeOf(storeId);
        car.setId(car.getId() == null ? newId() : car.getId());
        car.setStore(new StoreJDto(storeId, null, null, null, null, null, null));
        car.setPositiveRate(0);
        car.setNegativeRate(0);
        car.setImages(car.getImages() == null ? new ArrayList<>() : car.getImages());
        car.setPrices(car.getPrices() == null ? new ArrayList<>() : car.getPrices());
        car.setPublishState(car.getPublishState() == null ? publishState("WAIT_CONFIRMATION") : car.getPublishState());
        car.setDeactivate(Boolean.TRUE.equals(car.getDeactivate()));
        car.setDeleted(false);
        cars.add(car);
        features.put(car.getId(), new ArrayList<>());
        requirements.put(car.getId(), new ArrayList<>());
        store.setCarsCount((int) cars.stream().filter(c -> c.getStore().getId() == storeId && !c.getDeleted()).count());
        return car;
    }

    /** The store of this id, or 404. */
    StoreJDto storeOf(long id) {
        return stores.stream().filter(s -> s.getId() == id).findFirst().orElseThrow(() -> new HttpError(404));
    }

    /** The car of this id that is not deleted, or 404. */
    CarJDto carOf(long id) {
        return cars.stream().filter(c -> c.getId() == id && !c.getDeleted()).findFirst().orElseThrow(() -> new HttpError(404));
    }

    public List<StoreJDto> stores() {
        return Collections.unmodifiableList(stores);
    }

    public List<CarJDto> cars() {
        return Collections.unmodifiableList(cars);
    }

    public List<AddressJDto> addressesOf(long storeId) {
        return Collections.unmodifiableList(addresses.get(storeId));
    }

    public List<CallContactJDto> callsOf(long storeId) {
        return Collections.unmodifiableList(calls.get(storeId));
    }

    public List<RentPropertyJDto> featuresOf(long carId) {
        return Collections.unmodifiableList(features.get(carId));
    }

    public List<RentPropertyJDto> requirementsOf(long carId) {
        return Collections.unmodifiableList(requirements.get(carId));
    }

    /** The bytes of a stored image, or null. */
    public byte[] image(long id) {
        return images.get(id);
    }

    /** When this user's renter subscription ends, or null if the user never had one. */
    public Date subscriptionOf(String username) {
        return subscriptions.get(users.get(username).dto.getId());
    }

    /** The ids of the cars this user marked as favourites. */
    public List<Long> favoritesOf(String username) {
        return new ArrayList<>(favorites.getOrDefault(users.get(username).dto.getId(), Collections.emptySet()));
    }

    public List<Report> reports() {
        return Collections.unmodifiableList(reports);
    }

    private static LocationJDto location(JsonNode latLng) {
        return new LocationJDto(latLng.get(0).asDouble(), latLng.get(1).asDouble());
    }

    User addUser(String username, String password, String role) {
        UserJDto dto = new UserJDto();
        dto.setId(newId());
        dto.setUsername(username);
        dto.setMobile(username);
        List<RoleJDto> roles = new ArrayList<>();
        roles.add(role("ROLE_USER"));
        if (role != null) {
            roles.add(role(role));
        }
        dto.setRoles(roles);
        User user = new User(dto, password);
        users.put(username, user);
        return user;
    }

    private static RoleJDto role(String name) {
        RoleJDto role = new RoleJDto();
        role.setName(name);
        return role;
    }

    Brand addBrand(VehicleCategoryJDto category, String name) {
        Brand brand = new Brand();
        brand.id = newId();
        brand.category = category;
        brand.name = name;
        brands.add(brand);
        return brand;
    }

    Model addModel(Brand brand, String name, boolean otherFlag) {
        Model model = new Model();
        model.id = newId();
        model.brand = brand;
        model.name = name;
        model.otherFlag = otherFlag;
        models.add(model);
        return model;
    }

    /** The user with this name and password, or null. */
    User authenticate(String username, String password) {
        User user = users.get(username);
        return user != null && user.password.equals(password) ? user : null;
    }

    public User user(String username) {
        return users.get(username);
    }

    /** "Sends" an SMS by printing it on the server's console; the last ones stay readable. */
    void sendSms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        sentSms.add(line);
        System.out.println(line);
    }

    String newCode() {
        return String.valueOf(10000 + random.nextInt(90000));
    }

    /** The registration code last sent to this mobile, or null. */
    public String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    /** Keeps a new service shop with its SMS account, giving ids to both and to its technicians. */
    public ServiceShopJDto addShop(ServiceShopJDto shop, SmsAccountJDto smsAccount) {
        shop.setId(newId());
        if (shop.getCreatedAt() == null) {
            shop.setCreatedAt(new Date());
        }
        shop.getTechnicians().forEach(t -> t.setId(newId()));
        smsAccount.setId(newId());
        smsAccounts.put(shop.getId(), smsAccount);
        shops.add(shop);
        return shop;
    }

    /** The seeded city with this name, or null. */
    public CityJDto city(String name) {
        return cities.values().stream().flatMap(List::stream).filter(c -> c.getCity().equals(name)).findFirst().orElse(null);
    }

    /** The feedback texts this user sent. */
    public List<String> feedbackOf(String username) {
        return feedbacks.getOrDefault(username, Collections.emptyList());
    }

    /** The shop's group of this name, added if it is new; a name taken already gives 406. */
    public GroupJDto addGroup(long shopId, String name) {
        List<GroupJDto> list = groups.computeIfAbsent(shopId, k -> new ArrayList<>());
        if (list.stream().anyMatch(g -> g.getName().equalsIgnoreCase(name.trim()))) {
            throw new HttpError(406);
        }
        GroupJDto group = new GroupJDto();
        group.setId(newId());
        group.setName(name.trim());
        list.add(group);
        return group;
    }

    /** Keeps a service done on a car by the car's shop, dated now. */
    public ServiceJDto addService(SCarJDto car, ServiceJDto service) {
        service.setId(newId());
        service.setCreatedAt(new Date());
        service.setCar(car);
        service.setServiceShop(car.getServiceShop());
        service.setServiceShopId(car.getServiceShop().getId());
        services.add(service);
        return service;
    }

    /** The stored services, oldest first. */
    public List<ServiceJDto> services() {
        return services;
    }

    /** The id of the car type (a brand's model) of this name. */
    public long carTypeId(String model) {
        return models.stream().filter(m -> m.name.equals(model)).findFirst().orElseThrow().id;
    }

    /** The id of the seeded oil supplier, oil type or API quality of this name (or API). */
    public long oilEntryId(String name) {
        return java.util.stream.Stream.of(oilSuppliers, oilTypes, oilApiQualities).flatMap(List::stream)
                .filter(n -> name.equals(n.path("nameFa").asText()) || name.equals(n.path("name").asText()) || name.equals(n.path("api").asText()))
                .findFirst().orElseThrow().get("id").asLong();
    }

    /** The stored car with this id, or null. */
    public SCarJDto car(long id) {
        return shopCars.stream().filter(c -> c.getId() == id).findFirst().orElse(null);
    }

    public List<ServiceShopJDto> shops() {
        return Collections.unmodifiableList(shops);
    }

    /** The shop's cars that it has not removed, newest first. */
    public List<SCarJDto> carsOfShop(long shopId) {
        List<SCarJDto> list = new ArrayList<>();
        for (int i = shopCars.size() - 1; i >= 0; i--) {
            SCarJDto car = shopCars.get(i);
            if (car.getServiceShop().getId() == shopId && !carsRemovedByShop.contains(car.getId())) {
                list.add(car);
            }
        }
        return list;
    }

    /** The cars whose owners include this mobile and that the owner has not removed, newest first. */
    public List<SCarJDto> carsOfOwner(String mobile) {
        List<SCarJDto> list = new ArrayList<>();
        for (int i = shopCars.size() - 1; i >= 0; i--) {
            SCarJDto car = shopCars.get(i);
            if (!carsRemovedByOwner.contains(car.getId()) && car.getCarOwners().stream().anyMatch(o -> mobile.equals(o.getMobileNo()))) {
                list.add(car);
            }
        }
        return list;
    }

    public List<CrashJDto> errorReports() {
        return Collections.unmodifiableList(errorReports);
    }

    public List<GroupJDto> saleItemGroupsOf(long shopId) {
        return saleItemGroups.getOrDefault(shopId, new ArrayList<>());
    }

    public List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto> saleItemsOf(long shopId) {
        return saleItems.getOrDefault(shopId, new ArrayList<>());
    }

    public List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto> salesOf(long shopId) {
        return sales.getOrDefault(shopId, new ArrayList<>());
    }

    /** A shop's car groups, in their order. */
    public List<GroupJDto> groups(long shopId) {
        return Collections.unmodifiableList(groups.getOrDefault(shopId, Collections.emptyList()));
    }

    /** A shop's owners, in the order they were added. */
    public List<CarOwnerJDto> owners(long shopId) {
        return Collections.unmodifiableList(owners.getOrDefault(shopId, Collections.emptyList()));
    }

    /** Adds an owner of this mobile and name to the shop, as the owners screen does. */
    public CarOwnerJDto addOwner(long shopId, String mobile, String name) {
        ServiceShopJDto shop = shops.stream().filter(s -> s.getId() == shopId).findFirst().orElseThrow();
        return AgencyRoutes.owner(this, shop, mobile, name);
    }

    /** The names of the brands of the category with this Persian name. */
    public List<String> brandsOf(String categoryFa) {
        return brands.stream().filter(b -> b.category.getNameFa().equals(categoryFa)).map(b -> b.name).collect(java.util.stream.Collectors.toList());
    }

    /** The names of the models of the brand with this name. */
    public List<String> modelsOf(String brand) {
        return models.stream().filter(m -> m.brand.name.equals(brand)).map(m -> m.name).collect(java.util.stream.Collectors.toList());
    }

    /** The purchases completed, paid (purchaseState 0) or not, oldest first. */
    public List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteBodyJDto> purchases() {
        return Collections.unmodifiableList(purchases);
    }

    /** The id of the first package of this type (SMS_ITEM, SUBSCRIBE_ITEM or REGISTER_ITEM). */
    public long purchaseItemId(String type) {
        return purchaseItems.stream().filter(i -> i.getType().equals(type)).findFirst().orElseThrow().getId();
    }

    /** The purchase tokens handed out and not used yet. */
    public List<String> purchaseTokens() {
        return new ArrayList<>(purchaseTokens.keySet());
    }

    public SmsAccountJDto smsAccount(long shopId) {
        return smsAccounts.get(shopId);
    }

    /** The shop's group SMS requests, newest first. */
    public List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto> smsGroupRequests(long shopId) {
        return smsGroupRequests.getOrDefault(shopId, Collections.emptyList());
    }

    /** The kinds of SMS of this group label (A, B, T, N or G). */
    public List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto> smsTypes(String group) {
        return smsTypes.getOrDefault(group, Collections.emptyList());
    }

    /** The shop's sent SMS, newest first. */
    public List<ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsHistoryJDto> smsHistory(long shopId) {
        return smsHistory.getOrDefault(shopId, Collections.emptyList());
    }

    /** Whether the boss stopped the reminder of this engine-oil service. */
    public boolean oilReminderOff(long engineOilId) {
        return oilRemindersOff.contains(engineOilId);
    }
}
