/*
 * Has no fields, so with unknown keys skipped any JSON object maps to it and all of its content is
 * discarded.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoidJDto {

}
