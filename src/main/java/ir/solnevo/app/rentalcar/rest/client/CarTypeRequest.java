/*
 * Loads car types as a CarTypeJDtoList, either all at once or one page at a time. The result is
 * cached under a hash of the URL plus its parameters.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.CarTypeJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class CarTypeRequest extends
        AuthSpringAndroidSpiceRequest<CarTypeJDtoList> {

    final String url;


    /**
     * @param fetchAll true if need to fetch all at once
     */
    public CarTypeRequest(boolean fetchAll) {
        // With fetchAll true these zeros are never sent. With false, page 0 and limit 0 are sent.
        this(0, 0, fetchAll);
    }

    public CarTypeRequest(int page, int limit, boolean fetchAll) {
        super(CarTypeJDtoList.class);
        if (fetchAll) {
            addRequestParam("fetchAll", true);
        }
        else {
            addRequestParam("page", page);
            addRequestParam("limit", limit);
        }
        url = Settings.getServerIp() + "/api/v1/carType";
    }

    @Override
    public CarTypeJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, CarTypeJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Folding the parameters into the hash gives each page its own key, so page 2 with limit
        // 20 is cached apart from page 3.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
