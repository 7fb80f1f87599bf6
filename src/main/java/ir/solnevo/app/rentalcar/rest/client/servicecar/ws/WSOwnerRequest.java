/*
 * Builds the query for the car-owner lookup sent over the web-socket client, posting a parameter
 * map to the owner endpoint of the service-car server. Setters only store values in fields, and
 * rebuildQuery copies them into the shared body that getBody returns. Callers must therefore call
 * rebuildQuery after changing any setter and before the request runs, or the previous parameters
 * are sent.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.ws;

import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ws.WSBodyJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

public class WSOwnerRequest extends WebSocketRequest<CarOwnerJDtoList> {

    /**
     * Page and limit start at 0 and 20 and are sent on every build.
     */
    private int page = 0;

    private int limit = 20;


    private Long serviceShopId;

    private String mobileNo;
    private String ownerName;

    private Boolean orGlobalMatch;

    /**
     * Reused across builds; rebuildQuery rewrites its params in place.
     */
    WSBodyJDto body = new WSBodyJDto();

    public WSOwnerRequest() {
        super(CarOwnerJDtoList.class);
    }


    @Override
    public String getUrl() {
        return Settings.getServiceCarServerWsUrl() + "/ws/api/v1/owner";
    }

    @Override
    public Object getBody() {
        return body;
    }


    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setServiceShopId(Long serviceShopId) {
        this.serviceShopId = serviceShopId;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }


    public void setOrGlobalMatch(Boolean orGlobalMatch) {
        this.orGlobalMatch = orGlobalMatch;
    }

    @Override
    public void rebuildQuery() {

        // Drops the previous build's params, so a field later set to null or empty is not sent
        // again.
        body.getParam().clear();

        body.addParam("page", page);
        body.addParam("limit", limit);


        // Optional filters are added only when set; strings must also be non-empty.
        if (serviceShopId != null)
            body.addParam("serviceShopId", serviceShopId);

        if (mobileNo != null && !mobileNo.isEmpty())
            body.addParam("mobileNo", mobileNo);

        if (ownerName != null && !ownerName.isEmpty())
            body.addParam("ownerName", ownerName);

        if (orGlobalMatch != null)
            body.addParam("orGlobalMatch", orGlobalMatch);


    }
}
