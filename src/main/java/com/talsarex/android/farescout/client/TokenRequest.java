/*
 * Token request that the caller sends with its own method and URL. It carries Basic authorisation
 * from SabreValues' double-encoded credentials and a form body asking for a client-credentials
 * grant.
 */
package com.talsarex.android.farescout.client;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The Sabre token request: a client-credentials grant, authorised with the client credentials.
 */
public class TokenRequest extends StringRequest {

    public TokenRequest(int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + SabreValues.getEncodedCredentials());
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public byte[] getBody() {
        return "grant_type=client_credentials".getBytes();
    }
}
