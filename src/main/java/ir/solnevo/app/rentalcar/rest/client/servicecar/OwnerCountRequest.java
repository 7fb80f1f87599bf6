/*
 * Asks the server how many owners one service shop has, optionally filtered by three SMS-related
 * flags, and parses the reply as a CountJDto. The shop id goes in the query rather than in the
 * path and is always sent. Each filter is queued only when it is non-null, so a null filter leaves
 * that condition off the request.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class OwnerCountRequest extends AuthSpringAndroidSpiceRequest<CountJDto> {

    private final String url;

    public OwnerCountRequest(long serviceShopId,
                             Boolean filterReceiveSms,
                             Boolean filterReceiveGroupSms,
                             Boolean filterReceiveCelebrateSms){
        super(CountJDto.class);
        url = Settings.getServiceCarServerIp() + "/api/v1/owner/count";
        addRequestParam("serviceShopId", serviceShopId);

        if (filterReceiveSms != null)
            addRequestParam("filterReceiveSms", filterReceiveSms);
        if (filterReceiveGroupSms != null)
            addRequestParam("filterReceiveGroupSms", filterReceiveGroupSms);
        if (filterReceiveCelebrateSms != null)
            addRequestParam("filterReceiveCelebrateSms", filterReceiveCelebrateSms);
    }

    @Override
    public CountJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, CountJDto.class);
    }

    @Override
    public String createCacheKey() {
        // Hashing the URL with the queued parameters gives each shop and filter combination its
        // own key, so shop 7 with filterReceiveSms=true is keyed apart from shop 7 with no
        // filters.
        return generateMD5Hash(url + "?" + getRequestParams());
    }

}
