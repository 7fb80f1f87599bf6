/*
 * Concrete list of SaleItemJDto; it adds no behaviour and inherits everything from ArrayList.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder.sale;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;

import java.util.ArrayList;

public class SaleItemJDtoList extends ArrayList<SaleItemJDto> {

    private static final long serialVersionUID = 8898896974928602943L;

    public SaleItemJDtoList() {
        super();
    }


}
