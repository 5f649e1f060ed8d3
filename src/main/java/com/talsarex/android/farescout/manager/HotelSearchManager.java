/*
 * Runs hotel list searches and single-hotel detail searches over Volley, and keeps their outcome
 * in static fields that every caller shares. For the list, buildSearchCriteria stores the
 * criteria, searchHotels queues a request for their URL, and HotelSearchListener parses the JSON
 * and stores it through setResults. The detail path builds its own criteria, and
 * HotelDetailSearchListener stores into separate detail results, repeating an incomplete search
 * once. HotelSearchErrorListener clears the results of the failed kind and hands the error to the
 * base manager.
 */
package com.talsarex.android.farescout.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.FareScoutBaseActivity;
import com.talsarex.android.farescout.R;
import com.talsarex.android.farescout.ShopHotelsActivity;
import com.talsarex.android.farescout.client.HotelRequest;
import com.talsarex.android.farescout.client.HotelsCombinedValues;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.data.hotels.EntityKey;
import com.talsarex.android.farescout.data.hotels.Hotel;
import com.talsarex.android.farescout.data.hotels.HotelProvider;
import com.talsarex.android.farescout.data.hotels.HotelRoom;
import com.talsarex.android.farescout.data.hotels.HotelSearchCriteria;
import com.talsarex.android.farescout.data.hotels.HotelSearchResults;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common place for making the search calls (both basic single search and multi/complete search)
 */
public class HotelSearchManager extends VolleyBasedManager {
    public final static String LOG_TAG = HotelSearchManager.class.getSimpleName();

    // ----------------------------------------------------
    // Declarations
    // ----------------------------------------------------
    private static String mLocationDescription;
    /**
     * Single shared manager, created once by newInstance. The other fields are static too, so the
     * listeners of every request write into the same state that every screen reads.
     */
    private static HotelSearchManager mManager;
    /**
     * Results of the latest list search. setResults also refreshes the location description from
     * the current flight whenever this field is written.
     */
    private static HotelSearchResults mResults = null;
    /**
     * Criteria for the next list search. searchHotels reads its URL from here, so it must be set
     * first, usually by buildSearchCriteria.
     */
    private static HotelSearchCriteria mCriteria = null;
    /**
     * Results of the latest single-hotel search, kept apart from mResults so that a detail search
     * never replaces the hotel list.
     */
    private static HotelSearchResults mDetailResults = null;

    public static String getLocationDescription() {
        return mLocationDescription;
    }

    public static void setLocationDescription(String locationDescription) {
        mLocationDescription = locationDescription;
    }

    /**
     * Creates the manager and stores the context only on the first call; later calls return the
     * same object and ignore their context argument. The criteria are reset only at that first
     * creation.
     */
    public static HotelSearchManager newInstance(Context context) {
        if (mManager == null) {
            setContext(context);
            mManager = new HotelSearchManager();
            mCriteria = null;
        }

        return mManager;
    }

    public static HotelSearchResults getResults() {
        return mResults;
    }

    public static HotelSearchCriteria getCriteria() {
        return mCriteria;
    }

    public static void setCriteria(HotelSearchCriteria criteria) {
        mCriteria = criteria;
    }


    /**
     * Besides storing the results, copies the location of the current flight held by
     * BaseFareManager into the location description. With no current flight this throws a
     * NullPointerException, which is caught and logged, and the description stays as it was; the
     * results are stored either way.
     */
    public static void setResults(HotelSearchResults results) {
        mResults = results;

        try {
            String location = BaseFareManager.getCurrentFlight().getLocation();
            setLocationDescription(location);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Invalid current flight in the results. Unable to set the shopping location.");
        }
    }

    /**
     * False when no list search has stored results, so callers can check this before reading
     * getResults.
     */
    public static boolean hotelsAreAvailable() {
        return (getResults() != null && getResults().areHotelsAvailable());
    }

    public static HotelSearchResults getDetailResults() {
        return mDetailResults;
    }

    public static void setDetailResults(HotelSearchResults detailResults) {
        mDetailResults = detailResults;
    }

    /**
     * Resets all search state. setResults(null) may copy the current flight's location into the
     * description, so "Airport" is set last to override it.
     */
    public static void clear() {
        setResults(null);
        setCriteria(null);
        clearDetails();
        setLocationDescription("Airport");
    }

    public static void clearDetails() {
        setDetailResults(null);
    }

