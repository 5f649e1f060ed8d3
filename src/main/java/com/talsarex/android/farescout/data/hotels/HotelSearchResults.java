/*
 * Collects the outcome of one hotel search: the criteria used, totals and rate bounds, currency
 * and language codes, the hotels found, the providers, and an optional single-hotel detail.
 * Check-in and check-out dates are not stored but read through the criteria's flight. Callers can
 * get the hotels as an array, either in collection order or sorted by low rate.
 * assignProvidersToRooms links each room of the single-hotel detail to its provider by matching
 * the room's provider index against the provider list, so providers and the detail must be set
 * before it is called.
 */
package com.talsarex.android.farescout.data.hotels;

import com.talsarex.android.farescout.utility.FormatUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the result of a search for hotels.
 * Each search can return a list of {@link Hotel} entities,
 * along with other data.
 */
public class HotelSearchResults {
    private static final String LOG_TAG = HotelSearchResults.class.getSimpleName();
    HotelSearchCriteria criteria;
    boolean isComplete = false;
    Number totalResults;
    Number totalAvailableResults;
    Number lowestTotalRate;
    Number highestTotalRate;
    String currencyCode;
    String languageCode;
    Collection<Hotel> hotels;
    Collection<HotelProvider> providers;
    Hotel singleHotelDetail;

    public Collection<HotelProvider> getProviders() {
        return providers;
    }

    public void setProviders(Collection<HotelProvider> providers) {
        this.providers = providers;
    }

    public String getCheckInDate() {
        String checkInDate = "";
        try {
            // Returns "" when there is no criteria or flight. If formatting throws, the catch
            // returns the raw departure string instead, so the exception is not passed to the
            // caller.
            checkInDate = criteria != null && criteria.getFlight() != null ? FormatUtility.formatFlightDate(criteria.getFlight().getDepartureDateTime()) : "";
        } catch (Exception e) {
            checkInDate = criteria != null && criteria.getFlight() != null ? criteria.getFlight().getDepartureDateTime() : "";
        }
        return checkInDate;
    }

    public String getCheckOutDate() {
        String checkOutDate = "";
        try {
            // Same fallback as getCheckInDate, applied to the flight's return time.
            checkOutDate = criteria != null && criteria.getFlight() != null ? FormatUtility.formatFlightDate(criteria.getFlight().getReturnDateTime()) : "";
        } catch (Exception e) {
            checkOutDate = criteria != null && criteria.getFlight() != null ? criteria.getFlight().getReturnDateTime() : "";
        }
        return checkOutDate;
    }
    public boolean isComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public Number getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(Number totalResults) {
        this.totalResults = totalResults;
    }

    public Number getTotalAvailableResults() {
        return totalAvailableResults;
    }

    public void setTotalAvailableResults(Number totalAvailableResults) {
        this.totalAvailableResults = totalAvailableResults;
    }

    public Number getLowestTotalRate() {
        return lowestTotalRate;
    }

    public void setLowestTotalRate(Number lowestTotalRate) {
        this.lowestTotalRate = lowestTotalRate;
    }

    public Number getHighestTotalRate() {
        return highestTotalRate;
    }

    public void setHighestTotalRate(Number highestTotalRate) {
        this.highestTotalRate = highestTotalRate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Collection<Hotel> getHotels() {
        return hotels;
    }

    public void setHotels(Collection<Hotel> hotels) {
        this.hotels = hotels;
    }

    public HotelSearchCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(HotelSearchCriteria criteria) {
        this.criteria = criteria;
    }

    public Hotel getSingleHotelDetail() {
        return singleHotelDetail;
    }

    public void setSingleHotelDetail(Hotel singleHotelDetail) {
        this.singleHotelDetail = singleHotelDetail;
    }

    /**
     * @return an array holding the Hotels in this search result
     */
    public Hotel[] getHotelsAsArray() {
        // Starts from an empty array, so a null collection yields length 0 rather than null.
        Hotel[] array = new Hotel[0];
        if (hotels != null) {
            array = getHotels().toArray(new Hotel[getHotels().size()]);
        }
        return array;
    }

    /**
     * Return all Hotel objects sorted by lowRate to make the lowest priced
     * Hotel in front.
     *
     * @return an array of hotel objects, sorted by lowest rate
     */
    public Hotel[] getSortedHotelsByRate() {
        List<Hotel> sorted = sortHotelsByRate(hotels);
        // sortHotelsByRate gives null for null or empty input, which this turns into an empty
        // array.
        return sorted != null ? sorted.toArray(new Hotel[sorted.size()]) : new Hotel[0];
    }

    /**
     * Used internally by getSortedHotelsByRate to generate the array.
     *
     * @return ascending list of Hotels sorted by lowest rate.
     */

    public synchronized List<Hotel> sortHotelsByRate(Collection<Hotel> hotels) {
        List<Hotel> sorted = null;
        // Sorting works on a copy, so the stored collection keeps its order. Collections.sort is
        // stable, so hotels with equal low rates stay in their original iteration order. Null or
        // empty input returns null, not an empty list.
        if (hotels != null && hotels.size() != 0) {
            sorted = new ArrayList<>(hotels);
            Collections.sort(sorted, new HotelRateSorter());
        }
        return sorted;
    }

    public HotelProvider findProvider(int providerIndex) {
        HotelProvider provider = null;
        // An index above the collection size returns null without scanning; otherwise the first
        // provider whose getIndex equals the argument wins. For example, with three providers,
        // asking for 5 gives null at once, while asking for 2 scans for index 2.
        if (providers != null && providerIndex <= providers.size()) {
            for (HotelProvider p : providers) {
                if (p.getIndex() == providerIndex) {
                    provider = p;
                    break;
                }
            }
        }
        return provider;
    }

    public void assignProvidersToRooms() {
        // Does nothing unless the detail, its rooms and the providers are all present and
        // non-empty.
        if (getSingleHotelDetail() != null && getProviders() != null && getSingleHotelDetail().getRooms() != null && getProviders().size() > 0 && getSingleHotelDetail().getRooms().size() > 0) {
            Collection<HotelRoom> tempRooms = getSingleHotelDetail().getRooms();
            HotelProvider provider;
            int index;
            for (HotelRoom r : tempRooms) {
                // Each room needs a non-null provider index because intValue() is called on it. A
                // room whose index matches no provider gets a null provider.
                index = r.getProviderIndex().intValue();
                provider = findProvider(index);
                r.setProvider(provider);
            }
            getSingleHotelDetail().setRooms(tempRooms);
        }
    }

    public boolean areHotelsAvailable() {
        return (getHotels() != null && getHotels().size() > 0);
    }

    @Override
    public String toString() {
        return "HotelSearchResults{" +
                "criteria=" + criteria +
                ", isComplete=" + isComplete +
                ", totalResults=" + totalResults +
                ", totalAvailableResults=" + totalAvailableResults +
                ", lowestTotalRate=" + lowestTotalRate +
                ", highestTotalRate=" + highestTotalRate +
                ", currencyCode='" + currencyCode + '\'' +
                ", languageCode='" + languageCode + '\'' +
                ", hotels=" + hotels +
                ", providers=" + providers +
                '}';
    }

    /**
     * Used to sort the hotels by rate, lowest to highest
     */
    public class HotelRateSorter implements Comparator<Hotel> {
        @Override
        public synchronized int compare(Hotel x, Hotel y) {
            // Compares low rates as floats, so wider values such as doubles lose precision before
            // the comparison. Float.compare orders -0.0 before 0.0 and puts NaN after every other
            // value.
            return Float.compare(x.getLowRate().floatValue(), y.getLowRate().floatValue());
        }
    }
}
