/*
 * Follows a trip from the results screen's hotel button to a hotel list, then a hotel's detail,
 * then a room's booking page. shopHotels runs a full flight search first, builds the results
 * screen from the intent that search started, and returns whatever the hotel button starts next,
 * or null. Each later screen is built with Robolectric from the intent the previous screen
 * started, so every step also checks the extras it passes on. HotelSearchManager keeps the search
 * criteria and results statically between these screens.
 */
package com.talsarex.android.farescout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talsarex.android.farescout.data.hotels.Hotel;
import com.talsarex.android.farescout.data.hotels.HotelRoom;
import com.talsarex.android.farescout.data.hotels.Place;
import com.talsarex.android.farescout.manager.HotelSearchManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * From the results screen's hotels card to a room's booking page, against the stand-in service.
 */
public class HotelsTest extends FareScoutTestBase {
    /**
     * Country for the destination airport of every search here.
     */
    static final String US = "United States";

    /** Taps the hotels card of a search's results and returns what that opened, if anything. */
    static Intent shopHotels(String code, String city) throws Exception {
        // Searches from LAX for a stay 20 to 23 days out at the given airport.
        SearchResultsActivity results = SearchResultsTest.showResults(
                search(airport("LAX", "Los Angeles", US), airport(code, city, US), 20, 23));
        results.findViewById(R.id.shop_hotels_button).performClick();
        // The progress message is read right after the tap, while the hotel search is still
        // running.
        assertEquals("Scouting Hotels...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // If nothing starts within 20 s, getNextStartedActivity gives null, which
        // noHotelsThereSaysSo relies on.
        waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);
        return shadowOf(results).getNextStartedActivity();
    }

