/*
 * Posts a new model name under a brand to the main server. The URL and the modelName parameter are
 * fixed in the constructor, and setEditFlag can add an editFlag parameter. The call's response is
 * not kept, and an empty VoidJDto is returned instead.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleModelAddRequest extends AuthSpringAndroidSpiceRequest<VoidJDto>{

    final String url;
    public VehicleModelAddRequest(long brandId, String modelName){
//        {brandId}/model/add?modelName=اوپل زفیرا
        super(VoidJDto.class);
        // Locale.US keeps the %d brand id in ASCII digits whatever the device locale, so the path
        // always matches the server's route.
        url = String.format(Locale.US, Settings.getServerIp() + "/api/v1/car/category/brand/%d/model/add", brandId);
        addRequestParam("modelName", modelName);
    }
    /**
     * Adds editFlag next to modelName, so call it before the request is executed.
     */
    public void setEditFlag(boolean editFlag) {
        addRequestParam("editFlag", editFlag);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        requestOverNetwork(url, null, HttpMethod.POST);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        // This POST returns null and supplies no cache key.
        return null;
    }

}
