/*
 * Checks, with no screen involved, the plain rules the screens depend on. These cover what
 * FlightValidator returns and which error string each result maps to, and the date forms
 * FormatUtility reads and writes. They also cover Flight's 60-day and US checks, how hotel search
 * criteria come out of either date form, and how hotel results are sorted and joined to their
 * providers.
 */
package com.talsarex.android.farescout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talsarex.android.farescout.data.flights.Airport;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.data.hotels.EntityKey;
import com.talsarex.android.farescout.data.hotels.Hotel;
import com.talsarex.android.farescout.data.hotels.HotelProvider;
import com.talsarex.android.farescout.data.hotels.HotelRoom;
import com.talsarex.android.farescout.data.hotels.HotelSearchCriteria;
import com.talsarex.android.farescout.data.hotels.HotelSearchResults;
import com.talsarex.android.farescout.data.hotels.Place;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.PlaceSearchManager;
import com.talsarex.android.farescout.utility.FlightValidator;
import com.talsarex.android.farescout.utility.FormatUtility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The rules the jobs rest on: validating the form, reading dates, the forecast's reach, and
 * building, sorting and completing hotel searches.
 */
public class RulesTest extends FareScoutTestBase {
    static final Airport LAX = airport("LAX", "Los Angeles", "United States");
    static final Airport JFK = airport("JFK", "New York", "United States");

