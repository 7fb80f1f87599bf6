/*
 * Loads one page of car properties as a RentKeyPropertyJDtoList, optionally filtered by category
 * name and vehicle category id. The filters go out as request parameters and are also folded into
 * the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.RentKeyPropertyJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class RentKeyPropertyRequest extends
        AuthSpringAndroidSpiceRequest<RentKeyPropertyJDtoList> {

    private int page;
    private int limit;
    private String categoryName;

    public RentKeyPropertyRequest(int page, int limit, Long vehicleCategoryId, String categoryName) {
        super(RentKeyPropertyJDtoList.class);
        this.page = page;
        this.limit = limit;
        this.categoryName = categoryName;
        addRequestParam("page", page);
        addRequestParam("limit", limit);
        // Null filters are left out entirely. For page 1, limit 10, vehicleCategoryId 3 and no
        // category name, three parameters are sent: page, limit and vehicleCategoryId.
        if (categoryName != null)
            addRequestParam("categoryName", categoryName);
        if (vehicleCategoryId != null)
            addRequestParam("vehicleCategoryId", vehicleCategoryId);
    }

    @Override
    public RentKeyPropertyJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServerIp() + "/api/v1/car/property", RentKeyPropertyJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Built from the parameters, so each page and filter combination gets its own key.
        return "/car/property?" + getRequestParams();
    }
}
