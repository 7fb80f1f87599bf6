/*
 * Loads the list of publish states as a PublishStateJDtoList from misc/publishState, and caches it
 * under the full URL.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.PublishStateJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class PublishStatesRequest extends
        AuthSpringAndroidSpiceRequest<PublishStateJDtoList> {

    /**
     * Built once, when the instance is created, so the server address in effect at that moment
     * serves both the fetch and the cache key.
     */
    final String url = Settings.getServerIp()  + "/api/v1/misc/publishState";

    public PublishStatesRequest() {
        super(PublishStateJDtoList.class);
    }

    @Override
    public PublishStateJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, PublishStateJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return url;
    }

}
