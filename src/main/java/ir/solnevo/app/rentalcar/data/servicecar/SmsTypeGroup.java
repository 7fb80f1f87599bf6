package ir.solnevo.app.rentalcar.data.servicecar;

/**
 * Each group carries a single-letter code, returned by getValue, that differs from its name.
 */
public enum SmsTypeGroup {
    GROUP_SNVA_SUBMIT_VEHICLE("A"),
    /**
     * Send engine oil reminder sms
     */
    GROUP_SEOR_SERVICE_ENGINE_OIL_REMINDER("B"),
    /**
     * Thanks for coming to our shop
     */
    GROUP_TTTT_THANKS("T"),
    GROUP_NNNN_CELEBRATE("N"),
    GROUP_GGGG_GROUPING("G"),;

    final String value;

    SmsTypeGroup(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
