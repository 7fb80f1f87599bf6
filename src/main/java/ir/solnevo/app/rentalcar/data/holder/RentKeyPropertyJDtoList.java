/*
 * Concrete ArrayList of VehicleRentProperty items, adding only a fixed serialVersionUID for
 * serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.VehicleRentProperty;

import java.util.ArrayList;

public class RentKeyPropertyJDtoList extends ArrayList<VehicleRentProperty> {
    private static final long serialVersionUID = 8683798373569137201L;
}
