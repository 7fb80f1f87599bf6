/*
 * Reuses GroupJDtoList unchanged, so it holds GroupJDto elements under a separate sale-specific
 * type.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder.sale;

import ir.solnevo.app.rentalcar.data.servicecar.holder.GroupJDtoList;

public class SaleItemGroupJDtoList extends GroupJDtoList {

    private static final long serialVersionUID = -8904631011927549262L;

    public SaleItemGroupJDtoList() {
        super();
    }
}
