/*
 * Hosts SearchResultsFragment and builds the share menu in the toolbar. The fragment is added only
 * on a fresh start; after recreation the fragment manager restores it under FRAGMENT_TAG.
 * onCreateOptionsMenu looks it up by that tag and makes it the share-target listener. The shared
 * text describes the current fare: the lowest forecast fare when isForecast() is true, otherwise
 * the BargainFinderMaxManager fare. shopFlights, bound to a button, opens ShopFlightsActivity.
 */
package com.talsarex.android.farescout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.talsarex.android.farescout.data.flights.BaseFare;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.utility.FormatUtility;

/**
 * Shows the fare found (SearchResultsFragment), shares it from the toolbar and leads on to
 * shopping the flight and hotels.
 */
public class SearchResultsActivity extends FareScoutBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        configureToolbar((Toolbar) findViewById(R.id.fare_scout_search_results_toolbar));
        // Adding the fragment again on restore would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_results_container, SearchResultsFragment.newInstance(),
                            SearchResultsFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_results, menu);
        CustomShareActionProvider provider = (CustomShareActionProvider)
                MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        provider.setShareIntent(getShareIntent());
        provider.setOnShareTargetSelectedListener((SearchResultsFragment)
                getSupportFragmentManager().findFragmentByTag(SearchResultsFragment.FRAGMENT_TAG));
        return true;
    }

    /**
     * The fare shown, as text: route, dates and amount.
     */
    Intent getShareIntent() {
        BaseFare fare = isForecast() ? LowestFareManager.getLowestFare() : BargainFinderMaxManager.getFare();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Without a fare or its flight, the intent has no text, but the share action still gets a
        // text/plain intent.
        if (fare != null && fare.getFlight() != null) {
            Flight flight = fare.getFlight();
            // Origin and destination are joined by an airplane character, so JFK and LAX give
            // "JFK✈LAX"; dates and amount are formatted by FormatUtility.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_fare_text,
                    flight.getOrigin() + "\u2708" + flight.getDestination(),
                    FormatUtility.formatActionBarDates(isForecast(), flight.getDepartureDateTime(),
                            flight.getReturnDateTime()),
                    FormatUtility.formatCurrencyIntValue(fare)));
        }
        return intent;
    }

    /**
     * The Priceline card's button.
     */
    public void shopFlights(View view) {
        startActivity(new Intent(this, ShopFlightsActivity.class));
    }
}
