/*
 * Concrete ArrayList of StoreJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;

import java.util.ArrayList;

public class StoreJDtoList extends ArrayList<StoreJDto> {
    private static final long serialVersionUID = -4303677596220022777L;
}
