/*
 * Sends a POST whose JSON body is a two-leg round-trip low-fare search for one flight. The body is
 * built once in the constructor, before the request is queued. The bearer headers come from
 * SabreValues on Volley's network thread, where they may wait for a token.
 */
package com.talsarex.android.farescout.client;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.utility.FormatUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * POST of a Sabre Bargain Finder Max search for the round trip of a flight, with the access
 * token.
 */
public class BargainFinderMaxRequest extends JsonObjectRequest {
    static final String URL = "https://api.sabre.com/v1/shop/flights?mode=live";

    public BargainFinderMaxRequest(Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener, Flight flight) {
        super(Request.Method.POST, URL, buildRequestBody(flight), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return SabreValues.bearerHeaders();
    }

    /**
     * The OTA_AirLowFareSearchRQ for one adult: out on the departure date, back on the return
     * date.
     */
    public static JSONObject buildRequestBody(Flight flight) {
        JSONObject body = new JSONObject();
        try {
            // Both dates go through formatFlightDateTime, whatever form the Flight stored them in.
            String depart = FormatUtility.formatFlightDateTime(flight.getDepartureDateTime());
            String ret = FormatUtility.formatFlightDateTime(flight.getReturnDateTime());
            // Leg "1" flies origin to destination on the departure date, and leg "2" swaps the
            // codes on the return date; JFK and LAX give JFK→LAX, then LAX→JFK.
            JSONArray legs = new JSONArray()
                    .put(leg("1", depart, flight.getOrigin(), flight.getDestination()))
                    .put(leg("2", ret, flight.getDestination(), flight.getOrigin()));
            // One passenger, type code "ADT", quantity 1.
            JSONObject passengers = new JSONObject().put("PassengerTypeQuantity",
                    new JSONArray().put(new JSONObject().put("Code", "ADT").put("Quantity", 1)));
            JSONObject request = new JSONObject()
                    .put("Version", "1")
                    .put("OriginDestinationInformation", legs)
                    .put("TravelerInfoSummary", new JSONObject().put("AirTravelerAvail",
                            new JSONArray().put(passengers)));
            // The request is put into the body last, so if any earlier put throws, the body sent
            // is an empty object.
            body.put("OTA_AirLowFareSearchRQ", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * rph is the leg's sequence number in the request.
     */
    private static JSONObject leg(String rph, String date, String from, String to) throws JSONException {
        return new JSONObject()
                .put("RPH", rph)
                .put("DepartureDateTime", date)
                .put("OriginLocation", new JSONObject().put("LocationCode", from))
                .put("DestinationLocation", new JSONObject().put("LocationCode", to));
    }
}
