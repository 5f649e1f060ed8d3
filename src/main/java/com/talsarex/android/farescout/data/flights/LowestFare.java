package com.talsarex.android.farescout.data.flights;

/**
 * Lowest fare found by the forecast search, with its forecast and recommendation.
 */
public class LowestFare extends BaseFare {

    private Forecast forecast;
    /**
     * Both the forecast and the recommendation stay null until set.
     */
    private String recommendation;

    public Forecast getForecast() {
        return forecast;
    }

    public void setForecast(Forecast forecast) {
        this.forecast = forecast;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }
}
