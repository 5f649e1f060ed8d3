/*
 * Requests a fare forecast for a flight over Volley and keeps the parsed LowestFare in static
 * state. searchForecast records the flight both as BaseFareManager's current flight and as
 * bargainFinderFlight, builds the query parameters and queues the request; FarePredictionListener
 * parses the JSON and stores it. On a 401 the token is re-requested and the same flight is
 * searched again; on a 404 the search passes to BargainFinderMaxManager with bargainFinderFlight.
 * Failures clear the stored fare.
 */
package com.talsarex.android.farescout.manager;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.R;
import com.talsarex.android.farescout.client.ForecastRequest;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.data.flights.Forecast;
import com.talsarex.android.farescout.data.flights.LowestFare;
import com.talsarex.android.farescout.utility.FormatUtility;

import org.json.JSONObject;

/**
 * Common place for making the forecast calls.
 */
public class LowestFareManager extends BaseFareManager {
    public final static String LOG_TAG = LowestFareManager.class.getSimpleName();

    // ----------------------------------------------------
    // Declarations
    // ----------------------------------------------------
    private static LowestFareManager mLowestFareManager = null;
    /**
     * Last parsed forecast. It is null while a search is running, after an error, or when the
     * response lacked the lowest fare or its currency.
     */
    private static LowestFare mLowestFare;
    /**
     * Flight being searched, kept so it survives the current flight being cleared. The 404
     * fallback and the success listener both read it.
     */
    private static Flight bargainFinderFlight = null;


    /**
     * Only the first call stores the context and creates the manager; later calls return it
     * unchanged.
     */
    public static LowestFareManager newInstance(Context context) {
        if (mLowestFareManager == null) {
            setContext(context);
            mLowestFareManager = new LowestFareManager();
        }
        return mLowestFareManager;
    }

    public static LowestFare getLowestFare() {
        return mLowestFare;
    }

    public static void setLowestFare(LowestFare lowestFare) {
        mLowestFare = lowestFare;
    }


    public static void clear() {
        BaseFareManager.clear();
        setCurrentFlight(null);
        bargainFinderFlight = null;
        mLowestFare = null;
    }

    // ----------------------------------------------------
    // Public methods.
    // ----------------------------------------------------


    public void searchForecast(Flight flight) {
        setLowestFare(null);
        setCurrentFlight(flight);

        // Same flight object as the current flight, kept apart because the 401 path clears the
        // current flight.
        bargainFinderFlight = getCurrentFlight();

        String searchParams = createParams(flight);

        // Build the API call.
        RequestQueue queue = VolleySingleton.getInstance(this.getContext()).getRequestQueue();
        ForecastRequest request = new ForecastRequest("https://api.sabre.com/v1/forecast/flights/fares",
                                        new FarePredictionListener(), new FarePredictionErrorListener(),
                                                                                        searchParams);

        // Add the call to the queue.
        queue.add(request);
    }



    /**
     * Builds the query string field by field, each ending in &. For example, origin JFK and
     * destination LAX start it with origin=JFK&destination=LAX&, and it ends with a trailing &
     * after the return date.
     */
    private String createParams(Flight flight) {

        String theseParams = "";

        theseParams += "origin=" + flight.getOrigin() + "&";
        theseParams += "destination=" + flight.getDestination() + "&";

        // Start with the departure date.
        String departDate = FormatUtility.formatFlightDate(flight.getDepartureDateTime());
        theseParams += "departuredate=" + departDate + "&";

        // Then the return date.
        String returnDate = FormatUtility.formatFlightDate(flight.getReturnDateTime());
        theseParams += "returndate=" + returnDate + "&";

        return theseParams;
    }

    /**
     * Required fields are read with get* and throw when missing; the outer catch then returns the
     * partly filled LowestFare. Only a missing LowestFare amount or CurrencyCode makes the result
     * null.
     */
    private static synchronized LowestFare parseLowestFare (JSONObject jsonForecast) {
        LowestFare forecastInfo = null;

        try {

            forecastInfo = new LowestFare();

            // Flight Details...
            String origin = jsonForecast.getString("OriginLocation");
            String dest = jsonForecast.getString("DestinationLocation");
            String departure = jsonForecast.getString("DepartureDateTime");
            String returnDate = jsonForecast.getString("ReturnDateTime");
            Flight flight = new Flight (origin, dest, departure, returnDate);
            forecastInfo.setFlight(flight);

            // Forecast Details...
            JSONObject jsonForecastObj = jsonForecast.getJSONObject("Forecast");
            int highPredicted = jsonForecastObj.getInt("HighestPredictedFare");
            String curCode = jsonForecastObj.getString("CurrencyCode");
            int lowPredicted = jsonForecastObj.getInt("LowestPredictedFare");
            Forecast forecast = new Forecast (highPredicted, lowPredicted, curCode);
            forecastInfo.setForecast(forecast);

            // Finally, the Recommendation...
            String recommendation = jsonForecast.getString("Recommendation");
            forecastInfo.setRecommendation(recommendation);

            // Lowest Fare and its currency; without them no result is returned.
            try {
                Double amount = jsonForecast.getDouble("LowestFare");
                forecastInfo.setAmount(amount);

                String currency = jsonForecast.getString("CurrencyCode");
                forecastInfo.setCurrencyCode(currency);

            } catch (Exception exception) {
                Log.e(LOG_TAG, "Parse LowestFare failed.");
                exception.printStackTrace();

                forecastInfo = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return forecastInfo;
    }

    @Override
    protected void handle401Response(NetworkResponse networkResponse) {
        // A 401 gets a new token and then repeats the forecast for the current flight. When no
        // current flight is set, the simple 401 handling runs instead.
        reRequestToken();

        if (getCurrentFlight() == null) { // Flight does not exist (other manager)
            handle401SimpleResponse(networkResponse);
        } else {
            searchForecast(getCurrentFlight());
            // searchForecast set the current flight again; it is cleared right after queuing, and
            // FarePredictionListener restores it from bargainFinderFlight.
            setCurrentFlight(null);
        }

    }

    @Override
    protected void handle404Response(NetworkResponse networkResponse) {
        Log.e(LOG_TAG, "404 Error - No flight prediction information available. Trying Bargain Finder Max as the alternative.");

        // Falls back to the Bargain Finder Max search only when bargainFinderFlight has both
        // airports; otherwise the simple 404 handling runs. A null manager does neither.
        BargainFinderMaxManager maxManager = BargainFinderMaxManager.newInstance(getContext());
        if (maxManager != null) {
            if (bargainFinderFlight == null || bargainFinderFlight.getOriginAirport() == null
                    || bargainFinderFlight.getDestAirport() == null) {
                handle404SimpleResponse(networkResponse);
            } else {
                maxManager.searchBargainFinderMax(bargainFinderFlight);
            }
        }
    }

    // ----------------------------------------------------
    // Private methods.
    // ----------------------------------------------------
    private class FarePredictionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // After an error no fare is stored.
            setLowestFare(null);
            if (volleyError == null) {
                LowestFareManager.this.displayMessage(getActivity().getString(R.string.unknown_error));
            } else {
                LowestFareManager.this.processVolleyError(volleyError);
            }
        }
    }

    private class FarePredictionListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            setLowestFare(null);
            // A retry after a 401 cleared the current flight, which the hotel search reads.
            setCurrentFlight(bargainFinderFlight);

            // parseLowestFare may return null, which is stored as is, so readers must handle a
            // null fare even after a request has finished.
            LowestFare forecastInfo = parseLowestFare(response);
            setLowestFare(forecastInfo);
        }
    }
}
