package com.android.billing.util;

/*
 * Stand-in for the in-app billing helper's SkuDetails (com.android.billing.util, the IabHelper
 * sample sources, which no registry serves): what the market tells about a product.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    public SkuDetails(String sku, String price, String title, String description) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + sku + " " + title + " " + price;
    }
}
