/*
 * Shows a fixed web page in a WebView inside a pull-to-refresh layout, with JavaScript and DOM
 * storage enabled. The swipe gesture reloads the page, and the WebViewClient and WebChromeClient
 * callbacks drive the refresh spinner from page start, progress, finish and error. Links to
 * messaging, phone and mail targets are opened outside the WebView, and the back key walks the
 * page history before the host handles it.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.solnevo.app.rentalcar.R;

public class WebsiteTabFragment extends BaseTabFragment {
    WebView webView;
    SwipeRefreshLayout swipe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_website_tab, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipe = view.findViewById(R.id.swipeLayout_in_tab);
        webView = view.findViewById(R.id.webViewId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Pulling to refresh reloads the current page, not the start page.
        swipe.setOnRefreshListener(() -> webView.reload());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("WEB-CL", error.toString());
                // An error stops the spinner, since the page may never report finished.
                swipe.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                swipe.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipe.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Matching looks for substrings anywhere in the URL, so an http link whose path
                // contains "instagram" also leaves the WebView.
                Uri u = request.getUrl();
                // messenger, phone and mail links are handed to external apps
                if (u != null && (u.toString().contains("whatsapp") ||
                        u.toString().contains("instagram") ||
                        u.toString().contains("tel:") ||
                        u.toString().contains("mailto:"))) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, u));
                    } catch (ActivityNotFoundException e) {
                        Log.d("WEB-CL", e.toString());
                    }
                    // Returning true keeps the WebView from loading the link itself, even when no
                    // app could open it and the failure was only logged.
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent the spinner stops, and any lower progress value shows it.
                if (newProgress == 100) swipe.setRefreshing(false);
                else swipe.setRefreshing(true);
            }
        });
        // The start page is loaded each time the view is created.
        loadHomeWeb();
    }

    private void loadHomeWeb() {
        webView.loadUrl("https://carblog.example/category/%d8%ae%d9%88%d8%af%d8%b1%d9%88/");

    }

    @Override
    public boolean onBackPressed() {
        // Returns true when an earlier page exists, so the back press is consumed; false lets the
        // host handle it.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public BaseFragment getBaseFragment() {
        return null;
    }

    @Override
    public void setBaseFragment(BaseFragment baseFragment) {

    }

    @Override
    public void subFragmentLoad() {

    }
}
