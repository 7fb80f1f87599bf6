/*
 * Concrete ArrayList of CountJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;

import java.util.ArrayList;

public class CountJDtoList extends ArrayList<CountJDto> {
    private static final long serialVersionUID = 3360083318045493490L;
}
