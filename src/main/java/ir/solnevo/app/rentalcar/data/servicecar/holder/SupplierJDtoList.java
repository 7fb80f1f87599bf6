/*
 * ArrayList subclass whose element type is fixed as SupplierJDto in the class declaration.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierJDto;

import java.util.ArrayList;

public class SupplierJDtoList extends ArrayList<SupplierJDto> {

    private static final long serialVersionUID = 4942946834454610599L;

    public SupplierJDtoList() {
        super();
    }
}
