/*
 * Reports whether the device's active network carries a VPN transport; on an older platform or any
 * failure the result is false.
 */
package ir.solnevo.app.rentalcar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.Objects;

public class VpnConnectivityCheck {

    private final Context context;

    public VpnConnectivityCheck(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        try {
            // getActiveNetwork needs API 23, so older releases skip this block and return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities activeNetwork = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
                // With no active network the capabilities are null; requireNonNull then throws,
                // the catch logs it, and the method returns false.
                return Objects.requireNonNull(activeNetwork).hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
