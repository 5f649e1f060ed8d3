/*
 * Builds the flight-search page URL from two path segments, out and back, each
 * origin-destination-date, then asks for one adult.
 */
package com.talsarex.android.farescout.client;

import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.utility.FormatUtility;

import org.joda.time.LocalDate;

/**
 * The Priceline flight-search page for a round trip.
 */
public class PricelineValues {
    static final String SEARCH_URL = "https://www.priceline.com/m/fly/search/";

    public static String buildUrl(Flight flight) {
        return SEARCH_URL
                + leg(flight.getOrigin(), flight.getDestination(), flight.getDepartureDateTime())
                + leg(flight.getDestination(), flight.getOrigin(), flight.getReturnDateTime())
                + "?num-adults=1";
    }

    private static String leg(String from, String to, String date) {
        LocalDate day = FormatUtility.getDate(date);
        // JFK to LAX gives "JFK-LAX-" followed by the date as yyyyMMdd and a "/"; an unparseable
        // date leaves "JFK-LAX-/".
        return from + "-" + to + "-" + (day == null ? "" : day.toString("yyyyMMdd")) + "/";
    }
}
