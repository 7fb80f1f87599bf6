/*
 * Lists suppliers as a SupplierJDtoList, optionally filtered by engine, gear, belt and tire flags.
 * The constructors chain: the no-argument one sets the URL, the three-flag one adds the first
 * three filters, and the four-flag one adds tire on top.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SupplierJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class SupplierRequest extends AuthSpringAndroidSpiceRequest<SupplierJDtoList> {
    private final String url;
    public SupplierRequest() {
        super(SupplierJDtoList.class);
        // Every other constructor reaches this one through this(), so url is always set before any
        // parameter is added.
        url = Settings.getServiceCarServerIp() + "/api/v1/supplier";
    }

    /**
     * A null flag leaves its filter out. Passing all three as null gives the same request as the
     * no-argument constructor.
     */
    public SupplierRequest(Boolean engine, Boolean gear, Boolean belt) {
        this();
        if (engine != null){
            addRequestParam("engine",engine);
        }
        if(gear != null){
            addRequestParam("gear",gear);
        }
        if(belt != null){
            addRequestParam("belt",belt);
        }
    }

    public SupplierRequest(Boolean engine,Boolean gear,Boolean belt,Boolean tire) {
        // Delegating handles the first three flags in the same way. For example, (null, true,
        // null, false) sends gear=true and tire=false.
        this(engine,gear,belt);
        if(tire != null){
            addRequestParam("tire",tire);
        }
    }
    @Override
    public SupplierJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,SupplierJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The flags are part of the hashed text, so each combination of filters is cached apart.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
