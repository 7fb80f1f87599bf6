/*
 * Concrete ArrayList of CarJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;

import java.util.ArrayList;

public class CarFavoriteJDtoList extends ArrayList<CarJDto> {
    private static final long serialVersionUID = 1599457126916809462L;
}
