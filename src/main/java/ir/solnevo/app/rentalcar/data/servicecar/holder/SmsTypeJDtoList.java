/*
 * Dedicated list class for SmsTypeJDto; everything, including emptiness on construction, comes
 * from ArrayList.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeJDto;

import java.util.ArrayList;

public class SmsTypeJDtoList extends ArrayList<SmsTypeJDto> {

    private static final long serialVersionUID = 4484595502293130335L;

    public SmsTypeJDtoList() {
        super();
    }


}
