/*
 * Shows the contact page in a WebView that supports pull-to-refresh. Links that look like
 * WhatsApp, Instagram, phone or mail are handed off to external apps. onCreate wires a swipe to
 * reload the page. It installs a WebViewClient whose finish and error callbacks stop the refresh
 * spinner, then loadWeb starts the first load with the spinner already showing.
 */
package ir.solnevo.app.rentalcar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

public class ContactUsActivity extends BaseAppCompatActivity {
    private static final String TAG = "contact-us";

    SwipeRefreshLayout swipe;
    WebView webView;

    @Override
    protected String getTag() {
        return super.getTag();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spiceDisable();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setTitle(R.string.contact_us);

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        webView = (WebView) findViewById(R.id.webViewId);

        // A swipe reloads the current page. The spinner is turned off again only by onPageFinished
        // or onReceivedError.
        swipe.setOnRefreshListener(() -> webView.reload());


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This callback can fire for any failing resource on the page, not just the main
                // document, so one page load may show the snackbar more than once.
                getSnackbar(webView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
                swipe.setRefreshing(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipe.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if(uri != null){
                    // The match is a substring test on the whole URL, so any link whose text
                    // contains one of these words is sent to an external app. Returning true stops
                    // the WebView from loading the link itself. If no app can handle the intent,
                    // the exception is logged and the link is still consumed.
                    if(uri.toString().contains("whatsapp") || uri.toString().contains("instagram") || uri.toString().contains("tel:") || uri.toString().contains("mailto:")){
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                // Any other URL falls through to the default behaviour, which loads it inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        loadWeb();
    }

    private void loadWeb() {
        // JavaScript is switched on before the first load so that the page's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://app.example/contact-us/");
        // The spinner is turned on by hand, because SwipeRefreshLayout shows it by itself only
        // after a user swipe.
        swipe.setRefreshing(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
