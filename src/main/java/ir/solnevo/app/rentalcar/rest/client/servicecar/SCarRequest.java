/*
 * Lists cars page by page from the car endpoint and parses the reply as an SCarJDtoList, with
 * several constructors that choose which filters reach the query. Every constructor chains to the
 * two-argument one, so page and limit are always queued first. The other constructors add a user
 * id, a shop id, or a mix of text, id and flag filters. loadDataFromNetwork and createCacheKey
 * each rebuild the same URL from Settings, and the key hashes that URL with the queued parameters.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class SCarRequest extends AuthSpringAndroidSpiceRequest<SCarJDtoList> {

    public SCarRequest(int page, int limit) {
        super(SCarJDtoList.class);

        addRequestParam("page", page);
        addRequestParam("limit", limit);
    }

    public SCarRequest(int page, int limit, Long userId) {
        this(page, limit);
        if(userId != null) {
            addRequestParam("userId", userId);
        }
    }


    public SCarRequest(int page, int limit, String userMobile, String ownerName, String carTrackId, Long serviceShopId) {
        // The six-argument form passes null for groupId and fetchCarOwner, so neither of them is
        // sent.
        this(page, limit, userMobile, ownerName, carTrackId, serviceShopId, null,null);

    }

    public SCarRequest(int page, int limit, String userMobile, String ownerName, String carTrackId, Long serviceShopId, Long groupId, Boolean fetchCarOwner) {
        this(page, limit);

        // Text filters are skipped when they are null or empty, and the id and flag filters when
        // they are null, so an empty search field adds no parameter.
        if (userMobile != null && !userMobile.isEmpty()) {
            addRequestParam("userMobile", userMobile);
        }

        if (ownerName != null && !ownerName.isEmpty()) {
            addRequestParam("ownerName", ownerName);
        }

        if (carTrackId != null && !carTrackId.isEmpty()) {
            addRequestParam("carTrackId", carTrackId);
        }

        if (serviceShopId != null) {
            addRequestParam("serviceShopId", serviceShopId);
        }

        if (groupId != null) {
            addRequestParam("groupId", groupId);
        }

        if (fetchCarOwner != null) {
            addRequestParam("fetchCarOwner", fetchCarOwner);
        }

    }

    /**
     * The shop id here is a primitive long, so it is always sent, unlike the nullable shop id in
     * the eight-argument constructor.
     */
    public SCarRequest(int page, int limit, long serviceShopId){
        this(page, limit);
        addRequestParam("serviceShopId", serviceShopId);
    }

    @Override
    public SCarJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServiceCarServerIp() + "/api/v1/car", SCarJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        String url = Settings.getServiceCarServerIp() + "/api/v1/car";
        return generateMD5Hash(url + "?" + getRequestParams());
    }

}
