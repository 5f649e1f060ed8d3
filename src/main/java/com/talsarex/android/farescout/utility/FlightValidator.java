/*
 * Builds a Flight from search-form input and checks it before a search. validate returns a Flight
 * only when both airports, their codes and both date strings are present, and null otherwise.
 * getErrorString then turns that result into one user-facing message, or null when the flight can
 * be searched.
 */
package com.talsarex.android.farescout.utility;

import android.content.Context;

import com.talsarex.android.farescout.R;
import com.talsarex.android.farescout.data.flights.Airport;
import com.talsarex.android.farescout.data.flights.Flight;

import org.joda.time.DateTime;

public class FlightValidator {

    private static final String LOG_TAG = FlightValidator.class.getSimpleName();

    /**
     * A null or empty value in any of the four inputs gives null rather than an exception; the
     * format of the dates is not checked here.
     */
    public static Flight validate(Airport origin, Airport destination, String departure, String returns){

        Flight flight= null;

        if ((origin != null && destination != null) &&
                (origin.getCode() != null && !origin.getCode().isEmpty()) &&
                (destination.getCode() != null && !destination.getCode().isEmpty()) &&
                ((departure != null && returns != null) && (!departure.isEmpty() && !returns.isEmpty()))
                    ){

            flight = new Flight(origin, destination, departure, returns);
        }

        return flight;
    }

    public static String getErrorString(Context context, Flight flight){

        String errorString = null;

        if (flight == null){
            errorString = context.getString(R.string.missing_flight_information);
        } else if (flight.getOrigin().isEmpty()
                || flight.getDestination().isEmpty()
                || flight.getDepartureDateTime().isEmpty()
                || flight.getReturnDateTime().isEmpty()){
            errorString = context.getString(R.string.missing_flight_information);
        } else {
            // Dates are read as MM/dd/yyyy. Text that fails to parse becomes the current moment,
            // which is not after today, so it reports choose_after_today.
            DateTime departDate = FormatUtility.getFlightDateTime(flight.getDepartureDateTime());
            if (! FormatUtility.isAfterToday(departDate)){
                errorString = context.getString(R.string.choose_after_today);
            } else {
                DateTime returnDate = FormatUtility.getFlightDateTime(flight.getReturnDateTime());
                // The check is strict, so a return on the departure day passes.
                if (departDate.isAfter(returnDate)){
                    errorString = context.getString(R.string.invalid_return_date);
                }
            }
        }

        return errorString;
    }
}
