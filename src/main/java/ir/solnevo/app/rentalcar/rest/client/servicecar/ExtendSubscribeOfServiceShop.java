/*
 * POSTs a SubscribeAccount holding a day count to a service shop's chargeDay endpoint and returns
 * the SubscribeAccount the server answers with. Both the shop id and the day count are fixed at
 * construction.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class ExtendSubscribeOfServiceShop extends AuthSpringAndroidSpiceRequest<SubscribeAccount> {
    private final long serviceShopId;
    private final int day;

    public ExtendSubscribeOfServiceShop(long serviceShopId, int day) {
        super(SubscribeAccount.class);
        this.serviceShopId = serviceShopId;
        this.day = day;
    }

    @Override
    public SubscribeAccount loadDataFromNetwork() throws Exception {
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() +
                        "/api/v1/subscribe/account/%d/chargeDay", serviceShopId);
        // Shop 3 with day 30 posts a body whose applyDay is 30 to
        // .../subscribe/account/3/chargeDay; its other fields stay as the new object left them.
        SubscribeAccount subscribeAccount = new SubscribeAccount();
        subscribeAccount.setApplyDay(day);
        return requestOverNetwork(url, SubscribeAccount.class, HttpMethod.POST,subscribeAccount);
    }


    @Override
    public String createCacheKey() {
        return null;
    }
}
