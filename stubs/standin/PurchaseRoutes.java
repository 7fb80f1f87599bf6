package standin;

import java.util.Date;
import java.util.UUID;

import ir.solnevo.app.rentalcar.data.model.jdto.MarketJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseTokenBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseTokenResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.data.servicecar.holder.PurchaseGatewayJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.PurchaseItemJDtoList;

/**
 * An agency's purchases (service-car server): the packages S78, the gateways S79, a token S80,
 * the completion S81 that credits a paid (or free) package, and the ZarinPal callback; the
 * market's key R59 is on the rental server. No payment is verified here: a paid completion is
 * what the market reported to the app, and the ZarinPal callback, which could only be verified
 * with ZarinPal, answers unpaid.
 */
class PurchaseRoutes {

    private static final long DAY = 24L * 3600 * 1000;
    /** Where the ZarinPal callback sends the payer back: the app's deep link, then the item type. */
    static final String RETURN_LINK = "rentalcar://purchase/";

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/purchase/item", call -> {
            PurchaseItemJDtoList list = new PurchaseItemJDtoList();
            list.addAll(store.purchaseItems);
            return list;
        });
        api.get("/api/v1/purchase/gateway", call -> {
            PurchaseGatewayJDtoList list = new PurchaseGatewayJDtoList();
            list.addAll(store.purchaseGateways);
            return list;
        });

        // A boss of the shop asks a token for one package and gateway; 404 for an unknown item, 406
        // for a registration package the shop may not have.
        api.post("/api/v1/purchase/item/token", call -> {
            PurchaseTokenBodyJDto body = call.body(PurchaseTokenBodyJDto.class);
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, body.getServiceShopId(), true);
            if (Boolean.TRUE.equals(shop.getBlocked())) {
                throw new HttpError(403);
            }
            registrationOpen(store, shop, item(store, body.getItemId()));
            if (store.purchaseGateways.stream().noneMatch(g -> g.isEnable() && g.getGateway().equals(body.getGateway()))) {
                throw new HttpError(400);
            }
            PurchaseTokenResponseJDto token = new PurchaseTokenResponseJDto();
            token.setServiceShopId(shop.getId());
            token.setGateway(body.getGateway());
            token.setItemId(body.getItemId());
            token.setToken(UUID.randomUUID().toString());
            store.purchaseTokens.put(token.getToken(), token);
            return token;
        });

        // The token is used once. A free package completes; a priced one only when the app reports
        // it paid (purchaseState 0); anything else is kept as unpaid and credits nothing.
        api.post("/api/v1/purchase/item/complete", call -> {
            PurchaseCompleteBodyJDto body = call.body(PurchaseCompleteBodyJDto.class);
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, body.getServiceShopId(), true);
            PurchaseTokenResponseJDto token = store.purchaseTokens.get(body.getToken());
            if (token == null || !token.getServiceShopId().equals(shop.getId()) || !token.getItemId().equals(body.getItemId())) {
                throw new HttpError(404);
            }
            store.purchaseTokens.remove(body.getToken());
            PurchaseItemJDto item = item(store, body.getItemId());
            registrationOpen(store, shop, item);
            boolean paid = body.getPurchaseState() != null && body.getPurchaseState() == 0
                    && (item.getCalculatedPriceBaseType() > 0 || String.valueOf(body.getGatewayResponse()).startsWith("FREE-OK"));
            body.setPurchaseState(paid ? 0 : 1);
            store.purchases.add(body);
            if (paid) {
                credit(store, shop, item);
            }
            PurchaseCompleteResponseJDto reply = new PurchaseCompleteResponseJDto();
            reply.setPurchaseState(body.getPurchaseState());
            return reply;
        });

        // ZarinPal sends the payer's browser here (no app credentials); the payment can't be
        // verified without ZarinPal, so the token is spent unpaid and the app is told status=1.
        api.get("/gateway/callback/zarinpal/purchase/item/{shopId}/complete", call -> {
            PurchaseTokenResponseJDto token = store.purchaseTokens.remove(call.query("token", ""));
            if (token == null || token.getServiceShopId() != call.id("shopId")) {
                throw new HttpError(404);
            }
            PurchaseCompleteBodyJDto failed = new PurchaseCompleteBodyJDto();
            failed.setServiceShopId(token.getServiceShopId());
            failed.setItemId(token.getItemId());
            failed.setToken(token.getToken());
            failed.setPurchaseState(1);
            failed.setGatewayResponse("zarinpal:" + call.query("Status", "") + ":not verified");
            store.purchases.add(failed);
            return new ApiServer.Redirect(RETURN_LINK + item(store, token.getItemId()).getType() + "?status=1");
        });
    }

    /** R59 on the rental server: the market's public key. */
    static void registerMarket(ApiServer api, Store store) {
        api.get("/api/v1/purchase/market/{market}", call -> {
            String key = store.marketKeys.get(call.path("market"));
            if (key == null) {
                throw new HttpError(404);
            }
            MarketJDto market = new MarketJDto();
            market.setRsa(key);
            return market;
        });
    }

    /** Whether the shop's subscription has ended, and the days to its end (negative once gone), as of now. */
    static void subscriptionAsOfNow(ServiceShopJDto shop) {
        SubscribeAccount account = shop.getSubscribeAccount();
        if (account != null && account.getExpireDate() != null) {
            long left = account.getExpireDate().getTime() - System.currentTimeMillis();
            account.setExpired(left <= 0);
            account.setDayToExpire(left > 0 ? (left + DAY - 1) / DAY : left / DAY);
        }
    }

    /** Days added to the shop's subscription, from its end or from now once it has ended (or it has none). */
    static SubscribeAccount addDays(ServiceShopJDto shop, int days) {
        SubscribeAccount account = shop.getSubscribeAccount() == null ? new SubscribeAccount() : shop.getSubscribeAccount();
        long now = System.currentTimeMillis();
        long from = account.getExpireDate() == null ? now : Math.max(now, account.getExpireDate().getTime());
        account.setApplyDate(new Date(now));
        account.setApplyDay(days);
        account.setExpireDate(new Date(from + days * DAY));
        shop.setSubscribeAccount(account);
        subscriptionAsOfNow(shop);
        return account;
    }

    private static PurchaseItemJDto item(Store store, Long id) {
        return store.purchaseItems.stream().filter(i -> i.getId().equals(id)).findFirst().orElseThrow(() -> new HttpError(404));
    }

    /** The registration package is for a shop registered in the app that has not had it yet: else 406. */
    private static void registrationOpen(Store store, ServiceShopJDto shop, PurchaseItemJDto item) {
        if ("REGISTER_ITEM".equals(item.getType()) && !store.awaitingRegistration.contains(shop.getId())) {
            throw new HttpError(406);
        }
    }

    /** SMS added to the account; days added after the subscription's end (or now); a register package also activates, once. */
    private static void credit(Store store, ServiceShopJDto shop, PurchaseItemJDto item) {
        if (item.getSmsItem() != null) {
            SmsAccountJDto sms = store.smsAccounts.get(shop.getId());
            sms.setSmsRemaining(sms.getSmsRemaining() + item.getSmsItem().getCountValue());
        }
        if (item.getSubscribeItem() != null) {
            addDays(shop, item.getSubscribeItem().getDayValue());
            shop.setSuspend(false);
        }
        if ("REGISTER_ITEM".equals(item.getType())) {
            store.awaitingRegistration.remove(shop.getId());
            shop.setActivated(true);
        }
    }
}
