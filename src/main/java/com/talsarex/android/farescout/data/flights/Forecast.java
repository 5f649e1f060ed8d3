/*
 * An immutable pair of fare predictions with their currency, set once in the constructor. The int
 * arguments are boxed to Integer, so the getters return Integer values typed as Number.
 */
package com.talsarex.android.farescout.data.flights;

/**
 * Highest and lowest predicted fares in one currency.
 */
public class Forecast {

    private final Number highestPrediction;
    private final Number lowestPrediction;
    private final String currencyCode;

    /**
     * Highest comes first: Forecast(420, 310, "USD") gives highest 420 and lowest 310.
     */
    public Forecast(int highest, int lowest, String currency) {
        highestPrediction = highest;
        lowestPrediction = lowest;
        currencyCode = currency;
    }

    public Number getHighestPrediction() {
        return highestPrediction;
    }

    public Number getLowestPrediction() {
        return lowestPrediction;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
