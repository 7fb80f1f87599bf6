/*
 * ArrayList subclass fixed to EngineOilTypeJDto, with a pinned serialVersionUID so its serialized
 * form keeps one class version.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilTypeJDto;

import java.util.ArrayList;

public class EngineOilTypeJDtoList extends ArrayList<EngineOilTypeJDto> {

    private static final long serialVersionUID = 8208797493178648984L;

    public EngineOilTypeJDtoList() {
        super();
    }
}
