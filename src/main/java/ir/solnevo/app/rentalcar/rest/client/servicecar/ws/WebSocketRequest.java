/*
 * Base class for requests that go through the OkHttp web-socket client type. A subclass supplies
 * the URL and body and builds its parameters in rebuildQuery. loadDataFromNetwork then sends a GET
 * with that body and decodes the reply into the result class. createCacheKey is final and returns
 * null for every subclass.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.ws;

import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public abstract class WebSocketRequest<RESULT> extends AuthSpringAndroidSpiceRequest<RESULT> {

    /**
     * Kept so loadDataFromNetwork can pass the result type to requestOverNetwork.
     */
    private final Class<RESULT> clazz;


    public WebSocketRequest(Class<RESULT> clazz) {
        super(clazz);
        this.clazz = clazz;
        // Chooses the web-socket client for every subclass at construction.
        setClientType(BaseSpiceRequest.HttpClientType.OKHTTP_WS);
    }



    @Override
    public RESULT loadDataFromNetwork() throws Exception {
        // Reads getBody as it stands now; it does not call rebuildQuery.
        return requestOverNetwork(getUrl(), clazz, HttpMethod.GET, getBody());
    }
    abstract public String getUrl();
    abstract public Object getBody();


    /**
     * Subclasses copy their fields into the body here; it must run before the request is sent.
     */
    abstract public void rebuildQuery();

    @Override
    public final String createCacheKey() {
        return null;
    }


}
