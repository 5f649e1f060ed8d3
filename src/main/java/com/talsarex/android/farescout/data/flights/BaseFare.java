/*
 * A fare amount, its currency code and the flight it belongs to. The amount is a Number, so whole
 * and decimal values both fit. The flight is what the share text reads route and dates from.
 */
package com.talsarex.android.farescout.data.flights;

/**
 * A fare amount in a currency for a flight.
 */
public class BaseFare {

    private Number amount;
    private String currencyCode;
    private Flight flight;

    public Number getAmount() {
        return amount;
    }

    public void setAmount(Number amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Flight getFlight() {
        return flight;
    }

    public void setFlight(Flight flight) {
        this.flight = flight;
    }
}
