package ir.solnevo.app.rentalcar.data;

/**
 * Error codes the app shows to the user, formatted as "error: value".
 */
public enum ErrorCode {

    /**
     * The device already has a registered user, so registering again is refused.
     */
    ERROR_CODE_REGISTER_BEFORE(101);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
