/*
 * Registers the rental-market routes on the ApiServer, and each handler reads or changes the
 * shared in-memory Store. The car list keeps cars that are not deleted, then filters them through
 * listed and matches. Results are sorted by descending id and paged by Pages.page. Scoring keeps
 * one ScoreType per user and car, and count takes the earlier score off the car's and its store's
 * tallies before adding the new one. Favourite, score and report routes first call registered,
 * which answers 403 when the caller's username is the guest name.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.ScoreType;
import ir.solnevo.app.rentalcar.data.model.jdto.BooleanJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreDetailsJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;
import ir.solnevo.app.rentalcar.util.GuestHelper;

/**
 * The rental market (rental server): the car list with its filters, a car with its store,
 * features, requirements and contacts, likes and dislikes, favourites and reports, and a store's
 * addresses and call numbers.
 */
class RentalCarRoutes {

    static void register(ApiServer api, Store store) {
        // Newest first; published=true keeps only published, active cars.
        // published=false (the admin's list only) keeps the cars not yet published.
        api.get("/api/v1/car", call -> {
            boolean unpublished = "false".equals(call.query("published"));
            if (unpublished) {
                AdminRoutes.admin(call);
            }
            List<CarJDto> cars = store.cars.stream()
                    .filter(c -> !c.getDeleted() && (!call.flag("published") || listed(c)) && matches(store, c, call))
                    .filter(c -> !unpublished || !"PUBLISHED".equals(c.getPublishState().getState()))
                    .sorted(Comparator.comparing(CarJDto::getId).reversed())
                    .collect(Collectors.toList());
            return Pages.page(cars, call);
        });

        // Each part is sent when its flag is 1; favorite is false for a guest.
        api.get("/api/v1/car/{carId}/query", call -> {
            CarJDto car = store.carOf(call.id("carId"));
            long storeId = car.getStore().getId();
            Map<String, Object> query = new LinkedHashMap<>();
            if (wanted(call, "car")) {
                query.put("car", car);
            }
            if (wanted(call, "storeDetails")) {
                StoreJDto owner = store.storeOf(storeId);
                StoreDetailsJDto details = new StoreDetailsJDto();
                details.setStoreName(owner.getName());
                details.setStoreDescription(owner.getDescription());
                details.setStoreLogo(owner.getLogo());
                query.put("storeDetails", details);
            }
            if (wanted(call, "requirement")) {
                query.put("requirement", store.requirements.get(car.getId()));
            }
            if (wanted(call, "feature")) {
                query.put("feature", store.features.get(car.getId()));
            }
            if (wanted(call, "favorite")) {
                query.put("favorite", new BooleanJDto(!isGuest(call) && favoritesOf(store, call).contains(car.getId())));
            }
            if (wanted(call, "address")) {
                query.put("address", store.addresses.get(storeId));
            }
            if (wanted(call, "call")) {
                query.put("call", store.calls.get(storeId));
            }
            return query;
        });

        // One score a user for each car: a new score replaces the user's earlier one.
        api.post("/api/v1/car/{carId}/score/{type}", call -> {
            registered(call);
            CarJDto car = store.carOf(call.id("carId"));
            ScoreType type;
            try {
                type = ScoreType.valueOf(call.path("type"));
            } catch (IllegalArgumentException e) {
                throw new HttpError(400);
            }
            ScoreType old = store.scores.computeIfAbsent(call.user().dto.getId(), k -> new LinkedHashMap<>()).put(car.getId(), type);
            if (old != null) {
                count(store, car, old, -1);
            }
            count(store, car, type, 1);
            return null;
        });

        api.get("/api/v1/car/{carId}/favorite", call -> {
            registered(call);
            return new BooleanJDto(favoritesOf(store, call).contains(store.carOf(call.id("carId")).getId()));
        });

        api.post("/api/v1/car/{carId}/favorite", call -> {
            registered(call);
            favoritesOf(store, call).add(store.carOf(call.id("carId")).getId());
            return null;
        });

        api.delete("/api/v1/car/{carId}/favorite", call -> {
            registered(call);
            favoritesOf(store, call).remove(call.id("carId"));
            return null;
        });

        // The app sends no page: the whole list, in the order marked.
        api.get("/api/v1/user/my/favorites", call -> {
            registered(call);
            List<CarJDto> cars = new ArrayList<>();
            for (long id : favoritesOf(store, call)) {
                store.cars.stream().filter(c -> c.getId() == id && !c.getDeleted()).forEach(cars::add);
            }
            return Pages.page(cars, call);
        });

        api.post("/api/v1/car/{carId}/report", call -> {
            registered(call);
            CarJDto car = store.carOf(call.id("carId"));
            String comment = call.body(StringJDto.class).getValue();
            if (comment == null || comment.trim().isEmpty()) {
                throw new HttpError(400);
            }
            store.reports.add(new Store.Report(car.getId(), call.user().dto.getUsername(), comment.trim()));
            return null;
        });

        api.get("/api/v1/store/{storeId}/address", call -> store.addresses.get(store.storeOf(call.id("storeId")).getId()));

        api.get("/api/v1/store/{storeId}/call", call -> store.calls.get(store.storeOf(call.id("storeId")).getId()));
    }

