package com.talsarex.android.farescout.client;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * The Sabre access token with the time it was issued, and the client credentials that the token
 * request sends. The credentials are a setting: the system properties sabre.client.id and
 * sabre.client.secret.
 */
public class SabreValues {
    // Sabre issues a token for seven days.
    private static final long TOKEN_LIFETIME = 7L * 24 * 60 * 60 * 1000;

    private static String accessToken = null;
    /**
     * The issue time is in milliseconds. At 0, any token counts as expired until setTimestamp is
     * called.
     */
    private static long timestamp = 0;

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    public static synchronized void setTimestamp(long millis) {
        timestamp = millis;
    }

    public static synchronized boolean isAccessTokenValid() {
        // The token is valid only when set, non-empty and less than seven days past its timestamp.
        return accessToken != null && !accessToken.isEmpty()
                && System.currentTimeMillis() - timestamp < TOKEN_LIFETIME;
    }

    /**
     * Sabre's client-credentials form: Base64(Base64(id) + ":" + Base64(secret)).
     */
    static String getEncodedCredentials() {
        String id = encode(System.getProperty("sabre.client.id", ""));
        String secret = encode(System.getProperty("sabre.client.secret", ""));
        return encode(id + ":" + secret);
    }

    private static String encode(String text) {
        // NO_WRAP keeps the output on one line, since a line break inside the Authorization header
        // would split it.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Runs on Volley's network thread: a request sent while a new token is on its way (just
     * after the start, or after a 401) waits for it, up to ten seconds.
     */
    static Map<String, String> bearerHeaders() {
        // The wait is at most 100 tries of 100 ms, ten seconds in all. After it, the header is
        // built with whatever token is held.
        for (int i = 0; i < 100 && !isAccessTokenValid(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                break;
            }
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAccessToken());
        return headers;
    }
}