    // ----------------------------------------------------
    // Public methods.
    // ----------------------------------------------------
    public void searchHotelDetails(Activity activity, String hotelId, String checkin, String checkout) {
        // Fresh criteria for one hotel. They start with isLastTry false, so the listener may
        // repeat an incomplete search once, and mCriteria and the list search are left untouched.
        HotelSearchCriteria criteria = new HotelSearchCriteria();
        criteria.setSingleHotelName(hotelId);
        criteria.setCheckin(checkin);
        criteria.setCheckout(checkout);
        criteria.setIsLastTry(false);
        // The URL is built from the hotel id and dates set above, so those setters must run before
        // this line.
        String searchUrl = HotelsCombinedValues.buildSingleSearchUrl(criteria);
        criteria.setSearchUrl(searchUrl);

        searchHotelDetails(criteria, activity);
    }


    /**
     * Queues one request for the criteria's URL, with HotelDetailSearchListener and an error
     * listener flagged as a detail search. Null criteria, or a null or empty URL, queue nothing,
     * and then no listener or activity is called at all.
     */
    public void searchHotelDetails (HotelSearchCriteria criteria, Activity activity) {
        if (criteria != null && criteria.getSearchUrl() != null && criteria.getSearchUrl().length() > 0) {
            // Build the API call.
            RequestQueue queue = VolleySingleton.getInstance(this.getContext()).getRequestQueue();
            HotelRequest request = new HotelRequest(criteria.getSearchUrl(),
                    new HotelDetailSearchListener(criteria, activity), new HotelSearchErrorListener(true));
            // 10000 ms timeout with 0 retries, so a slow or failed request reaches the error
            // listener after one attempt. The only repeat is the response listener's own retry of
            // incomplete results.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the call to the queue.
            queue.add(request);
        }
    }

