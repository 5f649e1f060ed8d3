/*
 * A plain data holder for one hotel in a search result, filled field by field through its setters
 * and read back by getters that hand out the stored references themselves. Equality and the hash
 * code look only at the id, so two Hotels with the same id are interchangeable in hashed
 * collections whatever their other fields hold. Two Hotels that both have a null id also count as
 * equal and share hash 0.
 */
package com.talsarex.android.farescout.data.hotels;

import java.util.Collection;
import java.util.HashMap;

/**
 * One hotel of a search result. Equality uses the id only, so a HashSet keeps one hotel per id.
 */
public class Hotel {

    /**
     * Sole input to equals and hashCode; changing it while the Hotel sits in a HashSet or HashMap
     * key leaves the entry in the wrong bucket, so set it before inserting.
     */
    EntityKey id;
    String name;
    String address;
    double latitude;
    double longitude;
    /**
     * Boxed and may be null; callers that use floatValue() need it set first.
     */
    Number starRating;
    boolean isSelfRated;
    boolean isWithinBoundary;
    boolean isGreatValue;
    String imageSprite;
    Number guestRating;
    Number numReviews;
    String sentiment;
    String description;
    /**
     * Boxed, nullable lowest rate; it is the only price that toString prints.
     */
    Number lowRate;
    /**
     * The getter returns this same collection, so a caller that changes it changes the Hotel's
     * rooms too.
     */
    Collection<HotelRoom> rooms;
    String largeImageUri;
    String bookPhoneNumber;
    String officialSite;
    /**
     * Handed out by reference, like rooms; edits through the getter change this Hotel.
     */
    HashMap<String, String> featureDescriptions;
    String placeName;

    public EntityKey getId() {
        return id;
    }

    public void setId(EntityKey id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Number getStarRating() {
        return starRating;
    }

    public void setStarRating(Number starRating) {
        this.starRating = starRating;
    }

    public boolean isSelfRated() {
        return isSelfRated;
    }

    public void setIsSelfRated(boolean isSelfRated) {
        this.isSelfRated = isSelfRated;
    }

    public boolean isWithinBoundary() {
        return isWithinBoundary;
    }

    public void setIsWithinBoundary(boolean isWithinBoundary) {
        this.isWithinBoundary = isWithinBoundary;
    }

    public boolean isGreatValue() {
        return isGreatValue;
    }

    public void setIsGreatValue(boolean isGreatValue) {
        this.isGreatValue = isGreatValue;
    }

    public String getImageSprite() {
        return imageSprite;
    }

    public void setImageSprite(String imageSprite) {
        this.imageSprite = imageSprite;
    }

    public Number getGuestRating() {
        return guestRating;
    }

    public void setGuestRating(Number guestRating) {
        this.guestRating = guestRating;
    }

    public Number getNumReviews() {
        return numReviews;
    }

    public void setNumReviews(Number numReviews) {
        this.numReviews = numReviews;
    }

    public String getSentiment() {
        return sentiment;
    }

    public void setSentiment(String sentiment) {
        this.sentiment = sentiment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Number getLowRate() {
        return lowRate;
    }

    public void setLowRate(Number lowRate) {
        this.lowRate = lowRate;
    }

    public Collection<HotelRoom> getRooms() {
        return rooms;
    }

    public void setRooms(Collection<HotelRoom> rooms) {
        this.rooms = rooms;
    }

    public String getLargeImageUri() {
        return largeImageUri;
    }

    public void setLargeImageUri(String largeImageUri) {
        this.largeImageUri = largeImageUri;
    }

    public String getBookPhoneNumber() {
        return bookPhoneNumber;
    }

    public void setBookPhoneNumber(String bookPhoneNumber) {
        this.bookPhoneNumber = bookPhoneNumber;
    }

    public String getOfficialSite() {
        return officialSite;
    }

    public void setOfficialSite(String officialSite) {
        this.officialSite = officialSite;
    }

    public HashMap<String, String> getFeatureDescriptions() {
        return featureDescriptions;
    }

    public void setFeatureDescriptions(HashMap<String, String> featureDescriptions) {
        this.featureDescriptions = featureDescriptions;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test admits subclasses, so a subclass instance with the same id compares
        // equal.
        if (!(o instanceof Hotel)) return false;
        Hotel other = (Hotel) o;
        // Null-safe: a null id equals only another null id, never a set one.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes exactly what equals compares, with 0 for a null id, so equal Hotels always hash
        // alike.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only id, name and lowRate, leaving the other fields out of logs.
        return "Hotel{" + id + ", " + name + ", lowRate=" + lowRate + '}';
    }
}
