/*
 * Pages through the cars of one user through the car/my endpoint and parses the reply as an
 * SCarJDtoList. Page, limit and userId are all queued in the constructor.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class SCarMyRequest extends AuthSpringAndroidSpiceRequest<SCarJDtoList> {

    public SCarMyRequest(int page, int limit, long userId) {
        super(SCarJDtoList.class);

        addRequestParam("page", page);
        addRequestParam("limit", limit);
        addRequestParam("userId", userId);
    }

    @Override
    public SCarJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServiceCarServerIp() + "/api/v1/car/my", SCarJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The key is the path followed by the queued parameters. It is not hashed and does not
        // include the server address.
        return "/api/v1/car/my?" + getRequestParams();
    }

}
