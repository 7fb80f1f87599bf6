/*
 * KINDS and PATHS are read in parallel, so they must keep the same length and order: KINDS names
 * the ServiceJDto getter and setter reached by reflection, and PATHS names the URL segment.
 * Seeding gives each seeded entry a new store id. When a part is posted, resolve swaps each nested
 * object that carries an id for the seeded entry or shop technician with that id, and answers 400
 * when no entry matches. Each setPart sums the totalPrice of all seven parts into the service
 * total, and a missing part counts as 0. Deleting the last remaining part marks the service as
 * deleted by the agency, which hides it from later lookups and from the top counts.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;

/**
 * A car's services (service-car server): S34 new service, S35 sub-service, S38-S51 update and
 * delete of each of the seven kinds, S54-S57 the seeded oil and supplier lists, S58/S59 the top
 * suppliers computed from the stored services.
 */
final class CarServiceRoutes {

    /** The seven kinds: the ServiceJDto field and the path of its update/delete calls. */
    static final String[] KINDS = {"engineOilService", "gearOilService", "beltService", "carWashService", "electricityService", "tireService", "frontFixService"};
    static final String[] PATHS = {"engineOil", "gearOil", "beltService", "carWashService", "electricityService", "tireService", "frontFixService"};

    private CarServiceRoutes() {
    }

    static void seed(Store store, JsonNode seed) {
        for (JsonNode n : seed.get("oilSuppliers")) {
            store.oilSuppliers.add(((ObjectNode) n.deepCopy()).put("id", store.newId()));
        }
        for (JsonNode n : seed.get("oilTypes")) {
            store.oilTypes.add(ApiServer.JSON.createObjectNode().put("id", store.newId()).put("name", n.asText()));
        }
        for (JsonNode n : seed.get("oilApiQualities")) {
            store.oilApiQualities.add(((ObjectNode) n.deepCopy()).put("id", store.newId()));
        }
        for (JsonNode n : seed.get("suppliers")) {
            store.suppliers.add(((ObjectNode) n.deepCopy()).put("id", store.newId()));
        }
    }

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/oil/supplier", call -> filtered(store.oilSuppliers, call, "engine", "gear"));
        api.get("/api/v1/oil/type", call -> store.oilTypes);
        api.get("/api/v1/oil/apiQuality", call -> store.oilApiQualities);
        api.get("/api/v1/supplier", call -> filtered(store.suppliers, call, "engine", "gear", "belt", "tire"));

        api.post("/api/v1/car/{carId}/service", call -> {
            SCarJDto car = store.car(call.id("carId"));
            if (car == null || store.carsRemovedByShop.contains(car.getId())) {
                throw new HttpError(404);
            }
            ServiceJDto service = new ServiceJDto();
            if (!addParts(store, call, car, service)) {
                throw new HttpError(400);
            }
            return store.addService(car, service);
        });
        api.post("/api/v1/service/{serviceId}/sub/add", call -> {
            ServiceJDto service = service(store, call, s -> s.getId() == call.id("serviceId"));
            if (!addParts(store, call, service.getCar(), service)) {
                throw new HttpError(400);
            }
            return service;
        });
        for (int i = 0; i < KINDS.length; i++) {
            String kind = KINDS[i];
            api.put("/api/v1/" + PATHS[i] + "/{id}", call -> {
                ServiceJDto service = service(store, call, s -> id(part(s, kind)) == call.id("id"));
                ObjectNode old = ApiServer.JSON.valueToTree(part(service, kind));
                ObjectNode node = resolve(store, service, call.body(ObjectNode.class));
                node.put("id", old.get("id").asLong());
                node.set("createdAt", old.get("createdAt"));
                if (node.path("nextCheckAt").isNull() || node.path("nextCheckAt").isMissingNode()) {
                    node.set("nextCheckAt", old.get("nextCheckAt"));
                }
                setPart(service, kind, node);
                return part(service, kind);
            });
            api.delete("/api/v1/" + PATHS[i] + "/{id}", call -> {
                ServiceJDto service = service(store, call, s -> id(part(s, kind)) == call.id("id"));
                setPart(service, kind, null);
                service.setDeletedByAgency(java.util.Arrays.stream(KINDS).allMatch(k -> part(service, k) == null));
                return null;
            });
        }

