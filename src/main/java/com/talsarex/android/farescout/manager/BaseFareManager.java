/*
 * Holds the flight being priced as static state shared by every fare manager, and gives fare
 * searches their own handling of failed responses. Statuses 400 and 404 are logged and shown to
 * the user as no-information messages. On 401 the access token is cleared, the token manager is
 * asked to restart, and the current flight is dropped before the simple 401 handling runs.
 */
package com.talsarex.android.farescout.manager;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.talsarex.android.farescout.R;
import com.talsarex.android.farescout.client.SabreValues;
import com.talsarex.android.farescout.data.flights.Flight;

public abstract class BaseFareManager extends VolleyBasedManager {
    public static final String LOG_TAG = BargainFinderMaxManager.class.getSimpleName();
    private static Flight mCurrentFlight = null;

    public static void clear() {
        mCurrentFlight = null;
    }

    public static Flight getCurrentFlight() {
        return mCurrentFlight;
    }

    public static void setCurrentFlight(Flight flight) {
        mCurrentFlight = flight;
    }

    @Override
    protected void handle400SimpleResponse(NetworkResponse error) {
        // The body bytes are decoded with the platform default charset, and a "message" field is
        // logged when trimMessage returns one.
        String responseData = new String(error.data);
        String message = trimMessage(responseData, "message");
        if (message != null) {
            Log.e(LOG_TAG, message);
        }
        Log.e(LOG_TAG, "404 Error. Invalid parameters from Sabre.");
        displayMessage(mContext.getString(R.string.no_flight_information_available));
    }

    @Override
    protected void handle404SimpleResponse(NetworkResponse error) {
        Log.e(LOG_TAG, "404 - No Flight Fare Information Available. response = " + error);
        displayMessage(mContext.getString(R.string.no_fare_information_available));
    }

    protected void reRequestToken() {
        // The stored token is cleared even when no TokenManager exists to fetch a new one.
        SabreValues.setAccessToken(null);
        TokenManager tm = TokenManager.getTokenManager();
        if (tm != null) {
            tm.validateAndRestartSabre();
        }
    }

    @Override
    protected void handle401Response(NetworkResponse error) {
        reRequestToken();
        // Dropping the flight here means nothing is retried after this 401.
        setCurrentFlight(null);
        handle401SimpleResponse(error);
    }
}
