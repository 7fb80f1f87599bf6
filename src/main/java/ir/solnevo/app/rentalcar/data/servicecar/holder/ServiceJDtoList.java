/*
 * Named list of ServiceJDto, keeping the type argument available at runtime through the declared
 * superclass.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;

import java.util.ArrayList;

public class ServiceJDtoList extends ArrayList<ServiceJDto> {

    private static final long serialVersionUID = -495615102759802012L;

    public ServiceJDtoList() {
        super();
    }


}
