package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Body of the purchase confirm request. No caller fills it yet, so it has no fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResultJDto implements Serializable {

    private static final long serialVersionUID = -2775141950704696024L;

}
