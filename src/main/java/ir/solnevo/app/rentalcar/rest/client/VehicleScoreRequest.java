/*
 * Posts a score of a given ScoreType for one car to the main server. Both the car id and the enum
 * constant's name go into the URL path. The response is not kept, and an empty VoidJDto is
 * returned.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.ScoreType;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleScoreRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    private final long carId;
    private final ScoreType type;

    public VehicleScoreRequest(long carId, ScoreType type) {
        super(VoidJDto.class);
        this.carId = carId;
        this.type = type;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServerIp() + "/api/v1/car/%d/score/%s";
        // type.name() returns the constant's declared name, so renaming a ScoreType constant
        // changes the URL. A null type throws NullPointerException here, at fetch time, not at
        // construction.
        requestOverNetwork(String.format(Locale.US, url, carId, type.name()), null, HttpMethod.POST);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
