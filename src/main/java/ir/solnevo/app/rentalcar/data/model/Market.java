/*
 * Lists two market values, with no fields or behavior.
 */
package ir.solnevo.app.rentalcar.data.model;

public enum Market {
    WEB, CAFE_BAZAAR
}
