package com.talsarex.android.farescout.client;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * GET of a hotel search (basic, full or single hotel).
 */
public class HotelRequest extends JsonObjectRequest {

    public HotelRequest(String url, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        // The request has no body and no extra headers; the URL from HotelsCombinedValues carries
        // the whole query.
        super(Request.Method.GET, url, null, listener, errorListener);
    }
}
