/*
 * Concrete ArrayList of AddressJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;

import java.util.ArrayList;

public class AddressJDtoList extends ArrayList<AddressJDto> {
    private static final long serialVersionUID = 4879108490038841601L;
}
