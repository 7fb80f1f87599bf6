/*
 * Declares four review states: waiting for confirmation, rejected, confirmed and published.
 */
package ir.solnevo.app.rentalcar.data.servicecar;

public enum AdminState {

    WAIT_CONFIRMATION,
    REJECTED,
    CONFIRMED,
    PUBLISHED,
}
