/*
 * Runs one fare search for a Flight and keeps its result as a shared static fare.
 * searchBargainFinderMax clears the old fare, records the flight as current in BaseFareManager,
 * and queues a BargainFinderMaxRequest. FareListener parses the total fare from the response and
 * stores it. FareErrorListener clears the fare and passes the error to the inherited handling,
 * where a 401 leads to one retry after a token reset and a 500 tells the activity to cancel
 * through Callbacks.
 */
package com.talsarex.android.farescout.manager;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.R;
import com.talsarex.android.farescout.client.BargainFinderMaxRequest;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.data.flights.BargainFinderTotalFare;
import com.talsarex.android.farescout.data.flights.Flight;

import org.json.JSONArray;
import org.json.JSONObject;

public class BargainFinderMaxManager extends BaseFareManager {
    public static final String LOG_TAG = BargainFinderMaxManager.class.getSimpleName();
    private static BargainFinderTotalFare mFare = null;
    private static BargainFinderMaxManager mBargainFinderMaxManager = null;

    /**
     * Lazy singleton; the context is set only when the first instance is made.
     */
    public static BargainFinderMaxManager newInstance(Context context) {
        if (mBargainFinderMaxManager == null) {
            setContext(context);
            mBargainFinderMaxManager = new BargainFinderMaxManager();
        }
        return mBargainFinderMaxManager;
    }

    /**
     * Clears both the shared current flight and the stored fare.
     */
    public static void clear() {
        BaseFareManager.clear();
        mFare = null;
    }

    public static BargainFinderTotalFare getFare() {
        return mFare;
    }

    public static void setFare(BargainFinderTotalFare fare) {
        BargainFinderMaxManager.mFare = fare;
    }

    /**
     * The activity from getActivity must implement this, since handle500Response casts it without
     * a check.
     */
    public interface Callbacks {
        void onCancelRequest();
    }

    public void searchBargainFinderMax(Flight flight) {
        // Cleared first, so readers see null rather than the previous flight's fare until this
        // search answers.
        setFare(null);
        setCurrentFlight(flight);

        BargainFinderMaxRequest.buildRequestBody(flight);

        RequestQueue requestQueue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        Response.Listener<JSONObject> networkResponseListener = new FareListener(flight);
        Response.ErrorListener errorListener = new FareErrorListener();
        BargainFinderMaxRequest bargainFinderMaxRequest = new BargainFinderMaxRequest(networkResponseListener, errorListener, flight);
        // Ten-second timeout, zero retries, backoff multiplier 1.0: a slow search fails once
        // instead of being sent again.
        bargainFinderMaxRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0f ));

        requestQueue.add(bargainFinderMaxRequest);
    }

    /**
     * Reads only the first priced itinerary and its first pricing info, along
     * OTA_AirLowFareSearchRS, PricedItineraries, PricedItinerary[0], AirItineraryPricingInfo[0],
     * ItinTotalFare, TotalFare. A missing object on that path throws; the exception is printed and
     * the fare is still returned with only its flight set.
     */
    private synchronized static BargainFinderTotalFare parseFare(JSONObject response) {
        BargainFinderTotalFare fare = new BargainFinderTotalFare();
        try {
            fare.setFlight(getCurrentFlight());

            JSONObject airLowFareSearchRS = response.getJSONObject("OTA_AirLowFareSearchRS");
            JSONArray pricedItinerary = airLowFareSearchRS.getJSONObject("PricedItineraries")
                    .getJSONArray("PricedItinerary");
            JSONObject itinTotalFare = pricedItinerary.getJSONObject(0)
                    .getJSONArray("AirItineraryPricingInfo")
                    .getJSONObject(0)
                    .getJSONObject("ItinTotalFare");
            JSONObject totalFare = itinTotalFare.getJSONObject("TotalFare");
            // Missing fields fall back to amount -1, an empty currency code and 0 decimal places,
            // so -1 marks an absent amount.
            fare.setAmount(totalFare.optDouble("Amount", -1));
            fare.setCurrencyCode(totalFare.optString("CurrencyCode", ""));
            fare.setDecimalPlaces(totalFare.optInt("DecimalPlaces", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fare;
    }

    /**
     * Replaces the base handling, which only drops the flight, with a single retry.
     */
    @Override
    protected void handle401Response(NetworkResponse error) {
        // After the token is reset, the search is sent once more with the same flight. The flight
        // is then cleared, so a second 401 goes to the simple handler and does not loop; a
        // successful answer sets it back.
        reRequestToken();
        Flight currentFlight = getCurrentFlight();
        if (currentFlight == null) {
            handle401SimpleResponse(error);
        }
        else {
            searchBargainFinderMax(currentFlight);
            setCurrentFlight(null);
        }
    }

    @Override
    protected void handle500Response(NetworkResponse error) {
        // With no activity, only the simple 500 handling runs.
        Context activity = getActivity();
        if (activity != null) {
            Callbacks callbacks = (Callbacks) activity;
            callbacks.onCancelRequest();
        }
        handle500SimpleResponse(error);
    }

    private class FareErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Every error clears the fare so no earlier result lingers; a null error has no
            // status, so it falls back to the generic unknown-error message.
            setFare(null);
            if (error != null) {
                processVolleyError(error);
            }
            else {
                String msg = VolleyBasedManager.getActivity().getString(R.string.unknown_error);
                displayMessage(msg);
            }
        }
    }

    private class FareListener implements Response.Listener<JSONObject> {
        /**
         * Captured when the request is made, so the answer is tied to the flight it was asked for
         * even if the shared current flight changed since.
         */
        private final Flight flight;

        FareListener(Flight flight) {
            this.flight = flight;
        }

        @Override
        public void onResponse(JSONObject response) {
            setFare(null);
            // A retry after a 401 cleared the current flight; the answer's flight is set back.
            setCurrentFlight(flight);
            // parseFare reads the current flight, so it has to run after the line above.
            BargainFinderTotalFare fare = parseFare(response);
            setFare(fare);
        }
    }
}
