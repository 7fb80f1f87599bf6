package com.android.billing.util;

/*
 * Stand-in for the in-app billing helper's IabResult (com.android.billing.util, the Cafe Bazaar /
 * Google IabHelper sample sources, which no registry serves): a response code (0 is success) and
 * its message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
