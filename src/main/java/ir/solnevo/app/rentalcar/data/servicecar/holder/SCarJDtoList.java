/*
 * Concrete ArrayList of SCarJDto; nothing is added beyond the inherited list behaviour.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;

import java.util.ArrayList;

public class SCarJDtoList extends ArrayList<SCarJDto> {

    private static final long serialVersionUID = 4366213524718939377L;

    public SCarJDtoList() {
        super();
    }


}
