/*
 * Fixes the element type to PurchaseItemJDto in a named list class with its own serialVersionUID.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto;

import java.util.ArrayList;

public class PurchaseItemJDtoList extends ArrayList<PurchaseItemJDto> {

	private static final long serialVersionUID = -2323610157180727303L;

	public PurchaseItemJDtoList() {
		super();
	}

}
