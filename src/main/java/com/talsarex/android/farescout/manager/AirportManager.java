/*
 * Keeps app-wide airport state in static fields: a code-sorted list of candidate origin airports,
 * one of destination airports, and the airport picked for each. requestAirportList queues a city
 * lookup on the airport-match web service through the shared Volley queue. The listener chosen for
 * the airport type parses the "airports" array into a fresh set, stores it as that type's list,
 * and calls airportUpdated on the FareSearchActivity held in mContext. Network errors are only
 * logged; nothing is retried.
 */
package com.talsarex.android.farescout.manager;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.FareSearchActivity;
import com.talsarex.android.farescout.client.AirportRequest;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.data.flights.Airport;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirportManager {
    public static final String LOG_TAG = FareSearchActivity.class.getSimpleName();
    private static AirportManager airportManager = null;
    /**
     * Set when the instance is first made and overwritten by every requestAirportList call; the
     * response listeners cast it to FareSearchActivity, so the last context passed in must be that
     * activity or the cast throws.
     */
    static Context mContext = null;

    /**
     * Null until first asked for; getAirports then creates an empty set sorted by code, and a
     * response listener swaps in the parsed set.
     */
    private static Collection<Airport> originAirports = null;
    private static Collection<Airport> destinationAirports = null;
    private static Airport selectedOrigin;
    private static Airport selectedDestination;

    public enum AirportType { UNKNOWN_AIRPORT, ORIGIN_AIRPORT, DESTINATION_AIRPORT }

    /**
     * Lazy singleton: the context is kept only when the instance is first made; later calls return
     * the same instance and ignore their argument.
     */
    public static AirportManager newInstance(Context context) {
        if (airportManager == null) {
            mContext = context;
            airportManager = new AirportManager();
        }
        return airportManager;
    }

    /**
     * Returns null for UNKNOWN_AIRPORT. With refreshList true the stored list is replaced by a new
     * empty set, so a caller still holding the old collection keeps the old contents.
     */
    public static Collection<Airport> getAirports(AirportType type, boolean refreshList) {
        Collection<Airport> airports = null;
        switch (type) {
            case ORIGIN_AIRPORT:
                airports = getOriginAirports(refreshList);
                break;
            case DESTINATION_AIRPORT:
                airports = getDestinationAirports(refreshList);
                break;
        }
        return airports;
    }

    private static Collection<Airport> getOriginAirports(boolean refreshList) {
        if ((originAirports == null) || refreshList) {
            // The comparator orders the set by airport code and also makes two airports with the
            // same code count as one, so only the first one added is kept.
            originAirports = new TreeSet<Airport>(new AirportSorter());
        }
        return originAirports;
    }

    private static Collection<Airport> getDestinationAirports(boolean refreshList) {
        if ((destinationAirports == null) || refreshList) {
            destinationAirports = new TreeSet<Airport>(new AirportSorter());
        }
        return destinationAirports;
    }

    public void setOriginAirports(Collection<Airport> originAirports) {
        AirportManager.originAirports = originAirports;
    }

    public void setDestinationAirports(Collection<Airport> destinationAirports) {
        AirportManager.destinationAirports = destinationAirports;
    }

    public static Airport getSelectedDestination() {
        return selectedDestination;
    }

    public static void setSelectedDestination(Airport selectedDestination) {
        AirportManager.selectedDestination = selectedDestination;
    }

    public static Airport getSelectedOrigin() {
        return selectedOrigin;
    }

    public static void setSelectedOrigin(Airport selectedOrigin) {
        AirportManager.selectedOrigin = selectedOrigin;
    }

    /**
     * The result arrives later on a listener, not as a return value; for UNKNOWN_AIRPORT there is
     * no listener and nothing is sent.
     */
    public synchronized void requestAirportList(Context context, AirportType airportType, String cityCode) {
        mContext = context; // reset context for use in listeners.
        // Only spaces are percent-encoded, e.g. "New York" becomes "New%20York"; other characters
        // pass through as given.
        cityCode = cityCode.replace(" ", "%20");
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();

        Response.Listener<JSONObject> airportListener = getAirportListener(airportType);
        Response.ErrorListener errorListener = new AirportErrorListener();
        AirportRequest airportRequest;
        if (airportListener != null) {
            airportRequest = new AirportRequest("https://airport.api.aero/airport/match/", airportListener, errorListener, cityCode);
            requestQueue.add(airportRequest);
        }
    }

    private Response.Listener<JSONObject> getAirportListener(AirportType airportType) {
        Response.Listener<JSONObject> airportListener = null;
        switch (airportType) {
            case ORIGIN_AIRPORT:
                airportListener = new OriginAirportListener();
                break;
            case DESTINATION_AIRPORT:
                airportListener = new DestinationAirportListener();
                break;
        }
        return airportListener;
    }

    /**
     * Always starts from a new empty set for the type, so each response replaces the list rather
     * than adding to it. Every entry must have city, code, country, lat, lng, name and timezone;
     * getString and getDouble throw on a missing key, the exception is printed, and the airports
     * parsed before it are still returned.
     */
    private synchronized static Collection<Airport> parseAirportList(AirportType airportType, JSONObject result) {
        Collection<Airport> airports = getAirports(airportType, true);
        // Only UNKNOWN_AIRPORT gives null here; parsing still runs, but no airport is kept.
        if (airports == null) {
            Log.e(LOG_TAG, "Error occurred getting Airport list. Should not return null value.");
        }

        try {
            JSONArray jsonAirports = result.getJSONArray("airports");

            for (int i=0; i<jsonAirports.length(); i++) {
                JSONObject jsonAirport = jsonAirports.getJSONObject(i);
                Airport airport = new Airport();
                airport.setCity(jsonAirport.getString("city"));
                airport.setCode(jsonAirport.getString("code"));
                airport.setCountry(jsonAirport.getString("country"));
                airport.setLat(jsonAirport.getDouble("lat"));
                airport.setLng(jsonAirport.getDouble("lng"));
                airport.setName(jsonAirport.getString("name"));
                airport.setTimezone(jsonAirport.getString("timezone"));

                if (airports!=null) {
                    airports.add(airport);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return airports;
    }

    /**
     * Returns early when there is no network response or no body, then picks a log line by HTTP
     * status; for other codes the error's message is logged, and String.valueOf turns a missing
     * message into "null".
     */
    private synchronized void processVolleyError(VolleyError error) {
        Log.e(LOG_TAG, "Volley Error Occurred!");

        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return;
        }
        Log.d(LOG_TAG, response.toString());
        if (response.data == null) {
            return;
        }

        switch (response.statusCode) {
            case 401:
                Log.e(LOG_TAG, "Network response is unauthorized.");
                break;
            case 400:
                Log.e(LOG_TAG, "Invalid data request.");
                break;
            default:
                Log.e(LOG_TAG, String.valueOf(error.getMessage()));
                break;
        }
    }

    /**
     * Uses String.compareTo on the codes, e.g. "JFK" sorts before "LAX".
     */
    private static class AirportSorter implements Comparator<Airport> {
        @Override
        public int compare(Airport lhs, Airport rhs) {
            return lhs.getCode().compareTo(rhs.getCode());
        }
    }

    private class OriginAirportListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Collection<Airport> airports = parseAirportList(AirportType.ORIGIN_AIRPORT, response);
            // The parsed set is stored before the activity is told, so it can read the new list
            // with getAirports(ORIGIN_AIRPORT, false) when notified.
            setOriginAirports(airports);
            ((FareSearchActivity)mContext).airportUpdated(AirportType.ORIGIN_AIRPORT);
        }
    }

    private class DestinationAirportListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Collection<Airport> airports = parseAirportList(AirportType.DESTINATION_AIRPORT, response);
            // Same order as the origin listener: store the destination list first, then notify.
            setDestinationAirports(airports);
            ((FareSearchActivity)mContext).airportUpdated(AirportType.DESTINATION_AIRPORT);
        }
    }

    private class AirportErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                processVolleyError(error);
            }
        }
    }
}
