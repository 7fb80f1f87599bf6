/*
 * Pages through the SMS history of one account. The account id goes in the path, and page and
 * limit are always sent. Two optional filters can be added after construction. They must be added
 * before the request runs, because the query and the cache key both read the parameter set.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsHistoryJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class SmsHistoryRequest extends AuthSpringAndroidSpiceRequest<SmsHistoryJDtoList> {

    final String url;
    public SmsHistoryRequest(long accountId,int page,int limit) {
        super(SmsHistoryJDtoList.class);
        addRequestParam("page", page);
        addRequestParam("limit", limit);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/history/%d";
        // Locale.US keeps the account id in ASCII digits.
        url = String.format(Locale.US,urlPattern,accountId);
    }

    /**
     * A null owner name leaves the filter out. A non-null one is sent as ownerName.
     */
    public void addFilterOwnerName(String ownerName){
        if (ownerName != null){
            addRequestParam("ownerName",ownerName);
        }
    }
    /**
     * The value is sent under the name "mobile", not mobileNo. A null value is skipped.
     */
    public void addFilterMobileNo(String mobileNo){
        if (mobileNo != null){
            addRequestParam("mobile",mobileNo);
        }
    }

    @Override
    public SmsHistoryJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,SmsHistoryJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Filters are part of the hashed text, so filtered and unfiltered pages are cached apart.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
