/*
 * Keeps one shared OkHttpClient, built lazily from the caller's timeouts. getOkHttpClient returns
 * the cached client once it exists, clearClient drops it, and getOkHttpClientNew rebuilds it with
 * fresh timeouts. All three methods synchronize on the class, so concurrent first calls build only
 * one client.
 */
package ir.solnevo.app.rentalcar.util.net;

import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class OKHTTP {
    public static OkHttpClient currentOkHttpClient;

    public static TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            }
    };

    public synchronized static OkHttpClient getOkHttpClient(long timeoutBaseMillis, long timeoutReadMillis, long timeoutWriteMillis, long timeoutCallMillis) {
        // The cached client wins, so a later call passing different timeouts still gets the first
        // client's settings.
        if (currentOkHttpClient != null)
            return currentOkHttpClient;
        try {
            // Uses the platform's default certificate and hostname verification
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(timeoutBaseMillis, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeoutReadMillis, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeoutWriteMillis, TimeUnit.MILLISECONDS);
            builder.callTimeout(timeoutCallMillis, TimeUnit.MILLISECONDS);
            // With zero idle connections allowed, a connection is not kept for reuse once its call
            // finishes.
            builder.connectionPool(new ConnectionPool(0, 1l, TimeUnit.SECONDS));
            builder.retryOnConnectionFailure(true);
            // Redirect responses are handed back to the caller instead of being followed,
            // including redirects between HTTP and HTTPS.
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            currentOkHttpClient = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // If building fails, a default client with OkHttp's own timeouts is cached instead,
            // and later calls receive it too.
            currentOkHttpClient = new OkHttpClient();
        }
        return currentOkHttpClient;
    }

    public synchronized static void clearClient() {
        currentOkHttpClient = null;
    }

    public synchronized static OkHttpClient getOkHttpClientNew(long timeoutBaseMillis, long timeoutReadMillis, long timeoutWriteMillis, long timeoutCallMillis) {
        // The nested call reuses the class lock already held, so no other thread can store a
        // client between clearing and rebuilding.
        clearClient();
        return getOkHttpClient(timeoutBaseMillis, timeoutReadMillis, timeoutWriteMillis, timeoutCallMillis);
    }
}
