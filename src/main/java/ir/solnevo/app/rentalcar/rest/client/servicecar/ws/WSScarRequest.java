/*
 * Builds the car-list query sent over the web-socket client to the car endpoint of the service-car
 * server. Constructors and setters fill fields, and rebuildQuery turns them into the param map of
 * the body returned by getBody. The request sends whatever params the last rebuildQuery call put
 * into the body, so it must be called after any change. The optional path parameter selects a
 * sub-query: the oil-service preset, or none for the root listing.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.ws;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ws.WSBodyJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

public class WSScarRequest extends WebSocketRequest<SCarJDtoList> {


    WSBodyJDto body = new WSBodyJDto();

    /**
     * No defaults; every constructor sets both.
     */
    private int page ;
    private int limit ;

    private Long userId;

    private String userMobile;

    private String ownerName;

    private String carTrackId;

    private Long serviceShopId;

    private Long groupId;

    private Boolean fetchCarOwner;

    private String path;

    private Long carId;

    /**
     * Every constructor chains to this one, so page and limit are always set.
     */
    public WSScarRequest(int page, int limit) {
        super(SCarJDtoList.class);
        this.page = page;
        this.limit = limit;
    }

    public WSScarRequest(int page, int limit, Long userId) {
        this(page, limit);
        this.userId = userId;
    }

    /**
     * Leaves groupId and fetchCarOwner null, so they are left out of the query unless set later.
     */
    public WSScarRequest(int page, int limit, String userMobile, String ownerName, String carTrackId, Long serviceShopId) {
        this(page, limit, userMobile, ownerName, carTrackId, serviceShopId, null, null);
    }

    /**
     * userId and carId are not set here; they are only reachable through setUserId and setCarId.
     */
    public WSScarRequest(int page, int limit, String userMobile, String ownerName, String carTrackId, Long serviceShopId,
                         Long groupId, Boolean fetchCarOwner) {
        this(page, limit);
        this.userMobile = userMobile;
        this.ownerName = ownerName;
        this.carTrackId = carTrackId;
        this.serviceShopId = serviceShopId;
        this.groupId = groupId;
        this.fetchCarOwner = fetchCarOwner;
    }


    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setCarTrackId(String carTrackId) {
        this.carTrackId = carTrackId;
    }

    public void setServiceShopId(Long serviceShopId) {
        this.serviceShopId = serviceShopId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setFetchCarOwner(Boolean fetchCarOwner) {
        this.fetchCarOwner = fetchCarOwner;
    }


    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * The path string is sent as the path param by rebuildQuery.
     */
    public void setPathAsCarServiceOilLatest() {
        path = "/car/service/oil/latest";
    }

    /**
     * Null path is skipped by rebuildQuery, so no path param is sent.
     */
    public void setPathAsRoot() {
        path = null;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setCarId(Long carId) {
        this.carId = carId;
    }
    @Override
    public void rebuildQuery() {

        // Clearing first keeps stale values from a previous build out of the body.
        body.getParam().clear();

        // Page and limit always go in. For example, new WSScarRequest(1, 10, null, "", "X1", 5L)
        // then rebuildQuery yields page=1, limit=10, carTrackId=X1, serviceShopId=5; the null
        // mobile, the empty owner name and the null groupId and fetchCarOwner are all skipped.
        body.addParam("page", page);
        body.addParam("limit", limit) ;

         if(userId!=null)
             body.addParam("userId", userId) ;


        // String filters are sent only when non-null and non-empty; object filters only when
        // non-null.
        if (userMobile != null && !userMobile.isEmpty())
            body.addParam("userMobile", userMobile);

        if (ownerName != null && !ownerName.isEmpty())
            body.addParam("ownerName", ownerName);

        if (carTrackId != null && !carTrackId.isEmpty())
            body.addParam("carTrackId", carTrackId);

        if (serviceShopId != null)
            body.addParam("serviceShopId", serviceShopId);

        if (groupId != null)
            body.addParam("groupId", groupId);

        if (fetchCarOwner != null)
            body.addParam("fetchCarOwner", fetchCarOwner);

        if (path != null)
            body.addParam("path", path);

        if (carId != null)
            body.addParam("carId", carId);

    }

    @Override
    public String getUrl() {
        return Settings.getServiceCarServerWsUrl() + "/ws/api/v1/car";
    }


    @Override
    public Object getBody() {
        return body;
    }
}
