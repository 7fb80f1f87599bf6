/*
 * Concrete ArrayList of SumJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.SumJDto;

import java.util.ArrayList;

public class SumJDtoList extends ArrayList<SumJDto> {
    private static final long serialVersionUID = -4553591040746989684L;
}
