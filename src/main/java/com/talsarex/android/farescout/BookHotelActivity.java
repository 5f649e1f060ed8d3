package com.talsarex.android.farescout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class BookHotelActivity extends FareScoutBaseActivity {

    public static final String ARG_BOOKING_URL = "booking_url";
    // Logging
    public final String LOG_TAG = BookHotelActivity.class.getSimpleName();
    WebView mWebView;           // Your WebView
    String mBookingUrl;         // url we are navigating to
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_hotel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.book_room_toolbar);
        configureToolbar(toolbar);

        // Get the Url
        mBookingUrl = (getIntent().getStringExtra(ARG_BOOKING_URL) == null) ? "" : getIntent().getStringExtra(ARG_BOOKING_URL);
    }


    /**
     * This method will load the webview when the page is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Loads only on the first resume, so returning to this screen keeps the page reached and
        // the WebView's back history.
        if (mWebView == null) {
            displayWebView(mBookingUrl);
        }
    }

    /**
     * shows the webpage specified by the url
     * @param url - url
     */
    private void displayWebView(String url) {
        // Get a reference to the webView
        mWebView = (WebView)findViewById(R.id.book_room_webview);
        //enable javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        WebViewClient bookingWebClient = new WebViewClient(){
            // Override the shouldOverrideurlLoading method
            public boolean shouldOverrideUrlLoading(WebView v, String url){
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to an external browser.
                return false;
            }

            // override onReceivedError method.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses the outer activity field because "this" here is the WebViewClient, which is
                // not a Context for the Toast.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        };
        // set the WebViewClient to the WebView
        mWebView.setWebViewClient(bookingWebClient);
        // Load your url
        mWebView.loadUrl(url);
    }

    // Handle the "Back" key press event for WebView to go back to previous screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // mWebView is null until the first onResume, so Back falls through to the activity then.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
