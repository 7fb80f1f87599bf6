/*
 * Named ArrayList of TechnicianJDto, keeping the element type available at runtime via its
 * superclass.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;

import java.util.ArrayList;

public class TechnicianJDtoList extends ArrayList<TechnicianJDto> {

    private static final long serialVersionUID = -8916365240399225734L;

    public TechnicianJDtoList() {
        super();
    }


}
