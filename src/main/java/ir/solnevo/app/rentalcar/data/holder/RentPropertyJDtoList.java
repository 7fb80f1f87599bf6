/*
 * Concrete ArrayList of RentPropertyJDto items, adding only a fixed serialVersionUID for
 * serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.RentPropertyJDto;

import java.util.ArrayList;

public class RentPropertyJDtoList extends ArrayList<RentPropertyJDto> {
    private static final long serialVersionUID = 7772619212485824365L;
}
