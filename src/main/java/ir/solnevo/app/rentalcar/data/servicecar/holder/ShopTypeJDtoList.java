/*
 * Holds ServiceShopTypeJDto elements, despite the shorter class name; otherwise it is a plain
 * ArrayList.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;

import java.util.ArrayList;

public class ShopTypeJDtoList extends ArrayList<ServiceShopTypeJDto> {

    private static final long serialVersionUID = -7633265588612431683L;

    public ShopTypeJDtoList() {
        super();
    }


}
