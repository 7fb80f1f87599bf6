/*
 * Concrete ArrayList of VehicleCategoryBrandJDto items, adding only a fixed serialVersionUID so it
 * serializes consistently.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;

import java.util.ArrayList;

public class VehicleCategoryBrandJDtoList extends ArrayList<VehicleCategoryBrandJDto> {
    private static final long serialVersionUID = 3617622242482325318L;
}