    @Test
    public void validatorNeedsEveryFieldAndADepartureAfterTodayBeforeTheReturn() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing airport or an empty return date makes validate return null, and getErrorString
        // maps null to the missing-information message.
        assertNull(FlightValidator.validate(LAX, null, inDays(3), inDays(5)));
        assertNull(FlightValidator.validate(LAX, JFK, inDays(3), ""));
        assertEquals(context.getString(R.string.missing_flight_information), FlightValidator.getErrorString(context, null));
        // A departure today is refused.
        assertEquals(context.getString(R.string.choose_after_today),
                FlightValidator.getErrorString(context, FlightValidator.validate(LAX, JFK, inDays(0), inDays(5))));
        // A departure after the return is refused, while a same-day return passes: validate then
        // returns a result whose error string is null.
        assertEquals(context.getString(R.string.invalid_return_date),
                FlightValidator.getErrorString(context, FlightValidator.validate(LAX, JFK, inDays(6), inDays(5))));
        assertNull(FlightValidator.getErrorString(context, FlightValidator.validate(LAX, JFK, inDays(5), inDays(5))));
    }

    @Test
    public void datesReadInEveryFormTheAppCarries() {
        // ISO date-times (flag true) and MM/dd/yyyy form dates (flag false) both become an
        // MM/dd/yy range; a missing end date gives an empty string instead of half a range.
        assertEquals("01/05/27 - 01/12/27", FormatUtility.formatActionBarDates(true, "2027-01-05T00:00:00", "2027-01-12T00:00:00"));
        assertEquals("01/05/27 - 01/12/27", FormatUtility.formatActionBarDates(false, "01/05/2027", "01/12/2027"));
        assertEquals("", FormatUtility.formatActionBarDates(false, "01/05/2027", ""));
        // A form date becomes ISO at midnight, and stripDate turns ISO into year/month/day with
        // slashes.
        assertEquals("2027-01-05T00:00:00", FormatUtility.formatFlightDateTime("01/05/2027"));
        assertEquals("2027/01/05", FormatUtility.stripDate("2027-01-05T00:00:00"));
        // getDate reads all three forms as the same day and gives null for text in none of them.
        for (String form : new String[] {"01/05/2027", "2027-01-05T00:00:00", "2027/01/05"}) {
            assertEquals("2027-01-05", FormatUtility.getDate(form).toString());
        }
        assertNull(FormatUtility.getDate("soon"));
    }

    @Test
    public void forecastReachesUsFlightsWithinSixtyDays() {
        // The limit is inclusive: 60 days out passes, 61 does not.
        assertTrue(new Flight(LAX, JFK, inDays(60), inDays(61)).isWithinDays(60));
        assertFalse(new Flight(LAX, JFK, inDays(61), inDays(62)).isWithinDays(60));
        assertTrue(new Flight(LAX, JFK, inDays(1), inDays(2)).isUSFlight());
        assertFalse(new Flight(LAX, airport("CDG", "Paris", "France"), inDays(1), inDays(2)).isUSFlight());
        // Built from codes alone, with no Airport objects, a flight fails the US check even for
        // two US codes.
        assertFalse(new Flight("LAX", "JFK", "2027-01-05T00:00:00", "2027-01-12T00:00:00").isUSFlight());
    }

    @Test
    public void hotelCriteriaTakeTheDestinationCityAndOneDateFormWhateverTheFare() {
        // The key is city: plus the destination's city with spaces made underscores, so New York
        // becomes city:New_York.
        HotelSearchCriteria fromForm = HotelSearchManager.buildSearchCriteria(new Flight(LAX, JFK, "01/05/2027", "01/12/2027"), true, false);
        assertEquals("city:New_York", fromForm.getId().getKey());
        Flight forecast = new Flight("LAX", "JFK", "2027-01-05T00:00:00", "2027-01-12T00:00:00");
        // The forecast-style flight gets its destination Airport before the criteria are built;
        // its ISO dates must then give the same URL as the form's dates, with yyyy-MM-dd check-in
        // and check-out.
        forecast.setDestAirport(JFK);
        HotelSearchCriteria fromForecast = HotelSearchManager.buildSearchCriteria(forecast, true, false);
        assertEquals(fromForm.getSearchUrl(), fromForecast.getSearchUrl());
        assertTrue(fromForm.getSearchUrl().contains("destination=city:New_York&checkin=2027-01-05&checkout=2027-01-12"));

        HotelSearchCriteria chosen = new HotelSearchCriteria();
        chosen.setFlight(forecast);
        // A location set on the criteria replaces the flight's destination in the key.
        chosen.setLocation("Paris");
        assertEquals("city:Paris", chosen.getId().getKey());
    }

    @Test
    public void placesSharingANameAreAllKept() {
        for (String key : new String[] {"city:Paris", "city:Paris_Texas"}) {
            Place place = new Place();
            place.setName("Paris");
            place.setId(new EntityKey(key));
            // Both places are named Paris but carry different keys, and both stay, so results are
            // not deduplicated by name.
            PlaceSearchManager.getResults().add(place);
        }
        assertEquals(2, PlaceSearchManager.getResultsAsArray().length);
    }

    static Hotel hotel(String id, double rate) {
        Hotel hotel = new Hotel();
        hotel.setId(new EntityKey(id));
        hotel.setLowRate(rate);
        return hotel;
    }

    static HotelRoom room(int providerIndex) {
        HotelRoom room = new HotelRoom();
        room.setName("room " + providerIndex);
        room.setProviderIndex(providerIndex);
        return room;
    }

    @Test
    public void hotelsSortByRateAndRoomsGetTheirProviders() {
        HotelSearchResults results = new HotelSearchResults();
        // With no hotels set, the sort gives an empty array, not null.
        assertEquals(0, results.getSortedHotelsByRate().length);
        results.setHotels(new HashSet<>(Arrays.asList(hotel("hotel:b", 310.5), hotel("hotel:a", 99), hotel("hotel:c", 150))));
        Hotel[] sorted = results.getSortedHotelsByRate();
        // The order is ascending by low rate: 99, 150, then 310.5, whatever order the set iterates
        // in.
        assertEquals("hotel:a hotel:c hotel:b", sorted[0].getId() + " " + sorted[1].getId() + " " + sorted[2].getId());

        HotelProvider first = new HotelProvider();
        first.setIndex(0);
        first.setName("Hotel Direct");
        HotelProvider second = new HotelProvider();
        second.setIndex(1);
        second.setName("BookSmart");
        // Rooms find their providers by index: 0 is Hotel Direct and 1 is BookSmart.
        results.setProviders(new HashSet<>(Arrays.asList(first, second)));
        Hotel detail = hotel("hotel:a", 99);
        HotelRoom direct = room(0);
        HotelRoom smart = room(1);
        HotelRoom unknown = room(7);
        detail.setRooms(new HashSet<>(Arrays.asList(direct, smart, unknown)));
        // Providers are assigned to the rooms of the single-hotel detail; a room whose index no
        // provider has, here 7, gets none.
        results.setSingleHotelDetail(detail);
        results.assignProvidersToRooms();
        assertEquals("Hotel Direct", direct.getProvider().getName());
        assertEquals("BookSmart", smart.getProvider().getName());
        assertNull(unknown.getProvider());
    }
}
