package com.android.billing.util;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the in-app billing helper's Inventory (com.android.billing.util, the IabHelper
 * sample sources, which no registry serves): the product details a queryInventory found.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    /** The details of the product, or null. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory" + skuDetails.values();
    }
}
