/*
 * Receives the broadcast that the SMS Retriever API sends when a matching SMS arrives or the wait
 * times out, and passes the outcome to one registered listener. onReceive checks the action, then
 * the extras bundle, then the Status in that order, and returns quietly at the first missing
 * piece, logging only when logcat is enabled. A success status passes the message text to
 * onOtpReceived and a timeout calls onOtpTimeout. setOnOtpListeners must be called before the
 * broadcast arrives, or the result is dropped.
 */
package ir.solnevo.app.rentalcar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import ir.solnevo.app.rentalcar.preferences.Settings;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsBroadcastReceiver";
    /**
     * Single listener slot; while it is null, both success and timeout results are logged and then
     * discarded.
     */
    OtpReceivedInterface otpReceiveInterface = null;

    public void setOnOtpListeners(OtpReceivedInterface otpReceiveInterface) {
        this.otpReceiveInterface = otpReceiveInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once per broadcast, so every log call in this pass follows the same setting.
        boolean logCatEnable = Settings.isLogCatEnable();
        if (logCatEnable)
            Log.i(TAG, "onReceive: ");

        // The constant sits on the left, so a null action compares false instead of throwing.
        if (! SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            if (logCatEnable)
                Log.i(TAG, "action not match with:"+ intent.getAction());
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            if (logCatEnable)
                Log.i(TAG, "bundle is null!.");
            return;
        }

        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            if (logCatEnable)
                Log.i(TAG, "status is null!.");
            return;
        }
        // Status codes other than SUCCESS and TIMEOUT fall through the switch without any
        // callback.
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // Bundle.get returns null when the extra is absent, and that null is passed to the
                // listener unchanged.
                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (logCatEnable)
                    Log.i(TAG, "sms message received.");
                if (otpReceiveInterface != null) {
                    otpReceiveInterface.onOtpReceived(message);
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                if (logCatEnable)
                    Log.i(TAG, "sms receiver timeout!.");
                if (otpReceiveInterface != null) {
                    otpReceiveInterface.onOtpTimeout();
                }
                break;
        }
    }

    /**
     * onOtpReceived gets the whole SMS text, not an extracted code; the implementer must pull the
     * code out itself.
     */
    public interface OtpReceivedInterface {
        void onOtpReceived(String otp);
        void onOtpTimeout();
    }
}
