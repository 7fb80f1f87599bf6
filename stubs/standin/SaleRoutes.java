package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SoldItemJDto;

/**
 * A shop's point of sale (service-car server), S82-S93: sale item groups (kept apart from the car
 * groups), sale items and sales. Any technician of the shop sells and keeps the stock; only the
 * boss deletes a group (else 403). The sold items are copied from the stock at sale time, with
 * the price the stock has then; a sale with no paid price is paid in full.
 */
class SaleRoutes {

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/saleItemGroup/{shopId}", call -> Pages.page(list(store.saleItemGroups, shop(store, call, call.id("shopId"))), call));
        api.post("/api/v1/saleItemGroup/{shopId}", call -> {
            List<GroupJDto> groups = list(store.saleItemGroups, shop(store, call, call.id("shopId")));
            GroupJDto group = new GroupJDto();
            group.setId(store.newId());
            group.setName(groupName(groups, call.body(GroupJDto.class).getName(), null));
            groups.add(group);
            return group;
        });
        api.put("/api/v1/saleItemGroup/{groupId}", call -> {
            long id = call.id("groupId");
            List<GroupJDto> groups = list(store.saleItemGroups, shop(store, call, owner(store.saleItemGroups, g -> g.getId() == id)));
            GroupJDto group = groups.stream().filter(g -> g.getId() == id).findFirst().get();
            group.setName(groupName(groups, call.body(GroupJDto.class).getName(), id));
            return group;
        });
        api.delete("/api/v1/saleItemGroup/{groupId}", call -> {
            long id = call.id("groupId");
            Long shopId = owner(store.saleItemGroups, g -> g.getId() == id);
            ServiceShopJDto shop = shop(store, call, shopId);
            if (!AgencyRoutes.isBoss(AgencyRoutes.technician(shop, call))) {
                throw new HttpError(403);
            }
            list(store.saleItemGroups, shop).removeIf(g -> g.getId() == id);
            list(store.saleItems, shop).stream().filter(i -> i.getGroup() != null && i.getGroup().getId() == id).forEach(i -> i.setGroup(null));
            return null;
        });

        // Newest first; the search matches a part of the name or code, or the whole barcode.
        api.get("/api/v1/saleItem/{shopId}", call -> {
            List<SaleItemJDto> items = new ArrayList<>(list(store.saleItems, shop(store, call, call.id("shopId"))));
            Collections.reverse(items);
            String text = call.query("nameOrCodeOrBarcode", "").trim();
            Long groupId = call.queryLong("groupId");
            items = items.stream().filter(i -> (text.isEmpty() || contains(i.getName(), text) || contains(i.getCode(), text) || text.equals(i.getBarcode()))
                    && (groupId == null || i.getGroup() != null && groupId.equals(i.getGroup().getId()))).collect(Collectors.toList());
            return call.flag("allFlag") ? items : Pages.page(items, call);
        });
        api.post("/api/v1/saleItem/{shopId}", call -> {
            ServiceShopJDto shop = shop(store, call, call.id("shopId"));
            SaleItemJDto item = new SaleItemJDto();
            item.setId(store.newId());
            item.setTrackingCode(String.valueOf(100000 + item.getId()));
            saleItem(store, shop, item, call.body(SaleItemJDto.class));
            list(store.saleItems, shop).add(item);
            return item;
        });
        api.put("/api/v1/saleItem/{saleItemId}", call -> {
            long id = call.id("saleItemId");
            ServiceShopJDto shop = shop(store, call, owner(store.saleItems, i -> i.getId() == id));
            return saleItem(store, shop, list(store.saleItems, shop).stream().filter(i -> i.getId() == id).findFirst().get(), call.body(SaleItemJDto.class));
        });
        api.delete("/api/v1/saleItem/{saleItemId}", call -> {
            long id = call.id("saleItemId");
            list(store.saleItems, shop(store, call, owner(store.saleItems, i -> i.getId() == id))).removeIf(i -> i.getId() == id);
            return null;
        });

