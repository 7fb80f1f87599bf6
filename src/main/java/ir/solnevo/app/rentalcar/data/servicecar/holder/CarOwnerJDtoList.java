/*
 * Named ArrayList of CarOwnerJDto; the subclass keeps the element type recoverable at runtime
 * through its generic superclass.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;

import java.util.ArrayList;

public class CarOwnerJDtoList extends ArrayList<CarOwnerJDto> {

    private static final long serialVersionUID = -2012113217860953539L;

    public CarOwnerJDtoList() {
        super();
    }


}
