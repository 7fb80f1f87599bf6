/*
 * Concrete list type for SmsGroupPanelJDto whose element type is recoverable through its generic
 * superclass at runtime.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto;

import java.util.ArrayList;

public class SmsGroupPanelJDtoList extends ArrayList<SmsGroupPanelJDto> {

    private static final long serialVersionUID = -4226204478899289054L;

    public SmsGroupPanelJDtoList() {
        super();
    }


}
