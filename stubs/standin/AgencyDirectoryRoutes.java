package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;

/**
 * The service shops as the public sees them (list, filter, order, page; a shop's profile page)
 * and the dashboard counters of a shop for its own technicians (service-car server).
 */
class AgencyDirectoryRoutes {

    static void register(ApiServer api, Store store) {
        // Shop flags as the query names them; an absent query flag filters nothing, a null shop flag counts as false.
        Map<String, Function<ServiceShopJDto, Boolean>> flags = Map.of("demoFlag", ServiceShopJDto::getDemo,
                "ignoreProfileFlag", ServiceShopJDto::getIgnoreProfile, "suspendedFlag", ServiceShopJDto::getSuspend,
                "activatedFlag", ServiceShopJDto::getActivated, "blockFlag", ServiceShopJDto::getBlocked);

        api.get("/api/v1/serviceShop", call -> {
            Long id = call.queryLong("serviceShopId");
            Long stateId = call.queryLong("filterByProvinceId");
            Long cityId = call.queryLong("filterByCityId");
            String code = call.query("identifierCode");
            String title = call.query("title");
            String mobile = call.query("mobile");
            List<ServiceShopJDto> found = store.shops.stream()
                    .filter(s -> id == null || id.equals(s.getId()))
                    .filter(s -> code == null || code.equals(s.getIdentifierCode()))
                    .filter(s -> title == null || s.getTitle() != null && s.getTitle().contains(title))
                    .filter(s -> mobile == null || s.getTechnicians().stream().anyMatch(t -> mobile.equals(t.getMobileNo())))
                    .filter(s -> cityId == null || cityOf(s) != null && cityId == (long) cityOf(s).getId())
                    .filter(s -> stateId == null || cityOf(s) != null && store.cities.getOrDefault(stateId, List.of()).stream()
                            .anyMatch(c -> c.getId().equals(cityOf(s).getId())))
                    .filter(s -> flags.entrySet().stream().allMatch(f -> call.query(f.getKey()) == null
                            || call.flag(f.getKey()) == Boolean.TRUE.equals(f.getValue().apply(s))))
                    .sorted(order(call))
                    .collect(Collectors.toList());
            return Pages.page(found, call).stream().map(s -> {
                ObjectNode node = ApiServer.JSON.valueToTree(s);
                if (!call.flag("fetchAddress")) {
                    node.putNull("address");
                }
                return node;
            }).collect(Collectors.toList());
        });

        // The public page of a shop; with fetchUser, the boss's user too.
        api.get("/api/v1/profilePage/{shopId}/page", call -> {
            ServiceShopJDto shop = shopOf(store, call.id("shopId"));
            ProfilePageJDto page = shop.getProfilePage() == null ? new ProfilePageJDto()
                    : ApiServer.JSON.convertValue(shop.getProfilePage(), ProfilePageJDto.class);
            if (call.flag("fetchUser")) {
                shop.getTechnicians().stream().filter(t -> Boolean.TRUE.equals(t.getBoss())).findFirst()
                        .map(t -> store.user(t.getMobileNo())).ifPresent(u -> page.setUser(u.dto()));
            }
            return page;
        });
    }

    /** The shop with this id, else 404. */
    static ServiceShopJDto shopOf(Store store, Long id) {
        return store.shops.stream().filter(s -> s.getId().equals(id)).findFirst().orElseThrow(() -> new HttpError(404));
    }

    private static CityJDto cityOf(ServiceShopJDto shop) {
        return shop.getAddress() == null ? null : shop.getAddress().getCity();
    }

    /** Most submitted services this week or in all, or newest first; else in the order they were made. */
    private static Comparator<ServiceShopJDto> order(Call call) {
        Function<Integer, Integer> zero = n -> n == null ? 0 : n;
        if (call.flag("orderServiceSubmitWeekDesc")) {
            return Comparator.comparing((ServiceShopJDto s) -> zero.apply(s.getStatServiceSubmitWeek())).reversed();
        }
        if (call.flag("orderServiceSubmit")) {
            return Comparator.comparing((ServiceShopJDto s) -> zero.apply(s.getStatServiceSubmit())).reversed();
        }
        if (call.flag("orderCreatedDesc")) {
            return Comparator.comparing((ServiceShopJDto s) -> s.getCreatedAt() == null ? new Date(0) : s.getCreatedAt()).reversed();
        }
        return Comparator.comparing(ServiceShopJDto::getId);
    }

}
