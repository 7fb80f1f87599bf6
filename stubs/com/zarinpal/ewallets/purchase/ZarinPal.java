package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/*
 * Stand-in for ZarinPal's purchase client (com.zarinpal.ewallets.purchase; the library is served
 * by no registry): there is no gateway to reach, so every payment answers unpaid. startPayment
 * calls the listener on the main thread with STATUS_GATEWAY_UNREACHABLE (never the success
 * status 100) and no authority, Uri or Intent.
 */
public class ZarinPal {

    /** The status this stand-in always answers with: the gateway could not be reached. */
    public static final int STATUS_GATEWAY_UNREACHABLE = -1;

    private static final String TAG = "ZarinPal-standin";

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest(false);
    }

    public static PaymentRequest getSandboxPaymentRequest() {
        return new PaymentRequest(true);
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        Log.i(TAG, "payment not started (no gateway in this build): " + request);
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onCallbackResultPaymentRequest(STATUS_GATEWAY_UNREACHABLE, null, null, null));
    }
}
