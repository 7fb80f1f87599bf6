package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

/*
 * Stand-in for ZarinPal's payment request callback (com.zarinpal.ewallets.purchase; the library
 * is served by no registry): status 100 would come with the gateway's authority, its Uri and an
 * Intent opening it; any other status means the payment could not start.
 */
public interface OnCallbackRequestPaymentListener {

    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
