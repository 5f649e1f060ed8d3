/*
 * One airport's country, city, code, name, time zone and coordinates, kept as a plain bean with a
 * getter and a setter for each field.
 */
package com.talsarex.android.farescout.data.flights;

/**
 * An airport as returned by the airport lookup; plain fields so Gson can carry it in arguments.
 */
public class Airport {

    /**
     * Flight.isUSFlight matches this exactly against "United States", so any other spelling counts
     * as non-US.
     */
    private String country;
    /**
     * Flight.getLocation uses this for the hotel search, and falls back to the code when it is
     * null or empty.
     */
    private String city;
    private String code;
    private String name;
    private String timezone;
    /**
     * Primitive doubles, so a missing coordinate reads as 0.0, not null.
     */
    private double lat;
    private double lng;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

}
