package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.AdminState;
import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsGroupPanelJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsHistoryJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.SmsStatus;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsHistoryJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsSentResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeSentBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;

/**
 * An agency's SMS (service-car server): the account's settings S65, the kinds of SMS S67, sending
 * S68, the history S70, occasion recipients S69 and the engine-oil reminders S52/S53. No SMS leaves the stand-in: each message is kept in the shop's history
 * and taken off smsRemaining; without enough left nothing is sent (code 301).
 */
class SmsRoutes {

    static void register(ApiServer api, Store store) {
        // The boss changes the automatic SMS switches and default kinds, the admin also SMS sending
        // itself; null fields stay as they are.
        api.put("/api/v1/sms/account/{shopId}", call -> {
            ServiceShopJDto shop = AdminRoutes.shopOf(store, call, true);
            SmsAccountJDto asked = call.body(SmsAccountJDto.class);
            SmsAccountJDto account = store.smsAccounts.get(shop.getId());
            if (asked.getSmsEnable() != null && call.user().hasRole("ROLE_ADMIN")) {
                account.setSmsEnable(asked.getSmsEnable());
            }
            if (asked.getSmsAddCarEnable() != null) {
                account.setSmsAddCarEnable(asked.getSmsAddCarEnable());
            }
            if (asked.getSmsReminderServiceEnable() != null) {
                account.setSmsReminderServiceEnable(asked.getSmsReminderServiceEnable());
            }
            if (asked.getSmsThanksAddServiceEnable() != null) {
                account.setSmsThanksAddServiceEnable(asked.getSmsThanksAddServiceEnable());
            }
            if (asked.getDefaultSubmitNewCarSmsType() != null) {
                account.setDefaultSubmitNewCarSmsType(type(store, asked.getDefaultSubmitNewCarSmsType().getId()));
            }
            if (asked.getDefaultThanksSmsType() != null) {
                account.setDefaultThanksSmsType(type(store, asked.getDefaultThanksSmsType().getId()));
            }
            return account;
        });

        api.get("/api/v1/sms/smsType", call -> {
            String group = call.query("groupLabel", null);
            SmsTypeJDtoList list = new SmsTypeJDtoList();
            store.smsTypes.forEach((label, types) -> {
                if (group == null || group.equals(label)) {
                    list.addAll(types);
                }
            });
            return list;
        });

        // To all the shop's owners who take SMS (allFlag), to the sender alone (testFlag), or to
        // the owners whose ids are the keys; at most maxCount when it is set.
        api.post("/api/v1/sms/{smsTypeId}/send", call -> {
            SmsTypeSentBodyJDto body = call.body(SmsTypeSentBodyJDto.class);
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, body.getServiceShopId(), false);
            SmsTypeJDto type = type(store, call.id("smsTypeId"));
            if (type == null) {
                throw new HttpError(404);
            }
            if (!permitted(shop)) {
                throw new HttpError(403);
            }
            List<CarOwnerJDto> owners = store.owners.getOrDefault(shop.getId(), Collections.emptyList());
            boolean occasion = store.smsTypes.getOrDefault("N", Collections.emptyList()).contains(type);
            Set<Long> sentBefore = store.smsTypeSentTo.getOrDefault(type.getId(), Collections.emptySet());
            List<Long> reminded = new ArrayList<>();
            List<CarOwnerJDto> to;
            if (Boolean.TRUE.equals(body.getTestFlag())) {
                TechnicianJDto sender = AgencyRoutes.technician(shop, call);
                CarOwnerJDto self = new CarOwnerJDto();
                self.setMobileNo(sender.getMobileNo());
                self.setOwnerName(sender.getFirstName() + " " + sender.getLastName());
                to = List.of(self);
            } else if (Boolean.TRUE.equals(body.getAllFlag())) {
                boolean group = "GGG0".equals(type.getKey());
                to = owners.stream().filter(o -> !Boolean.FALSE.equals(o.getReceiveSms())
                        && (!group || !Boolean.FALSE.equals(o.getReceiveGroupSms()))
                        && (!occasion || !Boolean.FALSE.equals(o.getReceiveCelebrateSms()) && !sentBefore.contains(o.getId()))).collect(Collectors.toList());
            } else if ("SEOR".equals(type.getKey())) {
                // A reminder's keys are the shop's engine-oil services: it goes to their cars' owners.
                to = new ArrayList<>();
                for (ServiceJDto s : store.services) {
                    if (shop.getId().equals(s.getServiceShopId()) && s.getEngineOilService() != null && body.getKeys() != null
                            && body.getKeys().contains(s.getEngineOilService().getId())) {
                        reminded.add(s.getEngineOilService().getId());
                        s.getCar().getCarOwners().stream().filter(o -> !Boolean.FALSE.equals(o.getReceiveSms())).forEach(to::add);
                    }
                }
            } else {
                to = owners.stream().filter(o -> body.getKeys() != null && body.getKeys().contains(o.getId())).collect(Collectors.toList());
            }
            if (body.getMaxCount() != null && body.getMaxCount() > 0 && to.size() > body.getMaxCount()) {
                to = to.subList(0, body.getMaxCount());
            }
            SmsSentResponseJDto reply = new SmsSentResponseJDto();
            reply.setTotal(to.size());
            SmsAccountJDto account = store.smsAccounts.get(shop.getId());
            String text = text(type.getStatement(), body.getVars(), shop);
            if (account.getSmsRemaining() < to.size() * parts(text) || to.isEmpty() && account.getSmsRemaining() == 0) {
                reply.setCode(301);
                reply.setSent(0);
                return reply;
            }
            for (CarOwnerJDto owner : to) {
                record(store, shop.getId(), owner, text);
                if (owner.getId() != null) {
                    store.smsTypeSentTo.computeIfAbsent(type.getId(), k -> new HashSet<>()).add(owner.getId());
                }
            }
            store.oilRemindersSent.addAll(reminded);
            reply.setCode(200);
            reply.setSent(to.size());
            return reply;
        });

