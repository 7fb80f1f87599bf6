/*
 * Pages through the car owners tied to one SMS type and one account, returning a CarOwnerJDtoList.
 * Both ids go in the path, with the type first and the account second.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class SmsTypeCarOwnerRequest extends AuthSpringAndroidSpiceRequest<CarOwnerJDtoList> {
    final String url;
    /**
     * Page and limit are kept in fields as well as in the parameters so that createCacheKey can
     * read them directly.
     */
    private final int page;
    private final int limit;

    public SmsTypeCarOwnerRequest(int page, int limit,long smsTypeId,long accountId){
        super(CarOwnerJDtoList.class);
        this.page = page;
        this.limit = limit;
        addRequestParam("page", page);
        addRequestParam("limit", limit);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/%d/%d/carOwner";
        // The argument order must match the slots. For example, type 5 and account 9 give
        // ".../sms/5/9/carOwner".
        url = String.format(Locale.US,urlPattern,smsTypeId,accountId);
    }
    @Override
    public CarOwnerJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,CarOwnerJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The key is built as plain text rather than a hash. For example, type 5, account 9, page
        // 1 and limit 20 give ".../sms/5/9/carOwner?page=1&limit=20", which is distinct for each
        // id pair and page.
        return url + "?page=" + page + "&limit=" + limit;
    }
}
