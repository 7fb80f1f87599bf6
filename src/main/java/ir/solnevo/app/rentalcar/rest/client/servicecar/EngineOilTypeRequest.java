/*
 * Loads oil types from /api/v1/oil/type, with optional engine and gear flags sent as parameters
 * and folded into the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilTypeJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class EngineOilTypeRequest extends AuthSpringAndroidSpiceRequest<EngineOilTypeJDtoList> {
    final String url;
    /**
     * Stays empty for the no-argument constructor, so its key is the hash of the URL alone.
     */
    private String filterKey = "";

    public EngineOilTypeRequest() {
        super( EngineOilTypeJDtoList.class);
        url= Settings.getServiceCarServerIp()+"/api/v1/oil/type";
    }

    public EngineOilTypeRequest(Boolean engine,Boolean gear) {
        // this() sets the URL first. Null flags are not sent but still shape filterKey: engine
        // true and gear null give "|engine=true|gear=null".
        this();
        filterKey = "|engine=" + engine + "|gear=" + gear;
        if(engine!=null)
        addRequestParam("engine", engine);
        if(gear!=null)
        addRequestParam("gear", gear);
    }


    @Override
    public EngineOilTypeJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, EngineOilTypeJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The URL is hashed together with the flag combination, if any.
        return generateMD5Hash(url + filterKey);
    }
}
