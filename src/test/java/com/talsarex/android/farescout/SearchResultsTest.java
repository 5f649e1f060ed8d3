/*
 * Opens the results screen from the intent a search produces and checks what it shows for a
 * forecast fare and for a bargain-finder fare. It then checks that sharing carries the fare shown,
 * and that shopping flights loads the round trip with Back stepping through the web history. The
 * tests advance the main looper by fixed amounts, so content that arrives after a delay is in
 * place before the views are read.
 */
package com.talsarex.android.farescout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsarex.android.farescout.data.flights.LowestFare;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.LowestFareManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The results screen for both kinds of fare, sharing the fare, and shopping the flight.
 */
public class SearchResultsTest extends FareScoutTestBase {
    static final String US = "United States";

    /**
     * Fails early if the search opened some other screen; seven seconds of looper time then let
     * the delayed content arrive.
     */
    static SearchResultsActivity showResults(Intent started) {
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return results;
    }

    /**
     * Reads a TextView's text from anywhere in the window.
     */
    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void forecastResultsShowTheFareItsRangeAndTheRecommendation() throws Exception {
        SearchResultsActivity results = showResults(search(airport("LAX", "Los Angeles", US), airport("JFK", "New York", US), 20, 27));
        LowestFare fare = LowestFareManager.getLowestFare();
        assertEquals("LAX\u2708JFK", results.getSupportActionBar().getTitle().toString());
        // The dates shrink to two-digit years: if inDays(20) were 01/05/2027, its first six
        // characters plus its last two give 01/05/27.
        assertEquals(inDays(20).substring(0, 6) + inDays(20).substring(8) + " - " + inDays(27).substring(0, 6) + inDays(27).substring(8),
                results.getSupportActionBar().getSubtitle().toString());
        View screen = results.getWindow().getDecorView();
        assertEquals("$" + fare.getAmount().intValue(), text(screen, R.id.display_low_price));
        // The drop is the fare less the lowest predicted fare, with each cut to whole dollars
        // first.
        int drop = fare.getAmount().intValue() - fare.getForecast().getLowestPrediction().intValue();
        assertEquals("$" + drop, text(screen, R.id.display_decrease_by));
        assertEquals(fare.getRecommendation(), text(screen, R.id.display_recommendation));
        // The detailed text follows the recommendation: wait details for wait, and buy details for
        // anything else.
        assertEquals(results.getString(fare.getRecommendation().equals("wait") ? R.string.wait_details : R.string.buy_details),
                text(screen, R.id.display_detailed_recommendation));
        assertTrue(screen.findViewById(R.id.shop_flights_button).isShown());
        assertTrue(screen.findViewById(R.id.shop_hotels_button).isShown());
    }

    @Test
    public void bargainFinderResultsExplainWhyThereIsNoPrediction() throws Exception {
        // An international route gets a fare but no prediction, and the reason given is the
        // US-only one.
        SearchResultsActivity results = showResults(search(airport("LAX", "Los Angeles", US), airport("CDG", "Paris", "France"), 20, 27));
        View screen = results.getWindow().getDecorView();
        assertEquals("$" + BargainFinderMaxManager.getFare().getAmount().intValue(), text(screen, R.id.display_low_price));
        assertEquals(results.getString(R.string.no_prediction), text(screen, R.id.display_recommendation));
        assertEquals(results.getString(R.string.only_in_us), text(screen, R.id.display_detailed_recommendation));
        assertTrue(screen.findViewById(R.id.shop_hotels_button).isShown());

        // A domestic route 80 days out passes the US check but lies past the 60-day reach, so the
        // reason changes.
        results = showResults(search(airport("LAX", "Los Angeles", US), airport("JFK", "New York", US), 80, 87));
        assertEquals(results.getString(R.string.only_within_60_days),
                text(results.getWindow().getDecorView(), R.id.display_detailed_recommendation));
    }

    @Test
    public void shareCarriesTheFareShown() throws Exception {
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class,
                search(airport("SFO", "San Francisco", US), airport("MIA", "Miami", US), 12, 19)).setup();
        // A share chooser pauses the screen before all the cards are in; they still come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().resume();
        // Seven more seconds after the resume let the remaining cards arrive before the hotels
        // button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        SearchResultsActivity results = controller.get();
        assertTrue(results.findViewById(R.id.shop_hotels_button).isShown());
        Toolbar toolbar = (Toolbar) results.findViewById(R.id.fare_scout_search_results_toolbar);
        // The cast fails unless the share item's provider is the app's own class.
        CustomShareActionProvider provider = (CustomShareActionProvider)
                MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.action_share));
        assertTrue(provider != null);
        // The shared text is share_fare_text filled with the route title, the date subtitle and
        // the whole-dollar fare.
        Intent share = results.getShareIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(results.getString(R.string.share_fare_text, "SFO\u2708MIA",
                results.getSupportActionBar().getSubtitle(), "$" + LowestFareManager.getLowestFare().getAmount().intValue()),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shopFlightsLoadsTheRoundTripAtPricelineAndBackStepsThroughIt() throws Exception {
        SearchResultsActivity results = showResults(search(airport("LAX", "Los Angeles", US), airport("JFK", "New York", US), 20, 27));
        results.findViewById(R.id.shop_flights_button).performClick();
        Intent started = shadowOf(results).getNextStartedActivity();
        ShopFlightsActivity shop = Robolectric.buildActivity(ShopFlightsActivity.class, started).setup().get();
        WebView web = (WebView) shop.findViewById(R.id.shop_flights_webview);
        // The URL wants yyyyMMdd: from 01/05/2027, substring(6) gives 2027, then month 01 and day
        // 05, so 20270105.
        String depart = inDays(20).substring(6) + inDays(20).substring(0, 2) + inDays(20).substring(3, 5);
        String ret = inDays(27).substring(6) + inDays(27).substring(0, 2) + inDays(27).substring(3, 5);
        assertEquals("https://www.priceline.com/m/fly/search/LAX-JFK-" + depart + "/JFK-LAX-" + ret + "/?num-adults=1",
                shadowOf(web).getLastLoadedUrl());

        // With history to go back to, the activity consumes Back and calls goBack once on the web
        // view instead of closing.
        shadowOf(web).setCanGoBack(true);
        assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
