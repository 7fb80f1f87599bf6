/*
 * Concrete ArrayList of CallContactJDto items, adding only a fixed serialVersionUID for
 * serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;

import java.util.ArrayList;

public class CallContactJDtoList extends ArrayList<CallContactJDto> {
    private static final long serialVersionUID = -9196680816773175632L;
}
