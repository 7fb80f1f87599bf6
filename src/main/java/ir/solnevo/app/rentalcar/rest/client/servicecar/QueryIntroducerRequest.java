/*
 * Looks up a service shop by an identifier code through the asIntroduceable endpoint and parses
 * the reply as a ServiceShopJDto. The code is queued as the only query parameter, and the cache
 * key hashes the URL with it, so each code gets its own key.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class QueryIntroducerRequest extends AuthSpringAndroidSpiceRequest<ServiceShopJDto> {

    final String url;

    public QueryIntroducerRequest(String identifierCode) {
        super(ServiceShopJDto.class);
        addRequestParam("identifierCode", identifierCode);
        url = Settings.getServiceCarServerIp() + "/api/v1/serviceShop/asIntroduceable";
    }

    @Override
    public ServiceShopJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, ServiceShopJDto.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url + "?" + getRequestParams());
    }

}
