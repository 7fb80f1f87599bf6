/*
 * Fetches the list of oil API quality entries with a GET that carries no parameters, and parses
 * the reply as an OilApiQualityJDtoList. Nothing varies from one instance to the next, so the
 * cache key is the hash of the URL alone and is shared by every instance while the server address
 * stays the same.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.OilApiQualityJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class OilApiQualityRequest extends AuthSpringAndroidSpiceRequest<OilApiQualityJDtoList> {

    final String url;

    public OilApiQualityRequest() {
        super(OilApiQualityJDtoList.class);
        url = Settings.getServiceCarServerIp() + "/api/v1/oil/apiQuality";
    }

    @Override
    public OilApiQualityJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, OilApiQualityJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url);
    }

}
