package com.talsarex.android.farescout.data.flights;

/**
 * Total fare of a Bargain Finder Max itinerary.
 */
public class BargainFinderTotalFare extends BaseFare {

    /**
     * This is the number of decimals the response gives for the amount; it stays 0 when absent.
     */
    private int decimalPlaces;

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }
}
