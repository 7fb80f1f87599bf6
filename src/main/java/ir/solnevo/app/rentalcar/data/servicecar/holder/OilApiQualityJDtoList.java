/*
 * Holds OilApiQualityJDto items as a plain ArrayList whose element type is fixed in the class
 * declaration.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilApiQualityJDto;

import java.util.ArrayList;

public class OilApiQualityJDtoList extends ArrayList<OilApiQualityJDto> {

    private static final long serialVersionUID = -3215097558128162176L;

    public OilApiQualityJDtoList() {
        super();
    }
}
