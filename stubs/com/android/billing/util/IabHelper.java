package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/*
 * Stand-in for the in-app billing helper's IabHelper (com.android.billing.util, the Cafe Bazaar /
 * Google IabHelper sample sources, which no registry serves). No market is bound: setup answers
 * success; queryInventory knows every SKU it is asked about (details with the SKU as title, no
 * price or description, as there is no market catalog); a purchase answers unpaid (a failure
 * result with response BILLING_RESPONSE_RESULT_USER_CANCELED and no Purchase); consuming a
 * purchase succeeds. Listeners are called on the main thread, and not at all after dispose().
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final String TAG = "IabHelper-standin";

    /** Package-private on purpose: only code in this package (tests) may make purchases paid. */
    static boolean purchasesPaid = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String signatureBase64;
    private boolean debugLog;
    private volatile boolean setupDone;
    private volatile boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLog = enable;
    }

    /** The market's public key, used to check purchase signatures (none come from this stand-in). */
    public void setSignatureBase64(String base64PublicKey) {
        this.signatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        log("setup (key " + (signatureBase64 == null ? "not set" : "set") + ")");
        setupDone = true;
        post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    /** Blocks in the real helper; here it answers at once with details for every asked SKU. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            addDetails(inventory, moreItemSkus);
            addDetails(inventory, moreSubsSkus);
        }
        log("queryInventory: " + inventory);
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        log("launchPurchaseFlow " + sku + " (request " + requestCode + ")");
        final IabResult result;
        final Purchase purchase;
        if (purchasesPaid) {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            purchase = new Purchase(sku, extraData, 0);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid (no market in this build)");
            purchase = null;
        }
        if (listener != null) post(() -> listener.onIabPurchaseFinished(result, purchase));
    }

    /** Purchases are answered directly, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkSetupDone("consumeAsync");
        log("consume " + purchase);
        if (listener != null) {
            post(() -> listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume")));
        }
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private static void addDetails(Inventory inventory, List<String> skus) {
        if (skus == null) return;
        for (String sku : skus) {
            if (sku != null) inventory.addSkuDetails(new SkuDetails(sku, "", sku, ""));
        }
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!disposed) callback.run();
        });
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) throw new IllegalStateException("IabHelper is not set up; can't perform " + operation);
    }

    private void log(String message) {
        if (debugLog) Log.d(TAG, message);
    }
}
