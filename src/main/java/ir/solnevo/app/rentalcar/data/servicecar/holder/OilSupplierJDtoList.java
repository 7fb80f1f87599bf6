/*
 * Named collection of OilSupplierJDto; all behaviour is inherited from ArrayList, starting empty
 * with default capacity.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;

import java.util.ArrayList;

public class OilSupplierJDtoList extends ArrayList<OilSupplierJDto> {

    private static final long serialVersionUID = -3811782143362223675L;

    public OilSupplierJDtoList() {
        super();
    }
}
