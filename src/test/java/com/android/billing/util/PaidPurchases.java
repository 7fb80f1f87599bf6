package com.android.billing.util;

/** Test code only: makes the billing stand-in answer purchases as paid, or as unpaid again. */
public final class PaidPurchases {

    private PaidPurchases() {
    }

    public static void set(boolean paid) {
        IabHelper.purchasesPaid = paid;
    }
}
