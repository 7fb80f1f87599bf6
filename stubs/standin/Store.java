package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CrashJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RoleJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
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
    final Map<Long, SmsAccountJDto> smsAccounts = new HashMap<>();
    /** A shop's customers and cars, by shop id. */
    final Map<Long, List<CarOwnerJDto>> owners = new HashMap<>();
    final Map<Long, List<SCarJDto>> cars = new HashMap<>();
    /** The feedback texts, by the sender's username. */
    final Map<String, List<String>> feedbacks = new HashMap<>();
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

    public List<CrashJDto> errorReports() {
        return Collections.unmodifiableList(errorReports);
    }
}