        // The most used oils (supplier, viscosity, API) on cars of the type, from stored services.
        api.get("/api/v1/supplier/top", call -> Map.of("engineOilTopList", top(store, call, "engineOilService", "engineOilType")));
        api.get("/api/v1/assistant", call -> Map.of("engineOilTopList", top(store, call, "engineOilService", "engineOilType"),
                "gearOilTopList", top(store, call, "gearOilService", "gearOilType")));
    }

    /** The seeded entries with every asked kind flag, without the flags the app's class lacks. */
    private static List<ObjectNode> filtered(List<ObjectNode> list, Call call, String... kinds) {
        return list.stream().filter(n -> java.util.Arrays.stream(kinds).allMatch(k -> !call.flag(k) || n.path(k).asBoolean()))
                .map(CarServiceRoutes::served).collect(Collectors.toList());
    }

    private static ObjectNode served(ObjectNode n) {
        ObjectNode copy = n.deepCopy();
        copy.remove("tire");
        if (!copy.has("belt") && !copy.has("api")) {
            copy.remove(List.of("engine", "gear"));
        }
        return copy;
    }

    /** The service not deleted by the agency that matches, where the caller works: else 404/403. */
    private static ServiceJDto service(Store store, Call call, Predicate<ServiceJDto> match) {
        ServiceJDto service = store.services.stream().filter(s -> !s.isDeletedByAgency() && match.test(s)).findFirst()
                .orElseThrow(() -> new HttpError(404));
        if (AgencyRoutes.technician(service.getServiceShop(), call) == null) {
            throw new HttpError(403);
        }
        return service;
    }

    /** Fills the posted kinds into the service (a kind it holds already: 406); false when none. */
    private static boolean addParts(Store store, Call call, SCarJDto car, ServiceJDto service) {
        if (AgencyRoutes.technician(car.getServiceShop(), call) == null) {
            throw new HttpError(403);
        }
        service.setServiceShop(car.getServiceShop());
        ObjectNode body = call.body(ObjectNode.class);
        boolean any = false;
        for (String kind : KINDS) {
            if (body.path(kind).isObject()) {
                if (part(service, kind) != null) {
                    throw new HttpError(406);
                }
                ObjectNode node = resolve(store, service, (ObjectNode) body.get(kind));
                node.put("id", store.newId());
                node.put("createdAt", new Date().getTime());
                setPart(service, kind, node);
                any = true;
            }
        }
        return any;
    }

    /** The posted part with its id-only references replaced by the stored entries. */
    private static ObjectNode resolve(Store store, ServiceJDto service, ObjectNode node) {
        node.remove("car");
        List<ObjectNode> all = new ArrayList<>(store.oilSuppliers);
        all.addAll(store.oilTypes);
        all.addAll(store.oilApiQualities);
        all.addAll(store.suppliers);
        for (TechnicianJDto t : service.getServiceShop().getTechnicians()) {
            all.add(ApiServer.JSON.createObjectNode().put("id", t.getId()).put("firstName", t.getFirstName()).put("lastName", t.getLastName()));
        }
        List<String> names = new ArrayList<>();
        node.fieldNames().forEachRemaining(names::add);
        for (String name : names) {
            JsonNode ref = node.get(name);
            if (ref.isObject() && ref.has("id")) {
                long id = ref.get("id").asLong();
                node.set(name, served(all.stream().filter(n -> n.get("id").asLong() == id).findFirst().orElseThrow(() -> new HttpError(400))));
            }
        }
        return node;
    }

    static Object part(ServiceJDto service, String kind) {
        try {
            return ServiceJDto.class.getMethod("get" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1)).invoke(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the kind from its JSON (or clears it) and recounts the service's total price. */
    private static void setPart(ServiceJDto service, String kind, ObjectNode node) {
        try {
            String setter = "set" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            Class<?> type = ServiceJDto.class.getMethod("get" + setter.substring(3)).getReturnType();
            ServiceJDto.class.getMethod(setter, type).invoke(service, node == null ? null : ApiServer.JSON.treeToValue(node, type));
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new HttpError(400);
        }
        int total = 0;
        for (String k : KINDS) {
            total += ((JsonNode) ApiServer.JSON.valueToTree(part(service, k))).path("totalPrice").asInt(0);
        }
        service.setTotalPrice(total);
    }

    private static long id(Object part) {
        return part == null ? -1 : ((JsonNode) ApiServer.JSON.valueToTree(part)).path("id").asLong(-1);
    }

    /** Counts by supplier, viscosity and API the oils put in cars of carTypeId, most first. */
    private static List<Map<String, Object>> top(Store store, Call call, String kind, String typeField) {
        Long carTypeId = call.queryLong("carTypeId");
        Map<List<String>, Integer> counts = new LinkedHashMap<>();
        for (ServiceJDto s : store.services) {
            JsonNode part = ApiServer.JSON.valueToTree(part(s, kind));
            if (!s.isDeletedByAgency() && part.path("oilSupplier").isObject() && s.getCar().getCarType() != null
                    && (carTypeId == null || carTypeId.equals(s.getCar().getCarType().getId()))) {
                counts.merge(List.of(part.path("oilSupplier").path("nameFa").asText(""), part.path(typeField).path("name").asText(""),
                        part.path("oilApiQuality").path("api").asText("")), 1, Integer::sum);
            }
        }
        return Pages.page(counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).map(e -> {
            Map<String, Object> top = new LinkedHashMap<>();
            top.put("nameFa", e.getKey().get(0));
            top.put("viscosityName", e.getKey().get(1));
            top.put("apiName", e.getKey().get(2));
            top.put("count", e.getValue());
            return top;
        }).collect(Collectors.toList()), call);
    }
}
