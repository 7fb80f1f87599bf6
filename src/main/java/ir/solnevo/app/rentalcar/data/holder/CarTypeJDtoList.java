/*
 * Concrete ArrayList of CarTypeJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;

import java.util.ArrayList;

public class CarTypeJDtoList extends ArrayList<CarTypeJDto> {
    private static final long serialVersionUID = 3136775362070182999L;
}