    static boolean listed(CarJDto car) {
        return "PUBLISHED".equals(car.getPublishState().getState()) && !car.getDeactivate();
    }

    /** The filters of FilterActivity: place, category, brand, model, born year and highest costs. */
    private static boolean matches(Store store, CarJDto car, Call call) {
        Long stateId = call.queryLong("stateId");
        Long cityId = call.queryLong("cityId");
        Long categoryId = call.queryLong("categoryId");
        Long brandId = call.queryLong("brandId");
        Long modelId = call.queryLong("modelId");
        Long bornYear = call.queryLong("geBornYear");
        if (stateId != null && (car.getCity() == null || store.stateIdOf(car.getCity()) != stateId)
                || cityId != null && (car.getCity() == null || !cityId.equals((long) car.getCity().getId()))
                || categoryId != null && !categoryId.equals((long) car.getCarType().getVehicleCategory().getId())
                || modelId != null && !modelId.equals(car.getCarType().getId())
                || bornYear != null && (car.getBornYear() == null || car.getBornYear() < bornYear)) {
            return false;
        }
        if (brandId != null) {
            Store.Brand brand = CatalogueRoutes.brandOf(store, brandId);
            if (store.models.stream().noneMatch(m -> m.brand == brand && m.id == car.getCarType().getId())) {
                return false;
            }
        }
        for (String type : new String[]{"hourly", "daily", "weekly", "monthly"}) {
            String key = "le" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Cost";
            Long most = call.queryLong(key);
            if (most != null && car.getPrices().stream().noneMatch(p -> type.equals(p.getType()) && p.getValue() <= most)) {
                return false;
            }
        }
        return true;
    }

    private static boolean wanted(Call call, String part) {
        return "1".equals(call.query(part));
    }

    private static boolean isGuest(Call call) {
        return GuestHelper.getg().equals(call.user().dto.getUsername());
    }

    /** Favourites, scores and reports are for registered users: a guest gets 403. */
    private static void registered(Call call) {
        if (isGuest(call)) {
            throw new HttpError(403);
        }
    }

    private static Set<Long> favoritesOf(Store store, Call call) {
        return store.favorites.computeIfAbsent(call.user().dto.getId(), k -> new LinkedHashSet<>());
    }

    /** Counts a score on the car and on its store. */
    private static void count(Store store, CarJDto car, ScoreType type, int by) {
        StoreJDto owner = store.storeOf(car.getStore().getId());
        if (type == ScoreType.LIKE) {
            car.setPositiveRate(car.getPositiveRate() + by);
            owner.setPositiveRate(owner.getPositiveRate() + by);
        } else {
            car.setNegativeRate(car.getNegativeRate() + by);
            owner.setNegativeRate(owner.getNegativeRate() + by);
        }
    }
}
