/*
 * ArrayList subclass bound to PurchaseGatewayJDto, so the element type can be read from its
 * superclass at runtime.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseGatewayJDto;

import java.util.ArrayList;

public class PurchaseGatewayJDtoList extends ArrayList<PurchaseGatewayJDto> {
    private static final long serialVersionUID = 2573480380945621388L;

    public PurchaseGatewayJDtoList() {
        super();
    }
}
