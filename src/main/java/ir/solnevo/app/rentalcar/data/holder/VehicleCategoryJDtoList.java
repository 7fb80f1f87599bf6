/*
 * Concrete ArrayList of VehicleCategoryJDto items, adding only a fixed serialVersionUID for
 * serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;

import java.util.ArrayList;

public class VehicleCategoryJDtoList extends ArrayList<VehicleCategoryJDto> {
    private static final long serialVersionUID = -7276725540958352781L;
}