        // Newest first, of the asked shop (else of every shop the caller works in), by a tracking
        // code prefix, a part of the buyer's name and the days from fromAt to toAt.
        api.get("/api/v1/sale", call -> {
            Long shopId = call.queryLong("serviceShopId");
            List<SaleJDto> sales = new ArrayList<>();
            for (ServiceShopJDto shop : store.shops) {
                if (shopId == null ? AgencyRoutes.technician(shop, call) != null : shop.getId().equals(shopId)) {
                    sales.addAll(list(store.sales, shop(store, call, shop.getId())));
                }
            }
            if (shopId != null && sales.isEmpty()) {
                shop(store, call, shopId);
            }
            String code = call.query("trackingCode", "").trim();
            String buyer = call.query("buyerName", "").trim();
            Date from = day(call.query("fromAt"), 0);
            Date to = day(call.query("toAt"), 1);
            sales = sales.stream().filter(s -> s.getTrackingCode().startsWith(code) && (buyer.isEmpty() || contains(s.getBuyerName(), buyer))
                            && (from == null || !s.getCreatedAt().before(from)) && (to == null || s.getCreatedAt().before(to)))
                    .sorted((a, b) -> Long.compare(b.getId(), a.getId())).collect(Collectors.toList());
            return Pages.page(sales, call);
        });
        api.post("/api/v1/sale/{shopId}", call -> {
            ServiceShopJDto shop = shop(store, call, call.id("shopId"));
            SaleJDto body = call.body(SaleJDto.class);
            if (body.getSaleItems() == null || body.getSaleItems().isEmpty()) {
                throw new HttpError(400);
            }
            SaleJDto sale = new SaleJDto();
            sale.setId(store.newId());
            sale.setTrackingCode(String.valueOf(500000 + sale.getId()));
            sale.setCreatedAt(new Date());
            sale.setTechnicianCreatedBy(AgencyRoutes.technician(shop, call));
            sale(store, shop, sale, body);
            list(store.sales, shop).add(sale);
            return sale;
        });
        api.put("/api/v1/sale/{saleId}", call -> {
            long id = call.id("saleId");
            ServiceShopJDto shop = shop(store, call, owner(store.sales, s -> s.getId() == id));
            SaleJDto sale = list(store.sales, shop).stream().filter(s -> s.getId() == id).findFirst().get();
            sale.setTechnicianEditedBy(AgencyRoutes.technician(shop, call));
            return sale(store, shop, sale, call.body(SaleJDto.class));
        });
        api.delete("/api/v1/sale/{saleId}", call -> {
            long id = call.id("saleId");
            list(store.sales, shop(store, call, owner(store.sales, s -> s.getId() == id))).removeIf(s -> s.getId() == id);
            return null;
        });
    }

    private static ServiceShopJDto shop(Store store, Call call, Long shopId) {
        return AgencyRoutes.shopOf(store, call, shopId, false);
    }

    private static <T> List<T> list(Map<Long, List<T>> byShop, ServiceShopJDto shop) {
        return byShop.computeIfAbsent(shop.getId(), k -> new ArrayList<>());
    }

    /** The id of the shop holding the matching entry: else 404. */
    private static <T> Long owner(Map<Long, List<T>> byShop, java.util.function.Predicate<T> match) {
        return byShop.entrySet().stream().filter(e -> e.getValue().stream().anyMatch(match)).map(Map.Entry::getKey)
                .findFirst().orElseThrow(() -> new HttpError(404));
    }

    /** The trimmed name: 400 when blank, 406 when another group of the shop has it. */
    private static String groupName(List<GroupJDto> groups, String name, Long self) {
        if (name == null || name.trim().isEmpty()) {
            throw new HttpError(400);
        }
        String trimmed = name.trim();
        if (groups.stream().anyMatch(g -> !g.getId().equals(self) && g.getName().equalsIgnoreCase(trimmed))) {
            throw new HttpError(406);
        }
        return trimmed;
    }

    /** Copies the body onto the item: a name and a category are needed (else 400). */
    private static SaleItemJDto saleItem(Store store, ServiceShopJDto shop, SaleItemJDto item, SaleItemJDto body) {
        if (body.getName() == null || body.getName().trim().isEmpty() || body.getCategory() == null
                || !List.of("STUFF", "SERVICE").contains(body.getCategory())) {
            throw new HttpError(400);
        }
        item.setName(body.getName().trim());
        item.setCategory(body.getCategory());
        item.setCode(blank(body.getCode()) ? null : body.getCode().trim());
        item.setBarcode(blank(body.getBarcode()) || "SERVICE".equals(body.getCategory()) ? null : body.getBarcode().trim());
        item.setDetails(blank(body.getDetails()) ? null : body.getDetails().trim());
        item.setPrice(body.getPrice() == null ? 0L : Math.max(0L, body.getPrice()));
        GroupJDto group = body.getGroup();
        if (group != null && Boolean.TRUE.equals(group.getDeleteFlag())) {
            item.setGroup(null);
        } else if (group != null) {
            item.setGroup(list(store.saleItemGroups, shop).stream().filter(g -> g.getId().equals(group.getId())).findFirst()
                    .orElseThrow(() -> new HttpError(400)));
        }
        return item;
    }

    /**
     * Copies the buyer, details and paid price onto the sale; posted items (when sent) become its
     * sold items at the stock's price, with their count (at least 1).
     */
    private static SaleJDto sale(Store store, ServiceShopJDto shop, SaleJDto sale, SaleJDto body) {
        if (blank(body.getBuyerName())) {
            throw new HttpError(400);
        }
        sale.setBuyerName(body.getBuyerName().trim());
        sale.setDetails(blank(body.getDetails()) ? null : body.getDetails().trim());
        if (body.getSaleItems() != null) {
            List<SoldItemJDto> sold = new ArrayList<>();
            for (SaleItemJDto asked : body.getSaleItems()) {
                SaleItemJDto item = list(store.saleItems, shop).stream().filter(i -> i.getId().equals(asked.getId())).findFirst()
                        .orElseThrow(() -> new HttpError(400));
                SoldItemJDto s = new SoldItemJDto();
                s.setId(store.newId());
                s.setTrackingCode(item.getTrackingCode());
                s.setName(item.getName());
                s.setPrice(item.getPrice());
                s.setCount(asked.getCount() == null || asked.getCount() < 1 ? 1 : asked.getCount());
                sold.add(s);
            }
            sale.setSoldItems(sold);
        }
        long total = sale.getSoldItems().stream().mapToLong(s -> s.getPrice() * s.getCount()).sum();
        sale.setPaidPrice(body.getPaidPrice() == null ? total : Math.max(0L, body.getPaidPrice()));
        return sale;
    }

    /** The day YYYY-M-D at midnight, plus days; null when not given, 400 when malformed. */
    private static Date day(String text, int days) {
        if (text == null) {
            return null;
        }
        try {
            String[] p = text.split("-");
            return java.sql.Date.valueOf(java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).plusDays(days));
        } catch (RuntimeException e) {
            throw new HttpError(400);
        }
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase().contains(part.toLowerCase());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
