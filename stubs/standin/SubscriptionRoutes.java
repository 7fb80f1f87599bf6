package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ir.solnevo.app.rentalcar.data.model.jdto.MyAccountJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PurchaseResultJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;
import ir.solnevo.app.rentalcar.util.GuestHelper;

/**
 * The renter subscription (rental server): the account's end date, the packages sold in the
 * market and the market's key, a token for each purchase, and the confirmation of a purchase the
 * market answered, which adds the package's days when it was paid.
 */
class SubscriptionRoutes {

    static void register(ApiServer api, Store store) {
        // Expired until a paid purchase; a renter is a user with a store.
        api.get("/api/v1/account/my", call -> {
            long userId = call.user().dto.getId();
            Date end = store.subscriptions.get(userId);
            MyAccountJDto account = new MyAccountJDto();
            account.setExpired(end == null || !end.after(new Date()));
            account.setRenter(store.stores.stream().anyMatch(s -> s.getUser().getId() == userId));
            account.setExpiredAt(end == null ? null : new SimpleDateFormat("yy-MM-dd").format(end));
            return account;
        });

        // The packages are sold in Cafe Bazaar only.
        api.get("/api/v1/purchase/item/my", call -> "CAFE_BAZAAR".equals(call.query("market")) ? store.renterPurchaseItems : new ArrayList<>());

        // The token goes to the market as the purchase's payload and comes back in the confirmation.
        api.post("/api/v1/purchase/item/token", call -> {
            if (GuestHelper.getg().equals(call.user().dto.getUsername())) {
                throw new HttpError(403);
            }
            String productId = call.body(StringJDto.class).getValue();
            if (!store.purchaseDays.containsKey(productId)) {
                throw new HttpError(404);
            }
            String token = UUID.randomUUID().toString();
            store.renterPurchaseTokens.put(token, new Store.PurchaseToken(call.user().dto.getId(), productId));
            return new StringJDto(token);
        });

        // Each token is confirmed once, by its user, for its product; only state 0 (paid) adds days,
        // from the end of the running subscription or from now.
        api.post("/api/v1/purchase/item/confirm", call -> {
            PurchaseResultJDto result = call.body(PurchaseResultJDto.class);
            long userId = call.user().dto.getId();
            Store.PurchaseToken token = store.renterPurchaseTokens.get(result.getDeveloperPayload());
            if (token == null || token.used || token.userId != userId || !token.productId.equals(result.getProductId())) {
                throw new HttpError(403);
            }
            token.used = true;
            if (result.getPurchaseState() != null && result.getPurchaseState() == 0) {
                Date now = new Date();
                Date end = store.subscriptions.get(userId);
                Date from = end == null || end.before(now) ? now : end;
                store.subscriptions.put(userId, new Date(from.getTime() + TimeUnit.DAYS.toMillis(store.purchaseDays.get(token.productId))));
            }
            return null;
        });
    }
}
