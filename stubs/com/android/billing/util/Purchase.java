package com.android.billing.util;

/*
 * Stand-in for the in-app billing helper's Purchase (com.android.billing.util, the IabHelper
 * sample sources, which no registry serves): a bought product, the payload it was bought with and
 * its state (0 purchased).
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;
    private final int purchaseState;

    public Purchase(String sku, String developerPayload, int purchaseState) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase:" + sku + " state=" + purchaseState + " payload=" + developerPayload;
    }
}
