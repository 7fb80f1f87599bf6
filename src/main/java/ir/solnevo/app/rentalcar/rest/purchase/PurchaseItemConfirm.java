/*
 * Confirms a finished purchase by posting the given result object to the main server's confirm
 * endpoint. It passes no result class and ignores the reply. A new empty VoidJDto is returned when
 * the call completes without throwing. Results are not cached, since createCacheKey returns null.
 */
package ir.solnevo.app.rentalcar.rest.purchase;

import ir.solnevo.app.rentalcar.data.model.jdto.PurchaseResultJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class PurchaseItemConfirm extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    private PurchaseResultJDto dto;

    public PurchaseItemConfirm(PurchaseResultJDto dto) {
        super(VoidJDto.class);
        this.dto = dto;
        // Longer connection timeout of 20000L for this call.
        setConnectionTimeout(20000L);
        setPriority(0);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // Any failure here propagates as an exception, so the VoidJDto is returned only on
        // success.
        requestOverNetwork(Settings.getServerIp() + "/api/v1/purchase/item/confirm", null, HttpMethod.POST, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
