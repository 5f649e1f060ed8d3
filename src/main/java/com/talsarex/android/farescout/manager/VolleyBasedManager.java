/*
 * Holds the context and activity shared by every manager subclass and turns Volley errors into log
 * entries and toasts. processVolleyError picks a handler by HTTP status. Each handleNNNResponse
 * delegates to a Simple variant that logs and shows a message, so a subclass can override either
 * level. The context must be set, as PlaceSearchManager.newInstance does, before any error
 * arrives, since the toasts and string lookups read it.
 */
package com.talsarex.android.farescout.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.R;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyBasedManager {
    private final static String LOG_TAG = VolleyBasedManager.class.getSimpleName();

    /**
     * Static, so one context is shared by all subclasses and the last setContext call wins.
     */
    static Context mContext = null;
    static Activity mActivity = null;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        VolleyBasedManager.mContext = context;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        VolleyBasedManager.mActivity = activity;
    }

    protected void processVolleyError(VolleyError volleyError) {

        NetworkResponse response = volleyError.networkResponse;
        // Errors with no response or no body, such as timeouts, pass through here with no log and
        // no message.
        if(response != null && response.data != null){
            switch (response.statusCode) {
                case HttpURLConnection.HTTP_NOT_FOUND:
                    handle404Response(response);
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    handle401Response(response);
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                    handle400Response(response);
                    break;

                // A 500 both shows the server-error toast and logs the status and message like the
                // default case.
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    handle500Response(response);
                    handleDefaultNetworkResponse(volleyError, response);
                    break;

                // Any other status, e.g. 403, is only logged and never shown to the user.
                default:
                    handleDefaultNetworkResponse(volleyError, response);
            }
        }
    }

    protected void handle404Response(NetworkResponse response) {
        handle404SimpleResponse(response);
    }

    protected void handle404SimpleResponse(NetworkResponse response) {
        Log.e(LOG_TAG, "404 - No Information Available. response = " + response);
        displayMessage("No information available.");
    }

    protected void handle401Response(NetworkResponse response) {
        handle401SimpleResponse(response);
    }

    protected void handle401SimpleResponse(NetworkResponse response) {
        Log.e(LOG_TAG, "HTTP response is unauthorized. response = " + response);
        displayMessage(mContext.getString(R.string.internet_error));
    }

    protected void handle400Response(NetworkResponse response) {
        handle400SimpleResponse(response);
    }

    protected void handle400SimpleResponse(NetworkResponse response) {
        Log.e(LOG_TAG, "404 Error. Invalid parameters from server.");
        displayMessage("Server error.");
    }

    protected void handle500Response(NetworkResponse response) {
        handle500SimpleResponse(response);
    }

    protected void handle500SimpleResponse(NetworkResponse response) {
        Log.e(LOG_TAG, "500 - Server error. response = " + response);
        displayMessage(mContext.getString(R.string.server_error_no_recommendation));
    }

    protected void handleDefaultNetworkResponse(VolleyError volleyError, NetworkResponse response) {
        // Logs only when the error carries a message; response is read without a check, so callers
        // must pass a non-null one.
        if ((volleyError != null) && (volleyError.getMessage() != null)) {
            Log.e(LOG_TAG, "Response Status returned was " + Integer.toString(response.statusCode));
            Log.e(LOG_TAG, volleyError.getMessage());
        }
    }

    /**
     * Returns the string under key in a JSON object, e.g. {"message":"Bad id"} with key message
     * gives Bad id; text that does not parse or a missing key gives null.
     */
    public String trimMessage(String json, String key){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    // Displays message on screen via toast
    public void displayMessage(String toastString){
        // Reads the shared static context, so setContext must have run before any message is
        // shown.
        Toast.makeText(getContext(), toastString, Toast.LENGTH_LONG).show();

    }
}
