/*
 * Drives the flight search screen as a user would and checks what each path leaves behind. Each
 * test launches the launcher activity, fills the form through its fields or through
 * onCalendarDone, taps Scout It, and then waits on the main looper for a started activity or a
 * toast. The results are read from the managers' static state: LowestFareManager holds a forecast
 * fare and BargainFinderMaxManager holds the other kind, and each test expects exactly one of them
 * to be set. The calendar tests find day cells by walking the view tree, and they use reflection
 * because the cell descriptor's methods are not public.
 */
package com.talsarex.android.farescout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talsarex.android.farescout.client.SabreValues;
import com.talsarex.android.farescout.data.flights.Airport;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.BaseFareManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.utility.FormatUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Date;

/**
 * The search screen's jobs, run as a user runs them, against the stand-in service.
 */
public class FareSearchTest extends FareScoutTestBase {
    /**
     * Country passed to airport(); the forecast path needs both airports in this country.
     */
    static final String US = "United States";

    @Test
    public void launcherShowsTheSearchFormAndGetsAToken() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof FareSearchActivity);
        // All five form controls must be visible right after launch.
        for (int id : new int[] {R.id.input_origin, R.id.input_destination, R.id.dt_depart, R.id.dt_return, R.id.button_scout_it}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The token request runs asynchronously after launch, so the test polls rather than
        // checking once.
        assertTrue(waitFor(SabreValues::isAccessTokenValid));
    }

    @Test
    public void typingTwoLettersListsAirportsAndAPickKeepsTheAirport() throws Exception {
        FareSearchFragment form = searchForm(launch());
        // The airport list fills asynchronously from the service, so the count is polled until
        // rows arrive.
        form.originView.setText("LA");
        assertTrue(waitFor(() -> form.originView.getAdapter().getCount() > 0));
        ListAdapter adapter = form.originView.getAdapter();
        // Keeps the index of the last row whose code is LAX.
        int lax = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("LAX".equals(((Airport) adapter.getItem(i)).getCode())) lax = i;
        }
        // Builds the row as the dropdown would and checks its two text lines.
        View row = adapter.getView(lax, null, new FrameLayout(form.getActivity()));
        assertEquals("LAX - Los Angeles International", ((TextView) row.findViewById(R.id.airport_description)).getText().toString());
        assertEquals("Los Angeles", ((TextView) row.findViewById(R.id.location_description)).getText().toString());

        // Goes through the dropdown's list click, so the field's own selection handling runs. It
        // leaves only the code as text, and the tag holds the whole Airport.
        pick(form.originView, row, lax);
        assertEquals("LAX", form.originView.getText().toString());
        assertEquals("Los Angeles", ((Airport) form.originView.getTag()).getCity());
    }

    @Test
    public void typedButUnpickedAirportIsFlagged() throws Exception {
        FareSearchFragment form = searchForm(launch());
        form.originView.setText("Nowhere");
        // Validation on its own flags the text as an unknown location name.
        form.originView.performValidation();
        assertEquals(form.getString(R.string.unknown_location_name), form.originView.getError().toString());
        tapScoutIt(form);
        // Scout It then flags a different error, unknown airport code, on the same field.
        assertEquals(form.getString(R.string.unknown_airport_code), form.originView.getError().toString());
    }

    /** Taps the form's depart date and returns the calendar that opens. */
    static FlightCalendarFragment openCalendar(FareSearchActivity activity, FareSearchFragment form) {
        // A touch-down alone opens the calendar; no click is sent.
        touch(form.departView, MotionEvent.ACTION_DOWN);
        // The fragment switch is asynchronous, so the test waits until the calendar is the active
        // fragment.
        waitFor(() -> activity.isActiveFragment(FlightCalendarFragment.FRAGMENT_TAG));
        return (FlightCalendarFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FlightCalendarFragment.FRAGMENT_TAG);
    }

    @Test
    public void calendarPicksBothDatesAndFillsTheForm() throws Exception {
        FareSearchActivity activity = (FareSearchActivity) launch();
        FareSearchFragment form = searchForm(activity);
        FlightCalendarFragment calendar = openCalendar(activity, form);
        Date depart = FormatUtility.addDays(new Date(), 10);
        Date ret = FormatUtility.addDays(new Date(), 17);
        // The first tap sets only the departure; the return stays empty until the second tap.
        assertTrue(clickDay(calendar.calendarWidget, depart));
        assertEquals(inDays(10), calendar.departView.getText().toString());
        assertEquals("", calendar.returnView.getText().toString());
        assertTrue(clickDay(calendar.calendarWidget, ret));
        assertEquals(inDays(17), calendar.returnView.getText().toString());

        // Done returns to the form, which must then show both picked dates.
        calendar.doneView.performClick();
        waitFor(() -> activity.isActiveFragment(FareSearchFragment.FRAGMENT_TAG));
        assertTrue(activity.isActiveFragment(FareSearchFragment.FRAGMENT_TAG));
        assertEquals(inDays(10), form.departView.getText().toString());
        assertEquals(inDays(17), form.returnView.getText().toString());
    }

    @Test
    public void calendarPreselectsOnlyDatesThatAreStillShown() throws Exception {
        ActivityController<FareSearchActivity> controller = Robolectric.buildActivity(FareSearchActivity.class).setup();
        FareSearchFragment form = searchForm(controller.get());
        // The departure picked earlier is today now.
        form.onCalendarDone(inDays(0), inDays(3));
        FlightCalendarFragment calendar = openCalendar(controller.get(), form);
        assertTrue(calendar.calendarWidget.getSelectedDates().isEmpty());
        calendar.doneView.performClick();

        // Dates 3 and 5 days out are still shown, so the 3-day departure comes back as the first
        // selected date.
        form.onCalendarDone(inDays(3), inDays(5));
        calendar = openCalendar(controller.get(), form);
        assertEquals(inDays(3), FormatUtility.formatCalendarDate(calendar.calendarWidget.getSelectedDates().get(0)));
        // Tapping day 10 after the preselection makes it the new departure.
        assertTrue(clickDay(calendar.calendarWidget, FormatUtility.addDays(new Date(), 10)));
        // After a recreate the calendar keeps the departure text but has no selected dates.
        controller.recreate();
        calendar = (FlightCalendarFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(FlightCalendarFragment.FRAGMENT_TAG);
        assertEquals(inDays(10), calendar.departView.getText().toString());
        assertTrue(calendar.calendarWidget.getSelectedDates().isEmpty());
    }

    /** Taps the calendar's cell for the day, as a finger would; its tag describes the cell. */
    static boolean clickDay(View view, Date day) throws Exception {
        // Searches depth first and clicks the first cell whose tag is a MonthCellDescriptor for
        // the day; it returns false if none matches.
        Object cell = view.getTag();
        if (cell != null && cell.getClass().getSimpleName().equals("MonthCellDescriptor")) {
            Method getDate = cell.getClass().getDeclaredMethod("getDate");
            Method isCurrentMonth = cell.getClass().getDeclaredMethod("isCurrentMonth");
            getDate.setAccessible(true);
            isCurrentMonth.setAccessible(true);
            // Days from neighbouring months also appear in a month's grid, so only the
            // current-month cell counts. Dates are compared as formatted strings so that the time
            // of day is ignored.
            if ((Boolean) isCurrentMonth.invoke(cell) && FormatUtility.formatCalendarDate((Date) getDate.invoke(cell))
                    .equals(FormatUtility.formatCalendarDate(day))) {
                return view.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickDay(((ViewGroup) view).getChildAt(i), day)) return true;
            }
        }
        return false;
    }

    @Test
    public void missingInformationToastsAndSearchesNothing() throws Exception {
        Activity activity = launch();
        FareSearchFragment form = searchForm(activity);
        // An empty return date counts as missing information: the user gets a toast and no search
        // starts.
        form.onCalendarDone(inDays(5), "");
        tapScoutIt(form);
        assertEquals(activity.getString(R.string.missing_flight_information), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void usFlightWithinSixtyDaysGetsAForecastAndOpensResults() throws Exception {
        Activity activity = launch();
        fillForm(searchForm(activity), airport("LAX", "Los Angeles", US), airport("JFK", "New York", US), inDays(10), inDays(17));
        tapScoutIt(searchForm(activity));
        // The animation dialog is checked straight after the tap, before any answer arrives.
        Dialog planey = ShadowDialog.getLatestDialog();
        assertTrue(planey.isShowing() && planey.findViewById(R.id.planey_animation_view) != null);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // Once the results screen starts, the dialog must be gone.
        assertFalse(planey.isShowing());
        assertEquals(SearchResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("JFK", LowestFareManager.getLowestFare().getFlight().getDestination());
        assertNotNull(LowestFareManager.getLowestFare().getForecast());
        // Only the forecast path ran, so no BargainFinderMax fare is set.
        assertNull(BargainFinderMaxManager.getFare());
    }

    @Test
    public void flightsOutsideTheForecastGoToBargainFinderMax() throws Exception {
        Activity activity = launch();
        FareSearchFragment form = searchForm(activity);
        // A destination outside the US skips the forecast.
        fillForm(form, airport("LAX", "Los Angeles", US), airport("LHR", "London", "United Kingdom"), inDays(10), inDays(17));
        tapScoutIt(form);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertNull(LowestFareManager.getLowestFare());
        assertEquals("LHR", BargainFinderMaxManager.getFare().getFlight().getDestination());
        // Takes the first started intent off the queue, so the next peek sees only the second
        // search.
        shadowOf(activity).getNextStartedActivity();

        // A US route 90 days out also skips the forecast, while the 10-day US case above gets one.
        fillForm(form, airport("LAX", "Los Angeles", US), airport("JFK", "New York", US), inDays(90), inDays(97));
        tapScoutIt(form);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertNull(LowestFareManager.getLowestFare());
        assertEquals("JFK", BargainFinderMaxManager.getFare().getFlight().getDestination());
    }

    @Test
    public void forecastNotFoundFallsBackToBargainFinderMax() throws Exception {
        Activity activity = launch();
        // The stand-in has no forecast for a route from an airport to itself.
        fillForm(searchForm(activity), airport("DEN", "Denver", US), airport("DEN", "Denver", US), inDays(10), inDays(17));
        tapScoutIt(searchForm(activity));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertNull(LowestFareManager.getLowestFare());
        assertEquals("DEN", BargainFinderMaxManager.getFare().getFlight().getOrigin());
    }

    @Test
    public void unauthorizedForecastGetsANewTokenAndRetries() throws Exception {
        Activity activity = launch();
        assertTrue(waitFor(SabreValues::isAccessTokenValid));
        // A rejected token must cause a fresh token fetch and a retry of the forecast request.
        SabreValues.setAccessToken("expired-token");
        fillForm(searchForm(activity), airport("LAX", "Los Angeles", US), airport("JFK", "New York", US), inDays(10), inDays(17));
        tapScoutIt(searchForm(activity));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertNotNull(LowestFareManager.getLowestFare());
        assertEquals("New York", BaseFareManager.getCurrentFlight().getLocation());
        // The retry leaves a valid token that differs from the rejected one.
        assertTrue(SabreValues.isAccessTokenValid() && !"expired-token".equals(SabreValues.getAccessToken()));

        shadowOf(activity).getNextStartedActivity();
        // The token is expired again for the non-US route, so the BargainFinderMax path must
        // recover the same way.
        SabreValues.setAccessToken("expired-token");
        fillForm(searchForm(activity), airport("LAX", "Los Angeles", US), airport("LHR", "London", "United Kingdom"), inDays(10), inDays(17));
        tapScoutIt(searchForm(activity));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("LHR", BargainFinderMaxManager.getFare().getFlight().getDestination());
    }

    @Test
    public void noFareInTimeShowsTheOopsToast() throws Exception {
        Activity activity = launch();
        // The stand-in knows no such airport, so neither search finds a fare.
        fillForm(searchForm(activity), airport("LAX", "Los Angeles", US), airport("XXX", "Atlantis", "Atlantis"), inDays(10), inDays(17));
        tapScoutIt(searchForm(activity));
        // The toast comes after the search gives up, so its text is polled rather than checked
        // once.
        assertTrue(waitFor(() -> activity.getString(R.string.oops_delay_try_again).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
