package com.talsarex.android.farescout.client;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * GET of the places whose names match the typed text.
 */
public class PlaceRequest extends JsonArrayRequest {

    public PlaceRequest(String url, Response.Listener<JSONArray> listener,
                        Response.ErrorListener errorListener) {
        // Given only a URL, JsonArrayRequest sends a GET and expects a top-level JSON array.
        super(url, listener, errorListener);
    }
}
