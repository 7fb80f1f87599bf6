/*
 * Concrete ArrayList of EditRentPropertyJDto items, adding only a fixed serialVersionUID so it
 * serializes consistently.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.EditRentPropertyJDto;

import java.util.ArrayList;

public class EditRentPropertyJDtoList extends ArrayList<EditRentPropertyJDto> {
    private static final long serialVersionUID = -6940672066912621803L;
}
