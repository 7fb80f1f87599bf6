package com.zarinpal.ewallets.purchase;

/*
 * Stand-in for ZarinPal's PaymentRequest (com.zarinpal.ewallets.purchase; the library is served
 * by no registry): what a payment asks for (merchant, amount, description, callback URL,
 * payer's mobile), and whether it is meant for ZarinPal's sandbox.
 */
public class PaymentRequest {

    private final boolean sandbox;
    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String mobile;

    PaymentRequest(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return "PaymentRequest{merchant=" + merchantID + ", amount=" + amount + ", description=" + description
                + ", callback=" + callbackURL + ", mobile=" + mobile + ", sandbox=" + sandbox + "}";
    }
}
