package standin;

import com.fasterxml.jackson.core.type.TypeReference;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.EditRentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.IdJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentValuePropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleRentProperty;
import ir.solnevo.app.rentalcar.util.GuestHelper;

/**
 * The renter's own store (rental server): the store with its name, description and logo, its
 * call numbers and addresses, its cars with their images, rent features and requirements, and
 * the rent property keys a car may take. Only the store's owner changes or lists what it holds
 * (403 for anyone else); the store's limits on cars, addresses and call numbers answer 403 when
 * reached, and bad input 400.
 */
class RentalStoreRoutes {

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/store/my", call -> store.stores.stream()
                .filter(s -> s.getUser().getId().equals(call.user().dto.getId())).collect(Collectors.toList()));

        // One store a user; a second one is refused with 406.
        api.post("/api/v1/store/my", call -> {
            if (GuestHelper.getg().equals(call.user().dto.getUsername())) {
                throw new HttpError(403);
            }
            String name = text(call.body(StoreJDto.class).getName(), 1);
            if (store.stores.stream().anyMatch(s -> s.getUser().getId().equals(call.user().dto.getId()))) {
                throw new HttpError(406);
            }
            IdJDto id = new IdJDto();
            id.setId(store.addStore(call.user(), name, null).getId());
            return id;
        });

        // Only the name or description sent changes; either waits for confirmation again.
        api.put("/api/v1/store/my", call -> {
            StoreJDto changes = call.body(StoreJDto.class);
            StoreJDto own = own(store, call, changes.getId() == null ? -1 : changes.getId());
            if (changes.getName() != null) {
                own.setName(text(changes.getName(), 1));
            }
            if (changes.getDescription() != null) {
                own.setDescription(changes.getDescription().trim());
            }
            own.setNameDescStatus(0);
            return null;
        });

        api.post("/api/v1/store/{storeId}/logo", call -> {
            StoreJDto own = own(store, call, call.id("storeId"));
            if (own.getLogo() != null) {
                store.images.remove(own.getLogo().getId());
            }
            own.setLogo(image(store, call));
            own.setLogoStatus(0);
            return null;
        });

        api.get("/api/v1/store/{storeId}/car", call -> {
            long storeId = own(store, call, call.id("storeId")).getId();
            return store.cars.stream().filter(c -> c.getStore().getId() == storeId && !c.getDeleted()).collect(Collectors.toList());
        });

        // A new car waits for confirmation; it stands in the city of the store's main address.
        api.post("/api/v1/store/{storeId}/car", call -> {
            StoreJDto own = own(store, call, call.id("storeId"));
            CarJDto posted = call.body(CarJDto.class);
            if (own.getCarsCount() >= own.getVehicleCountLimit()) {
                throw new HttpError(403);
            }
            CarJDto car = new CarJDto();
            edit(store, car, posted, null);
            store.addresses.get(own.getId()).stream().filter(a -> Boolean.TRUE.equals(a.getMain()))
                    .findFirst().ifPresent(a -> car.setCity(a.getCity()));
            IdJDto id = new IdJDto();
            id.setId(store.addCar(own.getId(), car).getId());
            return id;
        });

        api.delete("/api/v1/store/{storeId}/car/{carId}", call -> {
            StoreJDto own = own(store, call, call.id("storeId"));
            CarJDto car = store.carOf(call.id("carId"));
            if (car.getStore().getId() != own.getId().longValue()) {
                throw new HttpError(404);
            }
            car.setDeleted(true);
            own.setCarsCount(own.getCarsCount() - 1);
            return null;
        });

        // The title, born year, prices and type sent replace the car's.
        api.put("/api/v1/car/{carId}", call -> {
            CarJDto car = ownCar(store, call);
            edit(store, car, call.body(CarJDto.class), car.getCarType().getCategory());
            return null;
        });

        api.post("/api/v1/car/{carId}/changeState", call -> {
            if (call.query("deactivate") == null) {
                throw new HttpError(400);
            }
            ownCar(store, call).setDeactivate(call.flag("deactivate"));
            return null;
        });

        api.post("/api/v1/car/{carId}/image", call -> {
            ownCar(store, call).getImages().add(image(store, call));
            return null;
        });

        api.delete("/api/v1/car/{carId}/image/{imageId}", call -> {
            long imageId = call.id("imageId");
            if (!ownCar(store, call).getImages().removeIf(i -> i.getId() == imageId)) {
                throw new HttpError(404);
            }
            store.images.remove(imageId);
            return null;
        });

        // The keys of a category of one kind (feature or requirement), with their values.
        api.get("/api/v1/car/property", call -> {
            List<VehicleRentProperty> keys = store.rentKeys.get(call.query("categoryName"));
            if (keys == null) {
                throw new HttpError(400);
            }
            Long categoryId = call.queryLong("vehicleCategoryId");
            return Pages.page(keys.stream().filter(k -> categoryId == null || categoryId.equals(k.getKey().getVehicleCategoryId()))
                    .collect(Collectors.toList()), call);
        });

        for (String kind : new String[]{"feature", "requirement"}) {
            api.get("/api/v1/car/{carId}/" + kind, call -> properties(store, kind).get(store.carOf(call.id("carId")).getId()));

            // Each one names a key of the car's category and one of its values, or a text.
            api.post("/api/v1/car/{carId}/" + kind, call -> {
                CarJDto car = ownCar(store, call);
                List<RentPropertyJDto> added = new ArrayList<>();
                for (EditRentPropertyJDto edit : call.body(new TypeReference<List<EditRentPropertyJDto>>() { })) {
                    added.add(property(store, kind, car, edit));
                }
                properties(store, kind).get(car.getId()).addAll(added);
                return null;
            });

            // The body names the ones to remove by id.
            api.delete("/api/v1/car/{carId}/" + kind, call -> {
                CarJDto car = ownCar(store, call);
                List<Long> ids = call.body(new TypeReference<List<EditRentPropertyJDto>>() { }).stream()
                        .map(EditRentPropertyJDto::getId).collect(Collectors.toList());
                properties(store, kind).get(car.getId()).removeIf(p -> ids.contains(p.getId()));
                return null;
            });
        }

        // The first address is the store's main one.
        api.post("/api/v1/store/{storeId}/address", call -> {
            StoreJDto own = own(store, call, call.id("storeId"));
            List<AddressJDto> list = store.addresses.get(own.getId());
            AddressJDto posted = call.body(AddressJDto.class);
            if (list.size() >= own.getAddressCountLimit()) {
                throw new HttpError(403);
            }
            if (posted.getCity() == null || posted.getLocation() == null || posted.getLocation().getLatitude() == null) {
                throw new HttpError(400);
            }
            list.add(new AddressJDto(store.newId(), city(store, posted.getCity()), text(posted.getAddress(), 10),
                    posted.getLocation(), list.isEmpty()));
            return null;
        });

        api.delete("/api/v1/store/{storeId}/address/{addressId}", call -> {
            List<AddressJDto> list = store.addresses.get(own(store, call, call.id("storeId")).getId());
            long id = call.id("addressId");
            if (!list.removeIf(a -> a.getId() == id)) {
                throw new HttpError(404);
            }
            if (!list.isEmpty() && list.stream().noneMatch(a -> Boolean.TRUE.equals(a.getMain()))) {
                list.get(0).setMain(true);
            }
            return null;
        });

        // The text changes; so do the city and point when sent.
        api.put("/api/v1/address/{addressId}", call -> {
            AddressJDto address = ownItem(store, call, store.addresses, call.id("addressId"), AddressJDto::getId);
            AddressJDto changes = call.body(AddressJDto.class);
            address.setAddress(text(changes.getAddress(), 10));
            if (changes.getCity() != null) {
                address.setCity(city(store, changes.getCity()));
            }
            if (changes.getLocation() != null && changes.getLocation().getLatitude() != null) {
                address.setLocation(changes.getLocation());
            }
            return null;
        });

        api.post("/api/v1/store/{storeId}/call", call -> {
            StoreJDto own = own(store, call, call.id("storeId"));
            List<CallContactJDto> list = store.calls.get(own.getId());
            String number = number(call.body(CallContactJDto.class).getNumber());
            if (list.size() >= own.getCallCountLimit()) {
                throw new HttpError(403);
            }
            CallContactJDto added = new CallContactJDto();
            added.setId(store.newId());
            added.setNumber(number);
            list.add(added);
            return null;
        });

        api.put("/api/v1/call/{callId}", call -> {
            CallContactJDto number = ownItem(store, call, store.calls, call.id("callId"), CallContactJDto::getId);
            number.setNumber(number(call.body(CallContactJDto.class).getNumber()));
            return null;
        });

        api.delete("/api/v1/call/{callId}", call -> {
            long id = call.id("callId");
            CallContactJDto number = ownItem(store, call, store.calls, id, CallContactJDto::getId);
            store.calls.values().forEach(list -> list.remove(number));
            return null;
        });
    }

    /** The caller's store of this id: 404 if there is none, 403 if it is someone else's. */
    static StoreJDto own(Store store, Call call, long storeId) {
        StoreJDto own = store.storeOf(storeId);
        if (!own.getUser().getId().equals(call.user().dto.getId())) {
            throw new HttpError(403);
        }
        return own;
    }

    /** The car of the path's carId, in a store of the caller. */
    private static CarJDto ownCar(Store store, Call call) {
        CarJDto car = store.carOf(call.id("carId"));
        own(store, call, car.getStore().getId());
        return car;
    }

    /** An address or call number of this id in a store of the caller. */
    private static <T> T ownItem(Store store, Call call, Map<Long, List<T>> byStore, long id,
                                 Function<T, Long> idOf) {
        for (Map.Entry<Long, List<T>> e : byStore.entrySet()) {
            for (T item : e.getValue()) {
                if (idOf.apply(item) == id) {
                    own(store, call, e.getKey());
                    return item;
                }
            }
        }
        throw new HttpError(404);
    }

    /** Copies what the app edits: title, born year, prices and the type named by category, brand and model. */
    private static void edit(Store store, CarJDto car, CarJDto from, String category) {
        CarTypeJDto type = from.getCarType();
        if (type == null || from.getBornYear() == null || from.getPrices() == null) {
            throw new HttpError(400);
        }
        String categoryName = type.getCategory() != null ? type.getCategory() : category;
        Store.Model model = store.models.stream().filter(m -> m.brand.category.getNameFa().equals(categoryName)
                && m.brand.name.equals(type.getBrand()) && m.name.equals(type.getModel()))
                .findFirst().orElseThrow(() -> new HttpError(400));
        car.setCarType(CatalogueRoutes.carType(model));
        car.setBornYear(from.getBornYear());
        car.setPrices(from.getPrices().stream().filter(p -> p.getValue() != null && p.getValue() > 0).collect(Collectors.toList()));
        if (from.getTitle() != null) {
            car.setTitle(from.getTitle().trim());
        }
    }

    private static Map<Long, List<RentPropertyJDto>> properties(Store store, String kind) {
        return "feature".equals(kind) ? store.features : store.requirements;
    }

    /** The property an edit names: a key of the car's category of this kind, a value of the key or a text. */
    private static RentPropertyJDto property(Store store, String kind, CarJDto car, EditRentPropertyJDto edit) {
        VehicleRentProperty key = store.rentKeys.get(kind).stream()
                .filter(k -> k.getKey().getId().equals(edit.getKeyId())
                        && k.getKey().getVehicleCategoryId().equals((long) car.getCarType().getVehicleCategory().getId()))
                .findFirst().orElseThrow(() -> new HttpError(400));
        RentPropertyJDto property = new RentPropertyJDto();
        property.setId(store.newId());
        property.setKeyName(key.getKey().getKeyName());
        property.setKeyFa(key.getKey().getKeyFa());
        if (edit.getValueId() != null) {
            RentValuePropertyJDto value = key.getValues().stream().filter(v -> v.getId().equals(edit.getValueId()))
                    .findFirst().orElseThrow(() -> new HttpError(400));
            property.setValueName(value.getValueName());
            property.setValueFa(value.getValueFa());
        } else if (edit.getValueText() == null || edit.getValueText().trim().isEmpty()) {
            throw new HttpError(400);
        }
        property.setValueText(edit.getValueText());
        return property;
    }

    /** The seeded city that the app names by its state and city names. */
    private static CityJDto city(Store store, CityJDto named) {
        try {
            return store.city(named.getState(), named.getCity());
        } catch (HttpError e) {
            throw new HttpError(400);
        }
    }

    /** The trimmed text, or 400 when it is missing or shorter than min characters. */
    private static String text(String text, int min) {
        if (text == null || text.trim().length() < min) {
            throw new HttpError(400);
        }
        return text.trim();
    }

    /** A call number of 4 to 15 digits, or 400. */
    private static String number(String number) {
        if (number == null || !number.trim().matches("\\d{4,15}")) {
            throw new HttpError(400);
        }
        return number.trim();
    }

    /** Keeps the file part of a multipart body as a new image. */
    private static ImageJDto image(Store store, Call call) {
        byte[] bytes = filePart(call.body);
        ImageJDto image = new ImageJDto(store.newId(), null);
        store.images.put(image.getId(), bytes);
        return image;
    }

    /**
     * The bytes of the part named "file" of a multipart/form-data body, which opens with its
     * boundary line; 400 if there is none or it is empty.
     */
    static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            throw new HttpError(400);
        }
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        for (int start = lineEnd + 2; start < text.length(); ) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf(delimiter, Math.max(start, headersEnd));
            if (headersEnd < 0 || end < 0) {
                break;
            }
            if (text.substring(start, headersEnd).contains("name=\"file\"") && end > headersEnd + 4) {
                return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = end + delimiter.length() + 2;
        }
        throw new HttpError(400);
    }
}