    /**
     * Maps one hotel-detail response into results that hold a single hotel, its providers and its
     * rooms. Any exception stops the parsing and is printed, and the results built so far are
     * returned; if it happens before setSingleHotelDetail, the results carry no hotel.
     */
    private HotelSearchResults parseHotelSearchDetailResults (JSONObject jsonHotel) {
        HotelSearchResults results = new HotelSearchResults();

        // A missing key counts as incomplete, which makes the detail listener queue its one
        // repeat.
        boolean isComplete = jsonHotel.optBoolean("isComplete", false);

        try {
            results.setIsComplete(isComplete);
            results.setTotalResults(jsonHotel.optLong("totalResults", 0));
            results.setTotalAvailableResults(jsonHotel.optLong("totalAvailableResults", 0));
            results.setCurrencyCode(jsonHotel.optString("currencyCode", "USD"));
            results.setLanguageCode(jsonHotel.optString("languageCode", "EN"));

            Hotel hotel = new Hotel();
            hotel.setId(new EntityKey(jsonHotel.optString("id", null)));
            hotel.setName(jsonHotel.optString("name"));
            hotel.setAddress(jsonHotel.optString("address"));

            // optDouble without a fallback gives NaN when the key is missing, so the coordinates
            // and lowestRate can be NaN.
            hotel.setLatitude(jsonHotel.optDouble("latitude"));
            hotel.setLongitude(jsonHotel.optDouble("longitude"));

            hotel.setStarRating(jsonHotel.optInt("starRating", 0));
            hotel.setIsSelfRated(jsonHotel.optBoolean("isSelfRated", false));
            hotel.setImageSprite(jsonHotel.optString("imageSprite"));
            hotel.setNumReviews(jsonHotel.optInt("numberOfReviews"));
            hotel.setSentiment(jsonHotel.optString("guestRatingSentiment"));

            hotel.setBookPhoneNumber(jsonHotel.optString("bookPhoneNumber"));
            hotel.setOfficialSite(jsonHotel.optString("officialSite"));
            hotel.setLowRate(jsonHotel.optDouble("lowestRate"));

            hotel.setDescription(jsonHotel.optString("description"));

            // Add features.
            JSONArray jsonFeatures = jsonHotel.optJSONArray("features");
            // Features, providers, rooms and place are each optional; a missing array or object
            // leaves that part of the model unset rather than empty.
            if (jsonFeatures != null) {
                HashMap<String, String> features = new HashMap <String, String> ();

                features = parseFeatures(jsonFeatures, features);
                hotel.setFeatureDescriptions(features);
            }

            JSONArray jsonProviders = jsonHotel.optJSONArray("providers");
            if (jsonProviders != null) {
                // Providers go on the results while rooms go on the hotel. The HashSet keeps no
                // order.
                Collection <HotelProvider> providers = new HashSet <HotelProvider> (0);

                providers = parseProviders(jsonProviders, providers);
                results.setProviders(providers);
            }

            // In the detail response the rooms sit under results, while in the list response each
            // hotel's rooms sit under topRates.
            JSONArray jsonRooms = jsonHotel.optJSONArray("results");
            if (jsonRooms != null) {
                Collection <HotelRoom> hotelRooms = new HashSet <HotelRoom> (0);

                hotelRooms = parseRooms(jsonRooms, hotelRooms);
                hotel.setRooms(hotelRooms);
            }

            JSONObject jsonAddressObj = jsonHotel.optJSONObject("place");
            if (jsonAddressObj != null) {
                 String placeName = jsonAddressObj.optString("fullName", "");

                hotel.setPlaceName(placeName);
            }

            results.setSingleHotelDetail(hotel);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return results;
    }

    /**
     * Builds list-search criteria for a flight, choosing the basic or the multiple URL by isBasic.
     * It also stores them as the current criteria, so a following searchHotels call runs exactly
     * this search. It never returns null.
     */
    @NonNull
    public static HotelSearchCriteria buildSearchCriteria(Flight flight, boolean isBasic, boolean withLastTry) {
        String searchUrl = "";

        if (isBasic) {
            searchUrl = HotelsCombinedValues.buildBasicSearchUrl(flight);
        } else {
            searchUrl = HotelsCombinedValues.buildMultipleSearchUrl(flight);
        }

        HotelSearchCriteria lastSearch = new HotelSearchCriteria();
        lastSearch.setFlight(flight);
        lastSearch.setSearchUrl(searchUrl);
        lastSearch.setIsBasicSearch(isBasic);
        lastSearch.setIsLastTry(withLastTry);

        setCriteria(lastSearch);

        return lastSearch;
    }



    /**
     * Runs the search held in the current criteria; the parsed results are stored through setResults.
     */
    public void searchHotels(Activity activity) {
        // Build the API call.
        if (HotelSearchManager.getCriteria() != null && HotelSearchManager.getCriteria().getSearchUrl() != null
                && HotelSearchManager.getCriteria().getSearchUrl().length() > 0) {
            // Nothing is queued when no criteria or URL are stored. The listener gets the criteria
            // object at queue time, so a later setCriteria call doesn't change which criteria the
            // response is tagged with.
            RequestQueue queue = VolleySingleton.getInstance(this.getContext()).getRequestQueue();
            HotelRequest request = new HotelRequest(HotelSearchManager.getCriteria().getSearchUrl(),
                    new HotelSearchListener(activity, HotelSearchManager.getCriteria()), new HotelSearchErrorListener(false));

            // Add the call to the queue.
            queue.add(request);
        }
    }


    /**
     * Parses the Volley JSONObject response into the Java model objects.
     */
    private HotelSearchResults parseHotelSearchResults (JSONObject jsonHotel) {
        HotelSearchResults results = new HotelSearchResults();

        // An incomplete response yields results with only isComplete set to false. Totals,
        // currency, providers and hotels are read only once the server reports the search
        // complete.
        results.setIsComplete(jsonHotel.optBoolean("isComplete", false));

        if (results.isComplete()) { // The full search is done...
            try {
                results.setTotalResults(jsonHotel.optLong("totalResults", 0));
                results.setTotalAvailableResults(jsonHotel.optLong("totalAvailableResults", 0));
                results.setCurrencyCode(jsonHotel.optString("currencyCode", "USD"));
                results.setLanguageCode(jsonHotel.optString("languageCode", "EN"));
                // -1 marks a missing lowest or highest total rate.
                results.setLowestTotalRate(jsonHotel.optDouble("lowestTotalRate", -1));
                results.setHighestTotalRate(jsonHotel.optDouble("highestTotalRate", -1));

                // An exception inside this try is printed and stops the parsing, but the fields
                // already set stay, so results can carry totals without hotels.
                JSONArray jsonProviders = jsonHotel.optJSONArray("providers");
                if (jsonProviders != null) {
                    Collection <HotelProvider> providers = new HashSet <HotelProvider> (0);

                    providers = parseProviders(jsonProviders, providers);
                    results.setProviders(providers);
                }

                // Now the Hotels
                JSONArray jsonResults = jsonHotel.optJSONArray("results");
                if (jsonResults != null) {
                    Collection <Hotel> hotels = new HashSet <Hotel> (0);

                    hotels = parseResultsForHotelRooms(jsonResults, hotels);
                    results.setHotels(hotels);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Appends one HotelRoom per array element to the given collection and returns it; callers pass
     * an empty HashSet, so room order isn't kept. An element that isn't a JSON object throws
     * JSONException, which is printed and skips only that element.
     */
    private Collection <HotelRoom> parseRooms(JSONArray objects, Collection <HotelRoom> rooms) {

        if (objects != null) {
            for (int i = 0; i < objects.length(); i++) {

                try {
                    JSONObject jsonRoom = objects.getJSONObject(i);

                    HotelRoom room = new HotelRoom();
                    room.setName (jsonRoom.optString("roomName"));
                    room.setRate(jsonRoom.optDouble("totalRate"));
                    room.setIsCheapRate(jsonRoom.optBoolean("isCheapestRate"));
                    room.setAvailableRooms(jsonRoom.optInt("availableRooms"));
                    room.setProviderIndex(jsonRoom.optInt("providerIndex"));
                    room.setIncludesAllTaxes(jsonRoom.optBoolean("includesAllTaxes"));
                    room.setCanPayLater(jsonRoom.optBoolean("canPayLater"));

                    // The booking link is kept both as the raw string and as a parsed Uri.
                    room.setBookUri( jsonRoom.optString("bookUri"));
                    Uri bookUri = Uri.parse(room.getBookUri());
                    room.setBook(bookUri);

                    // Add this to the list.
                    rooms.add(room);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return rooms;
    }

    private Collection <HotelProvider> parseProviders(JSONArray objects, Collection <HotelProvider> providers) {

        if (objects != null) {
            for (int i = 0; i < objects.length(); i++) {

                try {
                    JSONObject jsonProvider = objects.getJSONObject(i);

                    // Each provider's index is its position i in the JSON array; for example, the
                    // third entry gets 2. Since the HashSet drops order, this index is the only
                    // record of that position. A bad element is skipped but still uses up its
                    // position, so the indexes keep matching the array.
                    HotelProvider provider = new HotelProvider();
                    // Generate the Index Key from the array position.
                    provider.setIndex(i);
                    provider.setCode (jsonProvider.optString("code"));
                    provider.setName(jsonProvider.optString("name"));
                    provider.setLogo(jsonProvider.optString("logo"));
                    provider.setIsOfficial(jsonProvider.optBoolean("isOfficial"));
                    provider.setIsLanguageSupported(jsonProvider.optBoolean("isLanguageSupported"));

                    // Add this new provider to the Collection.
                    providers.add(provider);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return providers;
    }


    /**
     * Parses the JSON Results into the Hotel models we need.
     */
    private Collection <Hotel> parseResultsForHotelRooms(JSONArray objects, Collection <Hotel> hotels) {

        // Builds one Hotel per result, with its top rates as rooms. A bad element is printed and
        // skipped, and the others are still added.
        if (objects != null) {
            for (int i = 0; i < objects.length(); i++) {

                try {
                    JSONObject jsonHotel = objects.getJSONObject(i);

                    Hotel hotel = new Hotel();
                    // Here a missing id becomes an empty key set through setKey, while the detail
                    // parser passes a null fallback to the EntityKey constructor, so the two
                    // parsers treat a missing id differently.
                    EntityKey id = new EntityKey();
                    id.setKey(jsonHotel.optString("id", ""));
                    hotel.setId(id);

                    hotel.setName(jsonHotel.optString("name"));
                    hotel.setAddress(jsonHotel.optString("address"));

                    hotel.setLatitude(jsonHotel.optDouble("latitude"));
                    hotel.setLongitude(jsonHotel.optDouble("longitude"));

                    hotel.setStarRating(jsonHotel.optInt("starRating"));
                    hotel.setIsSelfRated(jsonHotel.optBoolean("isSelfRated"));
                    hotel.setIsWithinBoundary(jsonHotel.optBoolean("isWithinBoundary"));
                    hotel.setIsGreatValue(jsonHotel.optBoolean("isGreatValue"));
                    hotel.setImageSprite(jsonHotel.optString("imageSprite"));

                    hotel.setGuestRating(jsonHotel.optDouble("guestRating"));
                    hotel.setNumReviews(jsonHotel.optInt("numberOfReviews"));
                    hotel.setSentiment(jsonHotel.optString("guestRatingSentiment"));
                    hotel.setDescription(jsonHotel.optString("description"));

                    hotel.setLowRate(jsonHotel.optDouble("lowestRate"));

                    JSONArray jsonRooms = jsonHotel.optJSONArray("topRates");
                    if (jsonRooms != null) {
                        Collection <HotelRoom> hotelRooms = new HashSet <HotelRoom> (0);

                        hotelRooms = parseRooms(jsonRooms, hotelRooms);
                        hotel.setRooms(hotelRooms);
                    }

                    // Only the large image URI is kept from the image object.
                    JSONObject jsonImage = jsonHotel.optJSONObject("image");
                    if (jsonImage != null) {
                        hotel.setLargeImageUri(jsonImage.optString("large"));
                    }


                    // Add this new hotel to the Collection.
                    hotels.add(hotel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return hotels;
    }

    /**
     * Maps each feature's name to its description in the given map. A missing name falls back to
     * "key" and a missing description to an empty string. Duplicate names overwrite; for example,
     * two entries named Parking keep only the second description.
     */
    private HashMap<String, String> parseFeatures(JSONArray objects, HashMap<String, String> features) {

        if (objects != null) {
            for (int i = 0; i < objects.length(); i++) {

                try {
                    JSONObject jsonFeature = objects.getJSONObject(i);

                    String key = jsonFeature.optString("name", "key");
                    String value = jsonFeature.optString("description", "");

                    // Add this new feature.
                    features.put(key, value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return features;
    }


    // ----------------------------------------------------
    // Private methods.
    // ----------------------------------------------------
    private class HotelSearchErrorListener implements Response.ErrorListener {
        /**
         * Set when the request is queued: true for detail searches and false for list searches, so
         * the listener knows which stored results to clear.
         */
        private final boolean isDetailSearch;

        HotelSearchErrorListener(boolean isDetailSearch) {
            this.isDetailSearch = isDetailSearch;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.e(LOG_TAG, "Volley Error Response! " + volleyError);

            // A failed request clears the results of its own kind; a failed single-hotel search
            // leaves the hotel list as it was.
            if (isDetailSearch) {
                setDetailResults(null);
            } else {
                setResults(null);
            }

            // A null error can't be classified, so a generic message is shown; any other error
            // goes to the base manager's processVolleyError.
            if (volleyError == null) {
                HotelSearchManager.this.displayMessage(getActivity().getString(R.string.unknown_error));
            } else {
                HotelSearchManager.this.processVolleyError(volleyError);
            }
        }
    }


    private class HotelDetailSearchListener implements Response.Listener<JSONObject> {
        /**
         * The same criteria object is re-queued with isLastTry flipped, and it is attached to each
         * parsed result.
         */
        HotelSearchCriteria criteria;
        Activity activity;

        public HotelDetailSearchListener (HotelSearchCriteria searchCriteria, Activity theActivity) {
            criteria = searchCriteria;
            activity = theActivity;
        }

        @Override
        public void onResponse (JSONObject response) {
            // The previous hotel's details are cleared before the new ones are parsed and stored.
            setDetailResults(null);

            HotelSearchResults results = parseHotelSearchDetailResults(response);
            setDetailResults(results);
            if (results != null) {
                if (criteria != null) {
                    results.setCriteria(criteria);
                }

                // Repeat the same search once if it is not complete yet.
                if (!results.isComplete() && criteria != null && !criteria.isLastTry()) {
                    // Flipping the flag before re-queuing limits a detail search to two requests.
                    // The first incomplete answer triggers one repeat, and the second answer goes
                    // to the activity whether or not it is complete. The activity must be a
                    // ShopHotelsActivity.
                    criteria.setIsLastTry(true);

                    searchHotelDetails(criteria, activity);
                } else {
                    ((ShopHotelsActivity) activity).onSearchCompleted();
                }
            }
        }
    }


    /**
     * The response listener for processing the final hotel response and storing in the local mResults object.
     */
    private class HotelSearchListener implements Response.Listener<JSONObject> {
        /**
         * Attached to the stored results on every response.
         */
        HotelSearchCriteria criteria;
        Activity activity;

        public HotelSearchListener (Activity theActivity, HotelSearchCriteria searchCriteria) {
            criteria = searchCriteria;
            activity = theActivity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Clearing first and then calling setResults means the location description is
            // refreshed from the current flight twice per response.
            setResults(null);

            HotelSearchResults results = parseHotelSearchResults(response);
            setResults(results);
            if (results != null) {
                if (criteria != null) {
                    results.setCriteria(criteria);
                }

                // Unlike the detail listener, an incomplete list response is stored, but the
                // activity isn't told and no repeat is queued. The activity must be a
                // FareScoutBaseActivity.
                if (results.isComplete() && activity != null) {
                    ((FareScoutBaseActivity) activity).onHotelSearchCompleted();
                }
            }
        }
    }

}
