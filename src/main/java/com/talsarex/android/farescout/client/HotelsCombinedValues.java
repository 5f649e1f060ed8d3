/*
 * Builds GET URLs for the hotel API as plain strings. Autocomplete appends an already-encoded
 * query. The basic and full destination searches put the criteria's place key in "destination",
 * and the single-hotel search puts the hotel name in "hotel". Each search URL ends with the stay:
 * check-in, check-out, one room and one adult. The Flight overloads wrap the flight in fresh
 * criteria through setFlight.
 */
package com.talsarex.android.farescout.client;

import android.net.Uri;

import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.data.hotels.HotelSearchCriteria;
import com.talsarex.android.farescout.utility.FormatUtility;

import org.joda.time.LocalDate;

/**
 * The HotelsCombined API's URLs: place autocomplete, and the basic, full and single-hotel
 * searches for a destination key, check-in and check-out.
 */
public class HotelsCombinedValues {
    static final String AUTOCOMPLETE_URL =
            "https://www.hotelscombined.com/AutoUniversal.ashx?limit=10&languageCode=EN&search=";
    static final String API_URL = "https://sandbox.hotelscombined.com/api/2.0/";

    /**
     * The query is appended as given, so the caller must encode it first.
     */
    public static String buildAutoCompleteSearch(String encodedQuery) {
        return AUTOCOMPLETE_URL + encodedQuery;
    }

    public static String buildBasicSearchUrl(Flight flight) {
        return buildBasicSearchUrl(criteriaFor(flight));
    }

    public static String buildBasicSearchUrl(HotelSearchCriteria criteria) {
        return destinationSearch("hotels/basic", criteria);
    }

    public static String buildMultipleSearchUrl(Flight flight) {
        return destinationSearch("hotels", criteriaFor(flight));
    }

    public static String buildSingleSearchUrl(HotelSearchCriteria criteria) {
        return API_URL + "hotel?hotel=" + encode(criteria.getSingleHotelName()) + stay(criteria);
    }

    private static String destinationSearch(String path, HotelSearchCriteria criteria) {
        return API_URL + path + "?destination=" + encode(criteria.getId().getKey()) + stay(criteria);
    }

    private static HotelSearchCriteria criteriaFor(Flight flight) {
        HotelSearchCriteria criteria = new HotelSearchCriteria();
        criteria.setFlight(flight);
        return criteria;
    }

    // The dates reach the API as yyyy-MM-dd whichever form the fare carried them in.
    private static String stay(HotelSearchCriteria criteria) {
        return "&checkin=" + apiDate(criteria.getCheckin()) + "&checkout="
                + apiDate(criteria.getCheckout()) + "&rooms=1&adults=1";
    }

    /**
     * LocalDate.toString gives the yyyy-MM-dd form; an unparseable date gives an empty value, such
     * as "&checkin=&checkout=...".
     */
    private static String apiDate(String date) {
        LocalDate day = FormatUtility.getDate(date);
        return day == null ? "" : day.toString();
    }

    private static String encode(String key) {
        // Keeping ":" unencoded leaves the key's type prefix readable: "city:New York" becomes
        // "city:New%20York".
        return Uri.encode(key, ":");
    }
}
