/*
 * Fetches oil suppliers, optionally narrowed by engine and gear flags, and parses the reply as an
 * OilSupplierJDtoList. The two-argument constructor runs the no-argument one first, so the URL is
 * set before any flag is queued.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class OilSupplierRequest extends AuthSpringAndroidSpiceRequest<OilSupplierJDtoList> {

    final String url;

    public OilSupplierRequest() {
        super(OilSupplierJDtoList.class);
        url = Settings.getServiceCarServerIp() + "/api/v1/oil/supplier";
    }

    public OilSupplierRequest(Boolean engine, Boolean gear){
        this();
        if (engine != null)
            addRequestParam("engine", engine);
        if (gear != null)
            addRequestParam("gear", gear);
    }

    @Override
    public OilSupplierJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, OilSupplierJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Hashing the URL together with the queued flags gives engine=true, gear=true and no flags
        // three different keys.
        return generateMD5Hash(url + "?" + getRequestParams());
    }

}
