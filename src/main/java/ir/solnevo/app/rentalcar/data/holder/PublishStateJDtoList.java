/*
 * Concrete ArrayList of PublishStateJDto items, adding only a fixed serialVersionUID for
 * serialization.
 */
package ir.solnevo.app.rentalcar.data.holder;

import ir.solnevo.app.rentalcar.data.model.jdto.PublishStateJDto;

import java.util.ArrayList;

public class PublishStateJDtoList extends ArrayList<PublishStateJDto> {
    private static final long serialVersionUID = -8292600553804568991L;
}
