/*
 * Gives ServiceShopJDto lists a dedicated class; it behaves exactly like an ArrayList and starts
 * empty.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;

import java.util.ArrayList;

public class ServiceShopJDtoList extends ArrayList<ServiceShopJDto> {

    private static final long serialVersionUID = -4352106377095610499L;

    public ServiceShopJDtoList() {
        super();
    }


}
