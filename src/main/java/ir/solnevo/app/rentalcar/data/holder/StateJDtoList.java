/*
 * Concrete ArrayList of StateJDto, adding only a fixed serialVersionUID for serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;

import java.util.ArrayList;

public class StateJDtoList extends ArrayList<StateJDto> {
    private static final long serialVersionUID = 3977018341153062411L;
}
