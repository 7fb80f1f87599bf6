/*
 * Adds a car by POSTing an AddCarBodyJDto and returns the created car as an SCarJDto. The body
 * holds the owner's mobile, shop id, optional group, owner name and plate. The car type id is sent
 * separately, as a query parameter queued in the constructor, while the body is assembled only
 * when loadDataFromNetwork runs.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.AddCarBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class SAddCarRequest extends AuthSpringAndroidSpiceRequest<SCarJDto> {

    private final String ownerMobile, ownerName, plate;
    private final long carTypeId;
    private final Long serviceShopId, groupId;

    public SAddCarRequest(long carTypeId, String ownerMobile, String ownerName, Long serviceShopId, Long groupId, String plate ) {
        super(SCarJDto.class);
        this.carTypeId = carTypeId;
        this.ownerMobile = ownerMobile;
        this.ownerName = ownerName;
        this.serviceShopId = serviceShopId;
        this.groupId = groupId;
        this.plate = plate;

        addRequestParam("carTypeId", carTypeId);
    }

    @Override
    public SCarJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/car";

        AddCarBodyJDto dto = new AddCarBodyJDto(ownerMobile, serviceShopId);

        // The group id is set only when it is non-null. Owner name and plate are copied into the
        // body even when they are null.
        if(groupId != null){
            dto.setGroupId(groupId);
        }

        dto.setOwnerName(ownerName);
        dto.setPlate(plate);

        return requestOverNetwork(url, SCarJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        // This write request returns null rather than a cache key.
        return null;
    }
}
