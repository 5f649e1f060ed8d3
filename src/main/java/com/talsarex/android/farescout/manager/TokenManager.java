package com.talsarex.android.farescout.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.R;
import com.talsarex.android.farescout.client.SabreValues;
import com.talsarex.android.farescout.client.TokenRequest;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.utility.NetworkUtility;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/*
  Manage getting the Sabre access token via Volley.

  requestSabreAccessToken requests a new token when no request is in progress and more than
  6 minutes have passed since the last token timestamp (or no token timestamp exists).
 */
public class TokenManager {

    public static final String LOG_TAG = TokenManager.class.getSimpleName();

    private static TokenManager mTokenManager = null;
    private static Context mContext = null;

    // Timestamp and request in progress flag prevent duplicate token requests.
    private static boolean requestInProgress = false;
    private static DateTime updateTimestamp;

    public static TokenManager getTokenManager() {
        return mTokenManager;
    }

    public static TokenManager newInstance(Context context) {
        if (mTokenManager == null) {
            mContext = context;
            mTokenManager = new TokenManager();
            setUpdateTimestamp(null);
            setRequestInProgress(false);
        }
        return mTokenManager;
    }

    public void onCreate() {
        //  Make the call to get the Sabre access token.
        requestSabreAccessToken();
    }

    public void onRestart() {
        //  Make the call to get the Sabre access token.
        requestSabreAccessToken();
    }

    public boolean validateAndRestartSabre() {
        boolean retVal = true;
        // When the stored token is invalid it is cleared and a refresh starts; false tells the
        // caller that no usable token exists yet.
        if (! SabreValues.isAccessTokenValid()) {
            SabreValues.setAccessToken(null);
            // The refresh must not wait out the six minutes since the last token.
            setUpdateTimestamp(null);
            requestSabreAccessToken();
            retVal = false;
        }
        return retVal;
    }

    public void requestSabreAccessToken() {

        //  Check if you need to make a new request for the token
        if ((!isRequestInProgress()) && (isTimestampExpired())) {
            // The flag is set before the request is queued, so a second call made during the round
            // trip does nothing.
            setRequestInProgress(true);
            RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();

            //  Make a POST via TokenRequest; take a String response and try to extract an access
            //  token from the response, setting it and the timestamp in SabreValues
            TokenRequest stringRequest = new TokenRequest(Request.Method.POST, "https://api.sabre.com/v2/auth/token",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject tokenResponse = new JSONObject(response);
                                String accessToken = tokenResponse.optString("access_token");
                                SabreValues.setAccessToken(accessToken);
                                setUpdateTimestamp(new DateTime());
                                // The timestamp is written to SabreValues here again, though
                                // setUpdateTimestamp has already done so.
                                SabreValues.setTimestamp(getUpdateTimestamp().getMillis());
                            } catch (JSONException e) {
                                SabreValues.setAccessToken(null);
                                Log.e(LOG_TAG, "Resetting timestamp due to error.");
                                // Clearing the timestamp makes the next call treat the token as
                                // expired.
                                setUpdateTimestamp (null);
                                e.printStackTrace();
                            }
                            //  Set requestInProgress to false to preemptively show no request in progress.
                            setRequestInProgress(false);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //  Set requestInProgress to false to preemptively show no request in progress.
                            setRequestInProgress(false);

                            if (! NetworkUtility.isConnected (mContext)) {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network_connectivity), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.unable_to_get_Sabre_Token), Toast.LENGTH_LONG).show();
                            }
                            Log.e(LOG_TAG, "Error during request");
                            error.printStackTrace();
                        }
                    });
            queue.add(stringRequest);

        }
    }

    public synchronized static boolean isRequestInProgress() {
        return requestInProgress;
    }

    public synchronized static void setRequestInProgress(boolean requestInProgress) {
        TokenManager.requestInProgress = requestInProgress;
    }

    private boolean isTimestampExpired() {
        boolean isExpired = true;

        if (getUpdateTimestamp () != null) {
            DateTime currentTime = new DateTime();
            // The token counts as fresh up to and including 6 minutes after its timestamp; for
            // example, a token at 10:00:00 is still fresh at 10:06:00.
            if (currentTime.getMillis() <= getUpdateTimestamp ().plusMinutes(6).getMillis()) {
                isExpired = false;
            }
        }
        return isExpired;
    }

    public static DateTime getUpdateTimestamp() {
        return updateTimestamp;
    }

    public static synchronized void setUpdateTimestamp(DateTime dateTime) {
        TokenManager.updateTimestamp = dateTime;
        // Keeps SabreValues in step; a null timestamp is stored as 0.
        SabreValues.setTimestamp((TokenManager.updateTimestamp == null) ? 0 : TokenManager.updateTimestamp.getMillis());
    }
}
