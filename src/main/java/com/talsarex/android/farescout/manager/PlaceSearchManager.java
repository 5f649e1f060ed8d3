/*
 * Runs place autocomplete searches over Volley and keeps the latest parsed places in one static
 * result set shared by every caller. searchPlaces encodes the query, builds the URL, cancels any
 * queued request under the same tag and queues a new one with no retries. On success, the listener
 * parses the JSON array into a fresh name-sorted set, stores it and calls back the activity that
 * started the search. On failure, the error goes to the inherited status handling, and readers use
 * getResults or getResultsAsArray while clear drops the set.
 */
package com.talsarex.android.farescout.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsarex.android.farescout.client.HotelsCombinedValues;
import com.talsarex.android.farescout.client.PlaceRequest;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.data.hotels.EntityKey;
import com.talsarex.android.farescout.data.hotels.Place;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceSearchManager extends VolleyBasedManager {

    public final static String LOG_TAG = PlaceSearchManager.class.getSimpleName();

    /**
     * Created once by newInstance; later calls return the same instance and ignore the context
     * they pass.
     */
    private static PlaceSearchManager mManager = null;

    /**
     * Replaced on every parsed response, so a collection a caller obtained earlier keeps the old
     * places.
     */
    private static Collection<Place> mResults = null;
    /**
     * Holds the URL-encoded form of the last query, or the raw text if encoding fails.
     */
    private static String mQuery = null;

    /**
     * Every place request carries this one tag, so cancelling it drops any earlier search still
     * queued.
     */
    private static String mTag= "P";

    public interface Callbacks {
        public void onPlaceSearchResultsComplete();
    }

    public static PlaceSearchManager newInstance(Context context) {
        if (mManager == null) {
            VolleyBasedManager.setContext(context);
            mManager = new PlaceSearchManager();
        }
        return mManager;
    }

    public static synchronized Collection<Place> getResults() {
        return getResults(false);
    }

    /**
     * With clear true, or before any set exists, this swaps in a new empty sorted set; otherwise a
     * collection given to setResults is returned as it is.
     */
    public static synchronized Collection<Place> getResults(boolean clear) {
        Log.d(LOG_TAG,"Getting Places");
        if (mResults == null  || clear) {
            // Sorted by name; places sharing a name are told apart by their key.
            mResults = new TreeSet<Place>(new PlaceSorter());
        }
        Log.d(LOG_TAG, "Place List size is " + mResults.size());
        return mResults;
    }

    private static class PlaceSorter implements Comparator<Place> {

        @Override
        public int compare(Place lhs, Place rhs) {
            // Ordering rests on the name, then the key; a place with a null name throws here
            // when added.
            int byName = lhs.getName().compareTo(rhs.getName());
            return byName != 0 ? byName : lhs.getId().getKey().compareTo(rhs.getId().getKey());
        }
    }
    /**
     * Allow external setting of the result set.
     */
    public static synchronized void setResults(Collection<Place> results) {
        // Takes the caller's collection unchanged, so its order need not follow PlaceSorter; null
        // makes the next getResults build an empty set.
        mResults = results;
    }

    public static synchronized Place[] getResultsAsArray() {
        // Stays empty when nothing has been stored; otherwise entries come in the collection's
        // iteration order.
        Place[] list = new Place[0];
        if (mResults != null) {
            list = getResults().toArray(new Place[getResults().size()]);
        }
        return list;
    }

    public static void clear() {
        setResults(null);
    }

    public synchronized void searchPlaces(Activity activity, String query){

        try {
            // Encoding makes the text URL-safe, e.g. "New York" becomes "New+York".
            mQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            mQuery = query;
        }
        String url = HotelsCombinedValues.buildAutoCompleteSearch(mQuery) ;

        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        // Cancelling first keeps an older, slower search from delivering after this one.
        queue.cancelAll(mTag);
        PlaceRequest placeRequest = new PlaceRequest(url, new PlaceSearchListener(activity), new PlaceSearchErrorListener());
        // A 20 second timeout with zero retries, so a slow reply fails once instead of being
        // resent.
        placeRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        placeRequest.setTag(mTag);

        queue.add(placeRequest);
    }

    // Parse the response from the server
    private synchronized static Collection<Place> parsePlaceSearch(JSONArray placeList)
    {
        // Starts from a new empty set, so places from the previous search never mix into this one.
        Collection<Place> locations = getResults(true);
        if (locations == null) {
            Log.e(LOG_TAG, "Error occurred getting Places list. Should not return null value.");
        }

        try {
            for (int i = 0; i < placeList.length(); i++) {
                JSONObject placeObject = placeList.getJSONObject(i);
                // Only entries whose s field is 1 become places; a missing field reads as -1 and
                // is skipped.
                int isSearchable = placeObject.optInt("s", -1);
                if (isSearchable == 1){
                    Place place = new Place();
                    place.setSearchable(true);
                    place.setCountryCode(placeObject.optString("cc"));
                    place.setHotelsContained(placeObject.optInt("hc"));
                    place.setName(placeObject.optString("n"));
                    place.setType(placeObject.optString("t"));
                    place.setTypeName(placeObject.optString("tn"));
                    String id = placeObject.optString("k","");
                    place.setId(new EntityKey(id));

                    JSONArray placeNames = placeObject.optJSONArray("p");
                    if (placeNames != null)  {
                        // Joins the p array with commas, e.g. ["Paris","France"] gives "Paris,
                        // France".
                        String placeString = "";
                        for (int j=0;j <placeNames.length();j++){
                            if(placeString.length() > 0) placeString += ", ";
                            placeString += placeNames.optString(j,"");
                        }
                        place.setRelatedPlaces(placeString);
                    }

                    // Add the place to the result set
                    if (isWantedLocationType(place) && (locations != null)) {
                        // The TreeSet ignores a place that compares equal to one already held,
                        // that is with the same name and key.
                        locations.add(place);
                    }
                }
            }
        } catch (Exception ex) {
            // A malformed entry ends the loop here, but places added before it stay in the
            // returned set.
            ex.printStackTrace();
        }
        return locations;
    }

    private static boolean isWantedLocationType(Place place) {
        // Accepts every place, so only the searchable flag decides what is kept.
        return true;
    }

    /**
     * Class for implementing the full auto completion return
     *
     */

    private static class PlaceSearchListener implements Response.Listener<JSONArray>
    {
        /**
         * Must implement Callbacks, because onResponse casts it and would throw otherwise.
         */
        Activity mActivity;

        public PlaceSearchListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onResponse(JSONArray response) {

            Collection<Place> result = parsePlaceSearch(response);
            setResults(result);
            RequestQueue queue = VolleySingleton.getInstance(VolleyBasedManager.getContext()).getRequestQueue();
            queue.cancelAll(mTag);
            ((Callbacks) mActivity).onPlaceSearchResultsComplete();
        }

    }

    /**
     * Class for implementing the error handling
     */
    private class PlaceSearchErrorListener implements Response.ErrorListener
    {

        /**
         * An inner rather than static class, so it can reach the instance method
         * processVolleyError; a null error is ignored.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null) {
                processVolleyError(error);
            }
        }

    }
}
