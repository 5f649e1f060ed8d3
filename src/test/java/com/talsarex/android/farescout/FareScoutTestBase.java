package com.talsarex.android.farescout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.talsarex.android.farescout.client.SabreValues;
import com.talsarex.android.farescout.data.flights.Airport;
import com.talsarex.android.farescout.utility.FormatUtility;
import com.talsarex.android.farescout.client.VolleySingleton;
import com.talsarex.android.farescout.manager.AirportManager;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.BaseFareManager;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.manager.PlaceSearchManager;
import com.talsarex.android.farescout.manager.TokenManager;
import com.talsarex.android.farescout.manager.VolleyBasedManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in web service once per JVM (stubs/service), points the app's API calls and
 * Sabre credentials at it, and clears the managers' static state before each test, as a fresh
 * app start would find it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FareScoutTestBase {

    static {
        // System properties are shared by the whole JVM. Checking here means a second test class,
        // or a base URL given on the command line, does not start the service again.
        if (System.getProperty(VolleySingleton.API_BASE_PROPERTY) == null) {
            System.setProperty(VolleySingleton.API_BASE_PROPERTY, startStandIn());
            // These are set only together with a started service, so a base URL given from outside
            // keeps its own credentials.
            System.setProperty("sabre.client.id", "V1:farescout:DEVCENTER:EXT");
            System.setProperty("sabre.client.secret", "test-secret");
        }
    }

    static String startStandIn() {
        try {
            // The service's first line of output must contain its base URL; stderr is merged into
            // stdout, so an early error becomes that first line.
            Process process = new ProcessBuilder("java", "stubs/service/standin/StandInService.java", "0")
                    .redirectErrorStream(true).start();
            // Destroys the child process when the JVM exits, so no service outlives the run.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            return line.substring(line.indexOf("http://"));
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in service did not start", e);
        }
    }

    @Before
    public void resetAppState() throws Exception {
        // Each class whose static state the app keeps must be listed here, or its state leaks from
        // one test into the next.
        for (Class<?> c : new Class<?>[] {TokenManager.class, SabreValues.class, VolleySingleton.class,
                VolleyBasedManager.class, BaseFareManager.class, LowestFareManager.class,
                BargainFinderMaxManager.class, AirportManager.class, HotelSearchManager.class,
                PlaceSearchManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final fields cannot be set and String fields are kept. Every other static field
                // must be a boolean, a long or a reference, because setting null on any other
                // primitive throws.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() != String.class) {
                    f.setAccessible(true);
                    // The queue is cancelled and stopped before its reference is dropped, because
                    // its threads would otherwise still deliver answers.
                    if (f.get(null) instanceof VolleySingleton) {
                        // Answers to an earlier test's requests must not reach this one.
                        ((VolleySingleton) f.get(null)).getRequestQueue().cancelAll(request -> true);
                        ((VolleySingleton) f.get(null)).getRequestQueue().stop();
                    }
                    // These are the values a freshly loaded class has.
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == long.class ? 0L : null);
                }
            }
        }
    }

    /**
     * Launches the activity that the manifest's launcher intent names.
     */
    static Activity launch() throws ClassNotFoundException {
        // This is null when the manifest names no launcher activity, and the next line then
        // throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and makes the activity visible, as a real
        // launch does.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * The activity must be a FareSearchActivity. The result is null if no fragment is added under
     * this tag.
     */
    static FareSearchFragment searchForm(Activity activity) {
        return (FareSearchFragment) ((FareSearchActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(FareSearchFragment.FRAGMENT_TAG);
    }

    static Airport airport(String code, String city, String country) {
        Airport airport = new Airport();
        airport.setCode(code);
        airport.setCity(city);
        airport.setCountry(country);
        return airport;
    }

    /** A date the given number of days from today, as the search form holds it. */
    static String inDays(int days) {
        // inDays(0) is today.
        return FormatUtility.formatCalendarDate(FormatUtility.addDays(new Date(), days));
    }

    /** Fills the form as a user's picks leave it: airport codes as text, the Airports as tags. */
    static void fillForm(FareSearchFragment form, Airport origin, Airport destination, String depart, String ret) {
        // The text alone is not a pick: the Airport tag is what marks the field as picked, as
        // typedButUnpickedAirportIsFlagged shows.
        form.originView.setText(origin.getCode());
        form.originView.setTag(origin);
        form.destinationView.setText(destination.getCode());
        form.destinationView.setTag(destination);
        form.onCalendarDone(depart, ret);
    }

    static void touch(View view, int action) {
        // The arguments to obtain are: down time 0, event time 0, the action, x 0, y 0 and meta
        // state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void tapScoutIt(FareSearchFragment form) {
        // Both the press and the release are sent, as a finger does.
        touch(form.scoutItView, MotionEvent.ACTION_DOWN);
        touch(form.scoutItView, MotionEvent.ACTION_UP);
    }

    /**
     * Searches from the launched form as a user does, and returns the intent that the search
     * started (the results screen).
     */
    static Intent search(Airport origin, Airport destination, int departIn, int returnIn) throws Exception {
        Activity activity = launch();
        fillForm(searchForm(activity), origin, destination, inDays(departIn), inDays(returnIn));
        tapScoutIt(searchForm(activity));
        // The wait's result is not checked, so after 20 s without a start this method returns
        // null.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a row of the field's dropdown, as a tap on it does. */
    static void pick(AutoCompleteTextView field, View row, int position) throws Exception {
        field.showDropDown();
        // mPopup is a private field of AutoCompleteTextView. It is read after showDropDown because
        // the popup's list view is null until the popup is shown.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(field)).getListView().performItemClick(row, position, position);
    }

    /**
     * Runs the main looper, moving its clock on by 100 ms a step, until the condition holds or
     * 20 s of real time pass; answers from the stand-in arrive on Volley's threads meanwhile.
     */
    static boolean waitFor(BooleanSupplier condition) {
        // The deadline is in real time, independent of the looper clock that idleFor moves on.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // This runs the main-thread tasks that fall due, including answers that Volley has
            // posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                // The short sleep gives Volley's threads time to work between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }
}
