package com.talsarex.android.farescout.data.flights;

import com.talsarex.android.farescout.utility.FormatUtility;

import org.joda.time.LocalDate;

/**
 * A round trip between two airport codes. Dates are kept as given: "MM/dd/yyyy" from the search
 * form or "yyyy-MM-ddT00:00:00" from a forecast.
 */
public class Flight {

    /**
     * The country text must match this exactly, including case.
     */
    private static final String UNITED_STATES = "United States";

    private String origin;
    private String destination;
    private String departureDateTime;
    private String returnDateTime;
    private Airport originAirport;
    private Airport destAirport;

    public Flight(Airport origin, Airport dest, String depart, String ret) {
        // Both airports must be non-null here, since the codes are read from them before they are
        // stored.
        this(origin.getCode(), dest.getCode(), depart, ret);
        originAirport = origin;
        destAirport = dest;
    }

    public Flight(String origin, String dest, String depart, String ret) {
        this.origin = origin;
        this.destination = dest;
        this.departureDateTime = depart;
        this.returnDateTime = ret;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDestination() {
        return destination;
    }

    public String getDepartureDateTime() {
        return departureDateTime;
    }

    public String getReturnDateTime() {
        return returnDateTime;
    }

    public Airport getOriginAirport() {
        return originAirport;
    }

    public Airport getDestAirport() {
        return destAirport;
    }

    public void setDestAirport(Airport destAirport) {
        this.destAirport = destAirport;
    }

    /**
     * False when either airport is unknown.
     */
    public boolean isUSFlight() {
        return originAirport != null && destAirport != null
                && UNITED_STATES.equals(originAirport.getCountry())
                && UNITED_STATES.equals(destAirport.getCountry());
    }

    /**
     * True when departure is at most the given number of days after today (today is day 0); an
     * unparseable departure gives false.
     */
    public boolean isWithinDays(int days) {
        LocalDate departure = FormatUtility.getDate(departureDateTime);
        // Today is the device's local date. With 7 days, a departure 7 days ahead is within and 8
        // days is not; past departures also count as within.
        return departure != null && !departure.isAfter(new LocalDate().plusDays(days));
    }

    /**
     * Where hotels are searched: the destination city when known, else the destination code.
     */
    public String getLocation() {
        String city = destAirport != null ? destAirport.getCity() : null;
        // An empty city counts as unknown, just like a missing airport.
        return city != null && !city.isEmpty() ? city : destination;
    }

    @Override
    public String toString() {
        return "Flight{" + origin + " -> " + destination + ", " + departureDateTime + " - " + returnDateTime + '}';
    }
}
