/*
 * Describes one hotel search tied to a flight: check-in and check-out dates, a location and its
 * type, an optional key, and a retry counter with flags. The getters for dates and location fill
 * empty fields from the flight on first read and store the result, so later reads and toString see
 * the derived value. Fields set explicitly are never overwritten. getId builds a key from
 * locationType and location when none is set.
 */
package com.talsarex.android.farescout.data.hotels;

import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.utility.FormatUtility;

/**
 * Criteria used to search for hotels
 * based on a flight
 */
public class HotelSearchCriteria {
    private String searchUrl;
    private Flight flight;
    private String checkin;
    private String checkout;
    private String location = "";
    private String locationType = "city";
    private EntityKey id;
    private String singleHotelName;
    /**
     * Both flags start true and tryCount starts at 0. incrementTryCount returns the new count, so
     * its first call gives 1, and resetTryCount returns 0.
     */
    private boolean isBasicSearch = true;
    private boolean isLastTry = true;
    private int tryCount = 0;

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public Flight getFlight() {
        return flight;
    }

    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    public String getCheckin() {
        // Only a null or empty checkin is derived, and only when the flight has a non-empty
        // departure time. Otherwise the stored value, possibly null, comes back unchanged.
        if ((checkin == null || checkin.isEmpty()) && flight != null && flight.getDepartureDateTime() != null && !flight.getDepartureDateTime().isEmpty()) {
            checkin = getEncodedDateString(flight.getDepartureDateTime());
        }
        return checkin;
    }

    public void setCheckin(String checkin) {
        this.checkin = checkin;
    }

    public String getCheckout() {
        // Same rule as getCheckin, using the flight's return time.
        if ((checkout == null || checkout.isEmpty()) && flight != null && flight.getReturnDateTime() != null && !flight.getReturnDateTime().isEmpty()) {
            checkout = getEncodedDateString(flight.getReturnDateTime());
        }
        return checkout;
    }

    public void setCheckout(String checkout) {
        this.checkout = checkout;
    }

    public String getLocation() {
        // A null location makes this line call flight.getDestAirport() unchecked, so a null flight
        // then throws. An empty location is filled from the flight's destination city whenever
        // that city is known.
        if (location == null || (location.isEmpty() && flight != null && flight.getDestAirport() != null && flight.getDestAirport().getCity() != null && !flight.getDestAirport().getCity().isEmpty()))
            location = flight.getDestAirport().getCity().replace(" ", "_");
        // Spaces are replaced again here because setLocation stores its argument as given, so a
        // location set with spaces still comes back with underscores.
        return location.replace(" ", "_");
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isLastTry() {
        return isLastTry;
    }

    public void setIsLastTry(boolean isLastTry) {
        this.isLastTry = isLastTry;
    }

    public String getSingleHotelName() {
        return singleHotelName;
    }

    public void setSingleHotelName(String singleHotelName) {
        this.singleHotelName = singleHotelName;
    }

    public boolean isBasicSearch() {
        return isBasicSearch;
    }

    public void setIsBasicSearch(boolean isBasicSearch) {
        this.isBasicSearch = isBasicSearch;
    }

    private String getEncodedDateString(String date) {
        String result = date;
        // A ten-character value is returned as is; any other length is handed to
        // FormatUtility.stripDate.
        if (date.length() != 10) {
            result = FormatUtility.stripDate(date);
        }
        return result;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public EntityKey getId() {
        // The built key is not stored, so each call without a set id makes a new EntityKey. With
        // the default type "city" and location "San Jose" the key text is "city:San_Jose".
        return id == null ? new EntityKey(getLocationType() + ":" + getLocation()) : id;
    }

    public void setId(EntityKey id) {
        this.id = id;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public int incrementTryCount() {
        tryCount++;
        return tryCount;
    }

    public int resetTryCount() {
        setTryCount(0);
        return tryCount;
    }

    @Override
    public String toString() {
        return "HotelSearchCriteria{" +
                "searchUrl='" + searchUrl + '\'' +
                ", flight=" + flight +
                ", checkin='" + checkin + '\'' +
                ", checkout='" + checkout + '\'' +
                ", location='" + location + '\'' +
                ", locationType='" + locationType + '\'' +
                ", id=" + id +
                ", singleHotelName='" + singleHotelName + '\'' +
                ", isBasicSearch=" + isBasicSearch +
                ", isLastTry=" + isLastTry +
                ", tryCount=" + tryCount +
                '}';
    }
}
