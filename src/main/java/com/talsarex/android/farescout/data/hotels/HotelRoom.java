/*
 * Plain data holder for one bookable room offer: a name, a rate, price and policy flags, a booking
 * link in both Uri and String form, a provider index, and the provider object that index resolves
 * to. The accessors only read and write fields. equals and hashCode compare the same eight value
 * fields and leave out hasFreeCancellation and provider, so rooms that differ only in those are
 * equal and hash alike. toString prints every field, including the provider.
 */
package com.talsarex.android.farescout.data.hotels;

import android.net.Uri;

public class HotelRoom {

    String name;
    Number rate;
    boolean isCheapRate;
    boolean hasFreeCancellation;
    /**
     * HotelSearchResults.assignProvidersToRooms uses this index to look up the provider, and it
     * must be non-null there because intValue() is called on it.
     */
    Number providerIndex;
    boolean includesAllTaxes;
    boolean canPayLater;
    Uri book;
    String bookUri;
    Number availableRooms;
    /**
     * Filled from providerIndex by HotelSearchResults.assignProvidersToRooms, and left null when
     * no provider has a matching index.
     */
    HotelProvider provider;

    public Number getAvailableRooms() {
        return availableRooms;
    }

    public void setAvailableRooms(Number availableRooms) {
        this.availableRooms = availableRooms;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number getRate() {
        return rate;
    }

    public void setRate(Number rate) {
        this.rate = rate;
    }

    public boolean isCheapRate() {
        return isCheapRate;
    }

    public void setIsCheapRate(boolean isCheapRate) {
        this.isCheapRate = isCheapRate;
    }

    public Number getProviderIndex() {
        return providerIndex;
    }

    public void setProviderIndex(Number providerIndex) {
        this.providerIndex = providerIndex;
    }

    public boolean isIncludesAllTaxes() {
        return includesAllTaxes;
    }

    public void setIncludesAllTaxes(boolean includesAllTaxes) {
        this.includesAllTaxes = includesAllTaxes;
    }

    public boolean isCanPayLater() {
        return canPayLater;
    }

    public void setCanPayLater(boolean canPayLater) {
        this.canPayLater = canPayLater;
    }

    public Uri getBook() {
        return book;
    }

    public void setBook(Uri book) {
        this.book = book;
    }

    public String getBookUri() {
        return bookUri;
    }

    public void setBookUri(String bookUri) {
        this.bookUri = bookUri;
    }

    public boolean isHasFreeCancellation() {
        return hasFreeCancellation;
    }

    public void setHasFreeCancellation(boolean hasFreeCancellation) {
        this.hasFreeCancellation = hasFreeCancellation;
    }

    public HotelProvider getProvider() {
        return provider;
    }

    public void setProvider(HotelProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else {
            if (o instanceof HotelRoom) {
                HotelRoom other = (HotelRoom) o;
                result = (isCheapRate == other.isCheapRate &&
                        includesAllTaxes == other.includesAllTaxes &&
                        canPayLater == other.canPayLater &&
                        (name != null ? name.equals(other.name) : other.name == null) &&
                        (rate != null ? rate.equals(other.rate) : other.rate == null) &&
                        (providerIndex != null ? providerIndex.equals(other.providerIndex) : other.providerIndex == null) &&
                        (book != null ? book.equals(other.book) : other.book == null) &&
                        (bookUri != null ? bookUri.equals(other.bookUri) : other.bookUri == null)
                );
                // availableRooms is checked only once the other fields match. Number.equals also
                // compares the boxed type, so an Integer 2 and a Long 2 make two rooms unequal
                // even though the counts agree. The same holds for rate and providerIndex.
                if(result) result = (availableRooms != null ? availableRooms.equals(other.availableRooms) : other.availableRooms == null);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the fields equals compares, using 0 for null and 1 or 0
        // for booleans. A room with every such field null or false hashes to 0, and large values
        // wrap around silently on int overflow.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (rate != null ? rate.hashCode() : 0);
        result = 31 * result + (isCheapRate ? 1 : 0);
        result = 31 * result + (providerIndex != null ? providerIndex.hashCode() : 0);
        result = 31 * result + (includesAllTaxes ? 1 : 0);
        result = 31 * result + (canPayLater ? 1 : 0);
        result = 31 * result + (book != null ? book.hashCode() : 0);
        result = 31 * result + (bookUri != null ? bookUri.hashCode() : 0);
        result = 31 * result + (availableRooms != null ? availableRooms.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HotelRoom{" +
                "name='" + name + '\'' +
                ", rate=" + rate +
                ", isCheapRate=" + isCheapRate +
                ", hasFreeCancellation=" + hasFreeCancellation +
                ", providerIndex=" + providerIndex +
                ", includesAllTaxes=" + includesAllTaxes +
                ", canPayLater=" + canPayLater +
                ", book=" + book +
                ", bookUri='" + bookUri + '\'' +
                ", availableRooms=" + availableRooms +
                ", provider=" + provider +
                '}';
    }
}
