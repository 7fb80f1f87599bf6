/*
 * Maps an integer ordinal back to a confirmation state, returning NOT_CONFIRMED for any ordinal
 * outside 0 to 2.
 */
package ir.solnevo.app.rentalcar.data.model;

public enum ConfirmStatus {
    WAIT_TO_CONFIRM, CONFIRMED, NOT_CONFIRMED;

    public static ConfirmStatus getStatusOf(int ordinal) {
        for (ConfirmStatus status : ConfirmStatus.values()) {
            if (status.ordinal() == ordinal)
                return status;
        }
        return NOT_CONFIRMED;
    }
}
