package ir.solnevo.app.rentalcar.data.servicecar.model;

/**
 * Gateway for payment
 */
public enum PurchaseGateway {
    /**
     * Order defines each gateway's ordinal; appending keeps existing ordinals unchanged.
     */
    ZARIN_PAL,
    CAFE_BAZAAR,
}
