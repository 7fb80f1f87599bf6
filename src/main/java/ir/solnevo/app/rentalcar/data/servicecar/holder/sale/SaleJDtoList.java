/*
 * Named ArrayList bound to SaleJDto, with its own pinned serialVersionUID.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder.sale;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;

import java.util.ArrayList;

public class SaleJDtoList extends ArrayList<SaleJDto> {

    private static final long serialVersionUID = 2583448218313245025L;

    public SaleJDtoList() {
        super();
    }
}