    static ActivityController<ShopHotelsActivity> shopHotelsInNewYork() throws Exception {
        Intent started = shopHotels("JFK", "New York");
        assertEquals(ShopHotelsActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the full create, start and resume sequence with the started intent.
        return Robolectric.buildActivity(ShopHotelsActivity.class, started).setup();
    }

    @Test
    public void hotelsAtTheDestinationAreListedCheapestFirst() throws Exception {
        ShopHotelsActivity shop = shopHotelsInNewYork().get();
        ListView list = (ListView) shop.findViewById(R.id.hotel_list);
        // More than one row is needed for the price order below to prove anything.
        assertTrue(list.getCount() > 1);
        // After another HotelAdapter is built, this list's rows must still match its own hotels.
        new HotelAdapter(shop, new Hotel[0]);    // another list's adapter
        int previous = 0;
        for (int i = 0; i < list.getCount(); i++) {
            Hotel hotel = (Hotel) list.getItemAtPosition(i);
            assertTrue(hotel.getAddress().contains("New York"));
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(hotel.getName(), ((TextView) row.findViewById(R.id.hotel_name)).getText().toString());
            // Drops the first character of rate text such as "$129", leaving 129; previous starts
            // at 0, and each rate must be at least the one before it.
            int rate = Integer.parseInt(((TextView) row.findViewById(R.id.hotel_rate)).getText().toString().substring(1));
            assertTrue(rate >= previous);
            previous = rate;
            // A delta of 0 demands the exact star rating.
            assertEquals(hotel.getStarRating().floatValue(), ((RatingBar) row.findViewById(R.id.hotel_rating_bar)).getRating(), 0);
        }
    }

    @Test
    public void noHotelsThereSaysSo() throws Exception {
        // For Denver no hotel screen starts, and a toast says so instead.
        assertEquals(null, shopHotels("DEN", "Denver"));
        assertEquals("Unable to Scout Hotels.", ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog openChangeLocation(ShopHotelsActivity shop, String typed) {
        shop.findViewById(R.id.change_location_button).performClick();
        // The dialog appears after the click is handled, so the test waits until it is the latest
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.input_change_location)).setText(typed);
        return dialog;
    }

    @Test
    public void changingTheLocationSearchesThePlacePicked() throws Exception {
        ActivityController<ShopHotelsActivity> controller = shopHotelsInNewYork();
        ShopHotelsActivity shop = controller.get();
        AlertDialog dialog = openChangeLocation(shop, "Par");
        AutoCompleteTextView location = (AutoCompleteTextView) dialog.findViewById(R.id.input_change_location);
        // The hint shows the current location.
        assertEquals("New York", location.getHint().toString());
        // The adapter stays null until the first place results arrive.
        assertTrue(waitFor(() -> location.getAdapter() != null && location.getAdapter().getCount() > 0));
        ListAdapter places = location.getAdapter();
        assertEquals("Paris", ((Place) places.getItem(0)).getName());
        View row = places.getView(0, null, new FrameLayout(shop));
        assertEquals("Paris", ((TextView) row.findViewById(R.id.place_name)).getText().toString());
        pick(location, row, 0);
        // Picking stores the whole Place as the field's tag.
        assertEquals("city:Paris", ((Place) location.getTag()).getId().getKey());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null));
        // Delivers the new search's intent to the same activity, which must refill its list with
        // Paris hotels.
        controller.newIntent(shadowOf(shop).getNextStartedActivity());
        ListView list = (ListView) shop.findViewById(R.id.hotel_list);
        assertTrue(list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(((Hotel) list.getItemAtPosition(i)).getAddress().contains("Paris"));
        }
    }

    @Test
    public void cancelOrAnUnpickedPlaceLeavesTheList() throws Exception {
        ShopHotelsActivity shop = shopHotelsInNewYork().get();
        ListAdapter before = ((ListView) shop.findViewById(R.id.hotel_list)).getAdapter();
        // Cancel with text typed must change nothing.
        openChangeLocation(shop, "Lon").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AlertDialog dialog = openChangeLocation(shop, "Somewhere");
        AutoCompleteTextView location = (AutoCompleteTextView) dialog.findViewById(R.id.input_change_location);
        location.performValidation();
        assertEquals(shop.getString(R.string.unknown_location_name), location.getError().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moves the looper clock 5 s on so any posted work runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shop.getString(R.string.unknown_location_name), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(shop).getNextStartedActivity());
        // Compares by identity: the list must keep the very same adapter.
        assertTrue(before == ((ListView) shop.findViewById(R.id.hotel_list)).getAdapter());
    }

    @Test
    public void aHotelsDetailShowsItsRoomsAndARoomOpensItsBookingPage() throws Exception {
        ShopHotelsActivity shop = shopHotelsInNewYork().get();
        ListView list = (ListView) shop.findViewById(R.id.hotel_list);
        // A hotel that is gone by now leaves the list's results as they were.
        HotelSearchManager.newInstance(shop.getApplicationContext()).searchHotelDetails(shop, "hotel:gone",
                HotelSearchManager.getCriteria().getCheckin(), HotelSearchManager.getCriteria().getCheckout());
        assertTrue(waitFor(() -> "No information available.".equals(ShadowToast.getTextOfLatestToast())));
        // That failure shows a toast but leaves the earlier hotel results in place.
        assertTrue(HotelSearchManager.hotelsAreAvailable());

        Hotel hotel = (Hotel) list.getItemAtPosition(0);
        // The click needs no row view, only position 0.
        list.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null));
        Intent detail = shadowOf(shop).getNextStartedActivity();
        // The detail screen gets the hotel's key and image address as extras.
        assertEquals(hotel.getId().getKey(), detail.getStringExtra("item_id"));
        assertEquals(hotel.getLargeImageUri(), detail.getStringExtra("image_url"));

        HotelDetailActivity activity = Robolectric.buildActivity(HotelDetailActivity.class, detail).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.hotel_detail_image)).getDrawable());
        assertEquals(hotel.getName(), ((TextView) activity.findViewById(R.id.hotel_detail_name)).getText().toString());
        assertEquals(hotel.getAddress(), ((TextView) activity.findViewById(R.id.hotel_detail_address)).getText().toString());
        assertEquals(hotel.getStarRating().floatValue(), ((RatingBar) activity.findViewById(R.id.hotel_detail_rating)).getRating(), 0);
        ListView rooms = (ListView) activity.findViewById(R.id.hotel_room_list);
        assertTrue(rooms.getCount() > 0);
        HotelRoom room = (HotelRoom) rooms.getItemAtPosition(0);
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertNotNull(room.getProvider());
        assertEquals(room.getProvider().getName(), ((TextView) row.findViewById(R.id.room_provider)).getText().toString());
        // The rate shows as "$" plus its whole-dollar part; intValue() truncates, so 129.99 shows
        // as "$129".
        assertEquals("$" + room.getRate().intValue(), ((TextView) row.findViewById(R.id.room_rate)).getText().toString());

        rooms.performItemClick(row, 0, 0);
        // A room tap starts the booking screen with the room's booking address.
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(room.getBookUri(), book.getStringExtra(BookHotelActivity.ARG_BOOKING_URL));
        ActivityController<BookHotelActivity> controller = Robolectric.buildActivity(BookHotelActivity.class, book).setup();
        BookHotelActivity booking = controller.get();
        WebView web = (WebView) booking.findViewById(R.id.book_room_webview);
        assertEquals(room.getBookUri(), shadowOf(web).getLastLoadedUrl());
        // Leaving the booking page mid-flow and coming back keeps the page reached.
        web.loadUrl(room.getBookUri() + "&page=2");
        // A pause and resume must keep the page last loaded rather than reload the first one.
        controller.pause().resume();
        assertEquals(room.getBookUri() + "&page=2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // With history present, Back is consumed and steps the page back exactly once.
        assertTrue(booking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
