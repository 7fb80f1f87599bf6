/*
 * Queries the service-car server's assistant endpoint and returns an AssistantJDto. The request
 * carries paging, a car type and optional top-list filters. The private constructor sets paging
 * and the fixed URL; the public one chains to it and adds the filters. The cache key combines the
 * URL with the parameters added here.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.AssistantJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class AssistantRequest extends AuthSpringAndroidSpiceRequest<AssistantJDto> {
    private final String url;

    /**
     * This constructor is private, so it runs only through the public constructor, and every
     * instance therefore also carries carTypeId.
     */
    private AssistantRequest(int page, int limit) {
        super(AssistantJDto.class);
        addRequestParam("page", page);
        addRequestParam("limit", limit);

        url = Settings.getServiceCarServerIp() + "/api/v1/assistant";

    }
    public AssistantRequest(int page, int limit, long carTypeId, Boolean engineOilTopList, Boolean gearOilTopList) {
        this(page, limit);
        addRequestParam("carTypeId", carTypeId);
        // A null Boolean leaves the parameter out entirely instead of sending false.
        if (engineOilTopList!=null) {
            addRequestParam("engineOilTopList", engineOilTopList);
        }
        if (gearOilTopList!=null) {
            addRequestParam("gearOilTopList", gearOilTopList);
        }
    }

    @Override
    public AssistantJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, AssistantJDto.class);
    }


    @Override
    public String createCacheKey() {
        // Including the parameters gives, for example, page 0 and page 1 for the same car type
        // separate keys.
        return generateMD5Hash(url + "?" + getRequestParams());
    }

}
