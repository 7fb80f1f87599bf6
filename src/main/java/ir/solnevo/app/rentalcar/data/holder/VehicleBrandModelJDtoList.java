/*
 * Concrete ArrayList of VehicleBrandModelJDto items, adding only a fixed serialVersionUID so it
 * serializes consistently.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;

import java.util.ArrayList;

public class VehicleBrandModelJDtoList extends ArrayList<VehicleBrandModelJDto> {
    private static final long serialVersionUID = 2252753764269311485L;
}
