/*
 * Hosts a WebView that loads a Priceline search URL built from the current fare's flight by
 * PricelineValues.buildUrl. onCreate sets up the toolbar and, only when getFareFlight returns a
 * flight, configures and loads the web view. onKeyDown then turns the back key into web history
 * navigation while history exists.
 */
package com.talsarex.android.farescout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talsarex.android.farescout.client.PricelineValues;
import com.talsarex.android.farescout.data.flights.Flight;

/**
 * Activity for shopping priceline flights in a web view.
 */
public class ShopFlightsActivity extends FareScoutBaseActivity
{
    public final String LOG_TAG = ShopFlightsActivity.class.getSimpleName();

    WebView mWebView;
    /**
     * Lets the anonymous WebViewClient reach this activity as the Toast context.
     */
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_flights);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fare_scout_shop_flights_toolbar);
        configureToolbar(toolbar);

        Flight flight = getFareFlight();
        if(flight != null)
        {
            displayWebView(flight);
        }
    }

    private void displayWebView(Flight flight)
    {
        mWebView = (WebView)findViewById(R.id.shop_flights_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Returning false from shouldOverrideUrlLoading keeps every link inside this WebView, and
        // load errors show their description as a short toast instead of changing the page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        String queryUrl = PricelineValues.buildUrl(flight);
        Log.d(LOG_TAG, "Priceline Query Url is " + queryUrl);
        mWebView.loadUrl(queryUrl);
    }

    // On the back button, navigate back within the web view if it has history
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        Log.d(LOG_TAG, "On key down is shop flights activity");
        // mWebView stays null when no flight was found, so the back key then falls through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
            consume = true;
        }
        else
        {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }
}
