package com.talsarex.android.farescout.client;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * GET of the Sabre low-fare forecast for the given query parameters, with the access token.
 */
public class ForecastRequest extends JsonObjectRequest {

    public ForecastRequest(String url, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener, String params) {
        // The params must already be an encoded query without the leading "?": "a=1&b=2" gives
        // url?a=1&b=2.
        super(Request.Method.GET, url + "?" + params, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // This uses the same token wait as the other Sabre requests.
        return SabreValues.bearerHeaders();
    }
}
