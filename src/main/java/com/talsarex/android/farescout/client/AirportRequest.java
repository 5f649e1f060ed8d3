/*
 * GET of the matching airports as JSON. The city code is appended straight to the given URL, so
 * the URL must end where the code belongs and the code must already be URL-safe.
 */
package com.talsarex.android.farescout.client;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * GET of the airports that match the typed text.
 */
public class AirportRequest extends JsonObjectRequest {

    public AirportRequest(String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener, String cityCode) {
        super(Request.Method.GET, url + cityCode, null, listener, errorListener);
    }
}
