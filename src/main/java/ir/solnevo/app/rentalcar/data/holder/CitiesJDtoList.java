/*
 * Concrete ArrayList of CityJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;

import java.util.ArrayList;

public class CitiesJDtoList extends ArrayList<CityJDto> {
    private static final long serialVersionUID = -3102491225398012721L;
}
