/*
 * Feeds built Volley errors straight into the managers' error handler and checks which toast the
 * user sees for each HTTP status, and that a timeout shows none. One test runs a full form search
 * whose bargain-finder answer fails, then proves a second search still opens results. Another
 * points the token request at a local server that answers 200 with HTML, then checks that a later
 * restart still gets a valid token. Toast checks read only the newest toast, so each one directly
 * follows its own error.
 */
package com.talsarex.android.farescout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.talsarex.android.farescout.client.SabreValues;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.manager.TokenManager;
import com.talsarex.android.farescout.manager.VolleyBasedManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

/**
 * Error answers reach the user as the managers' messages.
 */
public class ManagerErrorsTest extends FareScoutTestBase {

    /**
     * Reflection lets any VolleyError reach the handler without a network round trip; although the
     * method is looked up on VolleyBasedManager, Method.invoke still runs an override declared by
     * the manager's own class.
     */
    static void answer(VolleyBasedManager manager, VolleyError error) throws Exception {
        Method process = VolleyBasedManager.class.getDeclaredMethod("processVolleyError", VolleyError.class);
        process.setAccessible(true);
        process.invoke(manager, error);
    }

    /**
     * The body's message field is not what the assertions expect, so the texts the user sees come
     * from the app and not from the server.
     */
    static VolleyError status(int code) {
        return new VolleyError(new NetworkResponse(code, "{\"message\":\"from server\"}".getBytes(), false, 0,
                Collections.emptyList()));
    }

    @Test
    public void fareErrorsShowTheirMessagesAndNoAnswerShowsNone() throws Exception {
        Activity activity = launch();
        LowestFareManager forecast = LowestFareManager.newInstance(activity.getApplicationContext());
        // On one manager, 400 gives the no-flight text, 404 the no-fare text, 401 the
        // internet-error text and 500 the server-error text.
        answer(forecast, status(400));
        assertEquals(activity.getString(R.string.no_flight_information_available), ShadowToast.getTextOfLatestToast());
        answer(forecast, status(404));
        assertEquals(activity.getString(R.string.no_fare_information_available), ShadowToast.getTextOfLatestToast());
        answer(forecast, status(401));
        assertEquals(activity.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        answer(forecast, status(500));
        assertEquals(activity.getString(R.string.server_error_no_recommendation), ShadowToast.getTextOfLatestToast());
        // After a silent timeout the newest toast would still read the 500 text, so only an
        // unchanged count proves that nothing was shown.
        int shown = ShadowToast.shownToastCount();
        answer(forecast, new TimeoutError());
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void bargainFinderServerErrorEndsTheSearchQuietly() throws Exception {
        Activity activity = launch();
        fillForm(searchForm(activity), airport("LAX", "Los Angeles", "United States"),
                airport("LHR", "London", "United Kingdom"), inDays(10), inDays(17));
        tapScoutIt(searchForm(activity));
        answer(BargainFinderMaxManager.newInstance(activity.getApplicationContext()), status(500));
        assertEquals(activity.getString(R.string.server_error_no_recommendation), ShadowToast.getTextOfLatestToast());
        // Twenty seconds of looper time let any delayed step of the failed search run; no results
        // screen may open and no later toast may replace the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.server_error_no_recommendation), ShadowToast.getTextOfLatestToast());

        // The next search still opens its results.
        fillForm(searchForm(activity), airport("LAX", "Los Angeles", "United States"),
                airport("JFK", "New York", "United States"), inDays(10), inDays(17));
        // The second search must still start results, so the failure left nothing behind that
        // blocks it.
        tapScoutIt(searchForm(activity));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
    }

    @Test
    public void aTokenAnswerThatIsNotJsonLetsTheNextRequestGo() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes();
            // Status 200 with an HTML body makes the token call fail while reading the answer, not
            // on its status code.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // The old API base goes back in the finally block, so requests after this test reach the
        // usual server.
        String base = System.getProperty(VolleySingleton.API_BASE_PROPERTY);
        try {
            System.setProperty(VolleySingleton.API_BASE_PROPERTY, "http://127.0.0.1:" + page.getAddress().getPort());
            TokenManager.newInstance(RuntimeEnvironment.getApplication()).requestSabreAccessToken();
            assertTrue(waitFor(() -> !TokenManager.isRequestInProgress()));
        } finally {
            System.setProperty(VolleySingleton.API_BASE_PROPERTY, base);
            page.stop(0);
        }
        TokenManager.getTokenManager().validateAndRestartSabre();
        assertTrue(waitFor(SabreValues::isAccessTokenValid));
    }

    @Test
    public void hotelErrorsShowTheirMessages() throws Exception {
        // These messages are literal English, not the fare manager's resource strings: 404 gives
        // the first and 400 the second.
        HotelSearchManager hotels = HotelSearchManager.newInstance(RuntimeEnvironment.getApplication());
        answer(hotels, status(404));
        assertEquals("No information available.", ShadowToast.getTextOfLatestToast());
        answer(hotels, status(400));
        assertEquals("Server error.", ShadowToast.getTextOfLatestToast());
    }
}
