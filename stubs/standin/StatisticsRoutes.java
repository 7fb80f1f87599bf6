package standin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.function.Function;
import java.util.function.Predicate;

import ir.solnevo.app.rentalcar.data.holder.CountJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatisticsJDto;

/**
 * S75: a shop's daily counts of cars added and services done, and the services' income, from
 * toAt back to fromAt (newest first, one entry a day), computed from the stored cars and services.
 */
class StatisticsRoutes {

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/statistics", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.queryLong("serviceShopId"), false);
            LocalDate from = day(call.query("fromAt", null));
            LocalDate to = day(call.query("toAt", null));
            if (from == null || to == null || from.isAfter(to)) {
                throw new HttpError(400);
            }
            long shopId = shop.getId();
            Predicate<ServiceJDto> ofShop = s -> s.getServiceShopId() == shopId && !s.isDeletedByAgency();
            Predicate<ServiceJDto> oil = s -> s.getEngineOilService() != null;
            StatisticsJDto stats = new StatisticsJDto();
            if (call.flag("submitCar")) {
                stats.setSubmitCar(counts(from, to, d -> (int) store.carsOfShop(shopId).stream()
                        .filter(c -> d.equals(day(store.carAddedAt.get(c.getId())))).count()));
            }
            if (call.flag("submitEngineOil")) {
                stats.setSubmitEngineOil(counts(from, to, d -> (int) store.services.stream()
                        .filter(ofShop.and(oil)).filter(s -> d.equals(day(s.getCreatedAt()))).count()));
            }
            if (call.flag("submitService")) {
                stats.setSubmitService(counts(from, to, d -> (int) store.services.stream()
                        .filter(ofShop).filter(s -> d.equals(day(s.getCreatedAt()))).count()));
            }
            if (call.flag("incomeEngineOil")) {
                stats.setIncomeEngineOil(sums(from, to, d -> store.services.stream().filter(ofShop.and(oil))
                        .filter(s -> d.equals(day(s.getCreatedAt()))).mapToInt(s -> s.getTotalPrice() == null ? 0 : s.getTotalPrice()).sum()));
            }
            if (call.flag("incomeService")) {
                stats.setIncomeService(sums(from, to, d -> store.services.stream().filter(ofShop)
                        .filter(s -> d.equals(day(s.getCreatedAt()))).mapToInt(s -> s.getTotalPrice() == null ? 0 : s.getTotalPrice()).sum()));
            }
            return stats;
        });
    }

    private static CountJDtoList counts(LocalDate from, LocalDate to, Function<LocalDate, Integer> count) {
        CountJDtoList list = new CountJDtoList();
        for (LocalDate d = to; !d.isBefore(from); d = d.minusDays(1)) {
            CountJDto c = new CountJDto();
            c.setDateAt(date(d));
            c.setCount(count.apply(d));
            list.add(c);
        }
        return list;
    }

    private static ir.solnevo.app.rentalcar.data.holder.SumJDtoList sums(LocalDate from, LocalDate to, Function<LocalDate, Integer> sum) {
        ir.solnevo.app.rentalcar.data.holder.SumJDtoList list = new ir.solnevo.app.rentalcar.data.holder.SumJDtoList();
        for (LocalDate d = to; !d.isBefore(from); d = d.minusDays(1)) {
            ir.solnevo.app.rentalcar.data.model.jdto.SumJDto s = new ir.solnevo.app.rentalcar.data.model.jdto.SumJDto();
            s.setDateAt(date(d));
            s.setSum(sum.apply(d));
            list.add(s);
        }
        return list;
    }

    /** "YYYY-M-D" as the app sends it, or null. */
    static LocalDate day(String text) {
        try {
            String[] p = text.split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate day(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
