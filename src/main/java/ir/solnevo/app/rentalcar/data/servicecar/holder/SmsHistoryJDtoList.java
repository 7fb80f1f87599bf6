/*
 * Named ArrayList of SmsHistoryJDto with a fixed serialVersionUID for a stable serialized class
 * version.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsHistoryJDto;

import java.util.ArrayList;

public class SmsHistoryJDtoList extends ArrayList<SmsHistoryJDto> {

    private static final long serialVersionUID = 2823864392873826656L;

    public SmsHistoryJDtoList() {
        super();
    }


}
