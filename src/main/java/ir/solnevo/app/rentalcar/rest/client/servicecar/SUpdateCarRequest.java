/*
 * Updates one car by PUTting an AddCarBodyJDto to a URL that carries the car id, and returns the
 * server's reply as an SCarJDto. The constructor fills the body once. The shop id is always set,
 * but every other field is set only when it carries a value and is otherwise left unset on the
 * body.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.AddCarBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class SUpdateCarRequest extends AuthSpringAndroidSpiceRequest<SCarJDto> {

    private final long carId;
    private final AddCarBodyJDto body;

    public SUpdateCarRequest(long serviceShopId, long carId, Long carTypeId, String mobileNo, String ownerName, boolean groupChanged, Long groupId, String plate) {
        super(SCarJDto.class);
        this.carId = carId;
        body = new AddCarBodyJDto();
        body.setServiceShopId(serviceShopId);
        if(carTypeId != null){
            body.setCarTypeId(carTypeId);
        }
        // Mobile and owner name are skipped when they are null or empty. The plate is skipped only
        // when it is null, so an empty plate is still set.
        if(mobileNo != null && !mobileNo.isEmpty()){
            body.setMobileNo(mobileNo);
        }
        if(ownerName != null && !ownerName.isEmpty()){
            body.setOwnerName(ownerName);
        }
        // When groupChanged is true, the group id is set even if it is null, and the change flag
        // is raised. When groupChanged is false, groupId is ignored.
        if(groupChanged){
            body.setGroupId(groupId);
            body.setGroupChangedFlag(true);
        }
        if (plate != null){
            body.setPlate(plate);
        }
    }

    @Override
    public SCarJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/car/%d";

        // Locale.US keeps the car id in ASCII digits, so car 12 gives ".../api/v1/car/12".
        return requestOverNetwork(String.format(Locale.US, url, carId), SCarJDto.class,
                HttpMethod.PUT, body);
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
