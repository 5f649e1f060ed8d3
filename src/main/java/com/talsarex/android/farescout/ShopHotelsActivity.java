/*
 * Lists the hotels from HotelSearchManager's current results, cheapest first, and redraws the list
 * whenever a new intent arrives. A tap stores the hotel in mSelectedHotel and starts a detail
 * search for it, with this activity as the callback. onSearchCompleted then opens
 * HotelDetailActivity with that hotel's key, dates and large image. Changing the location opens
 * ChangeHotelLocationDialog. A chosen place builds fresh criteria and starts a new shop through
 * shopHotels. Place-search results go to the dialog found by DIALOG_TAG.
 */
package com.talsarex.android.farescout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talsarex.android.farescout.client.HotelsCombinedValues;
import com.talsarex.android.farescout.data.hotels.Hotel;
import com.talsarex.android.farescout.data.hotels.HotelSearchCriteria;
import com.talsarex.android.farescout.data.hotels.HotelSearchResults;
import com.talsarex.android.farescout.data.hotels.Place;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.PlaceSearchManager;

/**
 * Lists the hotels found, cheapest first; a tap opens a hotel's details, and the location can
 * be changed for a new search. Launched singleTop, so a new search's results come back through
 * onNewIntent.
 */
public class ShopHotelsActivity extends FareScoutBaseActivity
        implements ChangeHotelLocationDialog.Callbacks, PlaceSearchManager.Callbacks {
    static final String DIALOG_TAG = ChangeHotelLocationDialog.class.getSimpleName();

    ListView mHotelList;
    /**
     * Set by a tap before the detail search starts and read in onSearchCompleted, which needs it
     * non-null, so that callback must follow a tap.
     */
    Hotel mSelectedHotel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_hotels);
        configureToolbar((Toolbar) findViewById(R.id.fare_scout_shop_hotels_toolbar));
        mHotelList = (ListView) findViewById(R.id.hotel_list);
        mHotelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedHotel = (Hotel) parent.getItemAtPosition(position);
                // The dates come from the criteria of the search that built this list, so the
                // detail search covers the same stay.
                HotelSearchCriteria criteria = HotelSearchManager.getCriteria();
                HotelSearchManager.newInstance(getApplicationContext()).searchHotelDetails(
                        ShopHotelsActivity.this, mSelectedHotel.getId().getKey(),
                        criteria.getCheckin(), criteria.getCheckout());
            }
        });
        showHotels();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showHotels();
    }

    private void showHotels() {
        HotelSearchResults results = HotelSearchManager.getResults();
        // With no results yet, the list gets an empty adapter instead of a null array.
        Hotel[] hotels = results != null ? results.getSortedHotelsByRate() : new Hotel[0];
        mHotelList.setAdapter(new HotelAdapter(this, hotels));
    }

    /**
     * The single-hotel search is done: show that hotel.
     */
    public void onSearchCompleted() {
        HotelSearchCriteria criteria = HotelSearchManager.getCriteria();
        Intent intent = new Intent(this, HotelDetailActivity.class);
        // The extra keys are plain strings, so the receiving activity must read them under the
        // same names.
        intent.putExtra("item_id", mSelectedHotel.getId().getKey());
        intent.putExtra("checkin", criteria.getCheckin());
        intent.putExtra("checkout", criteria.getCheckout());
        intent.putExtra("image_url", mSelectedHotel.getLargeImageUri());
        startActivity(intent);
    }

    /**
     * The change-location button.
     */
    public void changeLocation(View view) {
        ChangeHotelLocationDialog dialog = new ChangeHotelLocationDialog();
        Bundle args = new Bundle();
        // The dialog's hint shows the location of the current search.
        args.putString(ChangeHotelLocationDialog.ARG_HINT, HotelSearchManager.getLocationDescription());
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void onNewLocationEntered(Place place) {
        // A null place means the entered text matched no place; a toast is shown and the current
        // list stays.
        if (place == null) {
            Toast.makeText(this, getString(R.string.unknown_location_name), Toast.LENGTH_LONG).show();
            return;
        }
        HotelSearchCriteria criteria = new HotelSearchCriteria();
        criteria.setFlight(getFareFlight());
        criteria.setId(place.getId());
        // The URL is built after setFlight and setId because buildBasicSearchUrl reads the
        // destination key and the stay dates from these criteria.
        criteria.setSearchUrl(HotelsCombinedValues.buildBasicSearchUrl(criteria));
        shopHotels(this, criteria);
    }

    @Override
    public void onNewLocationCanceled() {
        // The list stays as it is.
    }

    @Override
    public void onPlaceSearchResultsComplete() {
        ChangeHotelLocationDialog dialog = (ChangeHotelLocationDialog)
                getFragmentManager().findFragmentByTag(DIALOG_TAG);
        // The dialog may already be gone when the results arrive; in that case nothing is updated.
        if (dialog != null) {
            dialog.setPlaceAdapter();
        }
    }
}