        // S15: the shop's technicians who still work there, the boss first.
        api.get("/api/v1/serviceShop/{shopId}/technician", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            TechnicianJDtoList list = new TechnicianJDtoList();
            shop.getTechnicians().stream().filter(t -> !Boolean.TRUE.equals(t.getDeleted())).forEach(list::add);
            return list;
        });

        // S25: how many of the shop's owners take SMS (of the asked kinds).
        api.get("/api/v1/owner/count", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.queryLong("serviceShopId"), false);
            long count = store.owners.getOrDefault(shop.getId(), Collections.emptyList()).stream()
                    .filter(o -> !call.flag("filterReceiveSms") || !Boolean.FALSE.equals(o.getReceiveSms()))
                    .filter(o -> !call.flag("filterReceiveGroupSms") || !Boolean.FALSE.equals(o.getReceiveGroupSms()))
                    .filter(o -> !call.flag("filterReceiveCelebrateSms") || !Boolean.FALSE.equals(o.getReceiveCelebrateSms())).count();
            CountJDto reply = new CountJDto();
            reply.setDateAt(new Date());
            reply.setCount((int) count);
            return reply;
        });

        // S71-S73: group SMS requests wait for the admin's confirmation before they are sent.
        api.get("/api/v1/sms/group/{shopId}/request", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            SmsGroupPanelJDtoList list = new SmsGroupPanelJDtoList();
            list.addAll(Pages.page(store.smsGroupRequests.getOrDefault(shop.getId(), Collections.emptyList()), call));
            return list;
        });
        api.post("/api/v1/sms/group/{shopId}/request", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            SmsTypeSentBodyJDto body = call.body(SmsTypeSentBodyJDto.class);
            String text = body.getVars() == null ? null : body.getVars().get("text");
            if (text == null || text.trim().isEmpty()) {
                throw new HttpError(400);
            }
            if (!permitted(shop)) {
                throw new HttpError(403);
            }
            SmsGroupPanelJDto request = new SmsGroupPanelJDto();
            request.setId(store.newId());
            request.setAdminState(AdminState.WAIT_CONFIRMATION);
            request.setMaxCount(body.getMaxCount());
            request.setMessage(text);
            store.smsGroupRequests.computeIfAbsent(shop.getId(), k -> new ArrayList<>()).add(0, request);
            return null;
        });
        api.delete("/api/v1/sms/group/{shopId}/request/{requestId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            if (!store.smsGroupRequests.getOrDefault(shop.getId(), new ArrayList<>()).removeIf(r -> r.getId() == call.id("requestId"))) {
                throw new HttpError(404);
            }
            return null;
        });

        // S69: the owners who take occasion SMS and have not been sent this kind yet.
        api.get("/api/v1/sms/{smsTypeId}/{shopId}/carOwner", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            SmsTypeJDto type = type(store, call.id("smsTypeId"));
            Set<Long> sentBefore = store.smsTypeSentTo.getOrDefault(type.getId(), Collections.emptySet());
            CarOwnerJDtoList list = new CarOwnerJDtoList();
            list.addAll(Pages.page(store.owners.getOrDefault(shop.getId(), Collections.emptyList()).stream()
                    .filter(o -> !Boolean.FALSE.equals(o.getReceiveSms()) && !Boolean.FALSE.equals(o.getReceiveCelebrateSms()) && !sentBefore.contains(o.getId()))
                    .collect(Collectors.toList()), call));
            return list;
        });

        // S52: the shop's engine-oil services whose next check falls from fromAt to toAt, soonest
        // first, without those the boss stopped reminding (and, asked so, those already reminded).
        api.get("/api/v1/engineOil/{shopId}/nextCheck", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            LocalDate from = StatisticsRoutes.day(call.query("fromAt", null));
            LocalDate to = StatisticsRoutes.day(call.query("toAt", null));
            if (from == null || to == null) {
                throw new HttpError(400);
            }
            boolean unsent = "false".equals(call.query("smsNextCheckSent"));
            List<ServiceJDto> due = store.services.stream().filter(s -> shop.getId().equals(s.getServiceShopId()) && !s.isDeletedByAgency()
                    && !store.carsRemovedByShop.contains(s.getCar().getId()) && s.getEngineOilService() != null && s.getEngineOilService().getNextCheckAt() != null)
                    .filter(s -> {
                        long id = s.getEngineOilService().getId();
                        LocalDate day = StatisticsRoutes.day(s.getEngineOilService().getNextCheckAt());
                        return !store.oilRemindersOff.contains(id) && !(unsent && store.oilRemindersSent.contains(id)) && !day.isBefore(from) && !day.isAfter(to);
                    }).sorted(Comparator.comparing(s -> s.getEngineOilService().getNextCheckAt())).collect(Collectors.toList());
            List<ObjectNode> list = new ArrayList<>();
            for (ServiceJDto s : Pages.page(due, call)) {
                ObjectNode node = ApiServer.JSON.valueToTree(s.getEngineOilService());
                if (call.flag("fetchCar")) {
                    node.set("car", ApiServer.JSON.valueToTree(s.getCar()));
                }
                list.add(node);
            }
            return list;
        });

        // S53: the boss stops (enable=false) or restarts the reminder of one engine-oil service.
        api.put("/api/v1/engineOil/{engineOilId}/smsReminder", call -> {
            ServiceJDto service = store.services.stream().filter(s -> !s.isDeletedByAgency() && s.getEngineOilService() != null
                    && s.getEngineOilService().getId() == call.id("engineOilId")).findFirst().orElseThrow(() -> new HttpError(404));
            AgencyRoutes.shopOf(store, call, service.getServiceShopId(), true);
            if (call.flag("enable")) {
                store.oilRemindersOff.remove(service.getEngineOilService().getId());
            } else {
                store.oilRemindersOff.add(service.getEngineOilService().getId());
            }
            return service.getEngineOilService();
        });

        api.get("/api/v1/sms/history/{shopId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            String name = call.query("ownerName", null);
            String mobile = call.query("mobile", null);
            SmsHistoryJDtoList list = new SmsHistoryJDtoList();
            list.addAll(Pages.page(store.smsHistory.getOrDefault(shop.getId(), Collections.emptyList()).stream()
                    .filter(h -> mobile == null || h.getOwner().getMobileNo().startsWith(mobile))
                    .filter(h -> name == null || h.getOwner().getOwnerName() != null && h.getOwner().getOwnerName().contains(name))
                    .collect(Collectors.toList()), call));
            return list;
        });
    }

    /** §10.3: an activated shop, not suspended or blocked, with its subscription running, may send. */
    static boolean permitted(ServiceShopJDto shop) {
        PurchaseRoutes.subscriptionAsOfNow(shop);
        return !Boolean.FALSE.equals(shop.getActivated()) && !Boolean.TRUE.equals(shop.getSuspend()) && !Boolean.TRUE.equals(shop.getBlocked())
                && (shop.getSubscribeAccount() == null || !Boolean.TRUE.equals(shop.getSubscribeAccount().getExpired()));
    }

    /**
     * The SMS that one message of this text costs, as the app's group-SMS preview counts them
     * (AgencyServiceSmsGroupActivity): one for each started 70 characters.
     */
    private static int parts(String text) {
        return (text.length() + 69) / 70;
    }

    /** Keeps one message "sent" to the owner, newest first, and takes its SMS off the shop's. */
    static void record(Store store, long shopId, CarOwnerJDto owner, String text) {
        SmsHistoryJDto sent = new SmsHistoryJDto();
        CarOwnerJDto to = new CarOwnerJDto();
        to.setId(owner.getId());
        to.setMobileNo(owner.getMobileNo());
        to.setOwnerName(owner.getOwnerName());
        sent.setOwner(to);
        sent.setMessage(text);
        sent.setStatus(SmsStatus.SUCCESS.ordinal());
        sent.setUpdatedAt(new Date());
        store.smsHistory.computeIfAbsent(shopId, k -> new ArrayList<>()).add(0, sent);
        SmsAccountJDto account = store.smsAccounts.get(shopId);
        account.setSmsRemaining(account.getSmsRemaining() - parts(text));
        store.sendSms(owner.getMobileNo(), text);
    }

    private static String text(String statement, Map<String, String> vars, ServiceShopJDto shop) {
        String text = statement.replace("%name%", shop.getSmallTitle());
        if (vars != null) {
            for (Map.Entry<String, String> v : vars.entrySet()) {
                text = text.replace("%" + v.getKey() + "%", String.valueOf(v.getValue()));
            }
        }
        return text;
    }

    /** The kind of SMS with this id; null for a null id (no kind chosen); 404 for an unknown one. */
    static SmsTypeJDto type(Store store, Long id) {
        if (id == null) {
            return null;
        }
        return store.smsTypes.values().stream().flatMap(List::stream).filter(t -> t.getId().equals(id)).findFirst()
                .orElseThrow(() -> new HttpError(404));
    }
}
