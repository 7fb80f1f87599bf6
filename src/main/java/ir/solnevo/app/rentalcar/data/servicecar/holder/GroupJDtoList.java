/*
 * Concrete list type for GroupJDto elements; SaleItemGroupJDtoList builds on it unchanged.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;

import java.util.ArrayList;

public class GroupJDtoList extends ArrayList<GroupJDto> {

    private static final long serialVersionUID = 648428020424313333L;

    public GroupJDtoList() {
        super();
    }
}
