/*
 * Gives a list of EngineOilServiceJDto its own class, so the element type survives erasure via
 * getGenericSuperclass.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;

import java.util.ArrayList;

public class EngineOilServiceJDtoList extends ArrayList<EngineOilServiceJDto> {

    private static final long serialVersionUID = -1807264599998596293L;

    public EngineOilServiceJDtoList() {
        super();
    }

}
