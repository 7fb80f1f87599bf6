/*
 * Concrete ArrayList of PurchaseItemJDto items, adding only a fixed serialVersionUID for
 * serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.PurchaseItemJDto;

import java.util.ArrayList;

public class PurchaseItemJDtoList extends ArrayList<PurchaseItemJDto> {
    private static final long serialVersionUID = -1108346425193227110L;
}
