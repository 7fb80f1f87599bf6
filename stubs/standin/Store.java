package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CrashJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RoleJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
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
    final Map<Long, byte[]> images = new HashMap<>();
    final List<ServiceShopJDto> shops = new ArrayList<>();
    // The agency side. A shop's technicians are kept in the shop (boss first, serviceShop unset,
    // so no JSON cycle); a car keeps its shop, its owners (the shop's own CarOwnerJDto objects)
    // and its group. Owners, groups and SMS accounts are kept per shop id.
    final List<ServiceShopTypeJDto> shopTypes = new ArrayList<>();
    final Map<Long, SmsAccountJDto> smsAccounts = new HashMap<>();
    final Map<Long, List<CarOwnerJDto>> owners = new HashMap<>();
    final Map<Long, List<GroupJDto>> groups = new HashMap<>();
    final Map<Long, Long> introducedBy = new HashMap<>();
    final List<SCarJDto> cars = new ArrayList<>();
    final Set<Long> carsRemovedByShop = new HashSet<>();
    final Set<Long> carsRemovedByOwner = new HashSet<>();
    final List<ServiceJDto> services = new ArrayList<>();
    int agencyTrialDays;
    int agencyGiftSms;
    final VAModuleJDto module = new VAModuleJDto();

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

    private void seed(JsonNode seed) {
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
                city.setId(newId());
                city.setCity(c.get("city").asText());
                city.setState(state.getState());
                city.setLocation(location(c.get("location")));
                list.add(city);
            }
            cities.put(state.getId(), list);
        }

        String other = seed.get("otherModel").asText();
        for (JsonNode c : seed.get("categories")) {
            VehicleCategoryJDto category = new VehicleCategoryJDto(newId(), c.get("name").asText(), c.get("nameFa").asText());
            categories.add(category);
            for (JsonNode b : c.get("brands")) {
                Brand brand = addBrand(category, b.get("brand").asText());
                for (JsonNode m : b.get("models")) {
                    addModel(brand, m.asText(), false);
                }
                addModel(brand, other, true);
            }
        }

        for (JsonNode t : seed.get("shopTypes")) {
            ServiceShopTypeJDto type = new ServiceShopTypeJDto(newId());
            type.setNameEn(t.get("nameEn").asText());
            type.setNameFa(t.get("nameFa").asText());
            shopTypes.add(type);
        }
        agencyTrialDays = seed.get("agency").get("trialDays").asInt();
        agencyGiftSms = seed.get("agency").get("giftSms").asInt();

        JsonNode m = seed.get("module");
        module.setId(newId());
        module.setAndroidVersionCode(m.get("androidVersionCode").asInt());
        module.setInAppRegister(m.get("inAppRegister").asBoolean());
        module.setInAppSubscription(m.get("inAppSubscription").asBoolean());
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

    /** The id of the car type (a brand's model) of this name. */
    public long carTypeId(String model) {
        return models.stream().filter(m -> m.name.equals(model)).findFirst().orElseThrow().id;
    }

    /** The stored car with this id, or null. */
    public SCarJDto car(long id) {
        return cars.stream().filter(c -> c.getId() == id).findFirst().orElse(null);
    }

    public List<ServiceShopJDto> shops() {
        return Collections.unmodifiableList(shops);
    }

    /** The shop's cars that it has not removed, newest first. */
    public List<SCarJDto> carsOfShop(long shopId) {
        List<SCarJDto> list = new ArrayList<>();
        for (int i = cars.size() - 1; i >= 0; i--) {
            SCarJDto car = cars.get(i);
            if (car.getServiceShop().getId() == shopId && !carsRemovedByShop.contains(car.getId())) {
                list.add(car);
            }
        }
        return list;
    }

    /** The cars whose owners include this mobile and that the owner has not removed, newest first. */
    public List<SCarJDto> carsOfOwner(String mobile) {
        List<SCarJDto> list = new ArrayList<>();
        for (int i = cars.size() - 1; i >= 0; i--) {
            SCarJDto car = cars.get(i);
            if (!carsRemovedByOwner.contains(car.getId()) && car.getCarOwners().stream().anyMatch(o -> mobile.equals(o.getMobileNo()))) {
                list.add(car);
            }
        }
        return list;
    }

    public List<CrashJDto> errorReports() {
        return Collections.unmodifiableList(errorReports);
    }
}
