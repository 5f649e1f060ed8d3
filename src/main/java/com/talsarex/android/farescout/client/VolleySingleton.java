package com.talsarex.android.farescout.client;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app. When the system property farescout.api.base is
 * set (the tests and the start command set it to the stand-in service), a URL
 * https://host/path is sent to base/host/path instead; unset, the real hosts are called.
 */
public class VolleySingleton {
    public static final String API_BASE_PROPERTY = "farescout.api.base";

    /**
     * The queue is created once, on the first getInstance call; later calls ignore their context.
     */
    private static VolleySingleton mInstance = null;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // The application context is kept instead of the caller's, so the queue never holds on to
        // an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        // The property is read on every request, so changing it takes effect for
                        // the next one.
                        String base = System.getProperty(API_BASE_PROPERTY, "");
                        return base.isEmpty() ? url : url.replaceFirst("^https?://", base + "/");
                    }
                }));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
