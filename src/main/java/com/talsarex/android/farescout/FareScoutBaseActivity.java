package com.talsarex.android.farescout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talsarex.android.farescout.data.flights.BaseFare;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.data.hotels.HotelSearchCriteria;
import com.talsarex.android.farescout.manager.AirportManager;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.manager.TokenManager;
import com.talsarex.android.farescout.utility.FormatUtility;

/**
 * All activities that retrieve fare information will have a fare.
 * Put common fare functions in one place so they can be inherited.
 */
public abstract class FareScoutBaseActivity extends AppCompatActivity {
    //Constant Defaults
    private static final int MAX_TRIES = 25; //max try count

    // Top level objects used by the entire activity
    private static final String LOG_TAG = FareScoutBaseActivity.class.getSimpleName();

    /**
     * Sets up the given toolbar as the action bar with back navigation.
     */
    protected void configureToolbar(Toolbar toolbar) {
        // Custom Toolbar
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.fare_scout_title_text));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.fare_scout_title_text));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // use the custom toolbar
        if (getSupportActionBar() != null) formatActionBar();
    }

    /**
     * Shows the route of the current fare as the title and its dates as the subtitle.
     */
    protected void formatActionBar() {
        // Enable the up navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Flight flight = getFareFlight();
        if (flight != null){
            //get the title strings
            String subtitle = getToolbarTitles(flight);
            // Runs only when flight is non-null; configureToolbar calls this only once an action
            // bar exists.
            getSupportActionBar().setSubtitle(subtitle);
        }else{
            Log.e(LOG_TAG, "Fare not available so unable to format actionbar");
        }
    }


    protected String getToolbarTitles(Flight flight) {
        // The title is set here as a side effect; only the dates subtitle is returned.
        String formattedTitle = flight.getOrigin() + "\u2708" + flight.getDestination();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(formattedTitle);
        }
        //get the dates as well
        return FormatUtility.formatActionBarDates(isForecast(),flight.getDepartureDateTime(),flight.getReturnDateTime());
    }

    protected boolean isForecast(){
        //Determine if we are showing a lowest fare search
        return (LowestFareManager.getLowestFare() != null);
    }

    /**
     * A lowest-fare result takes priority over a bargain-finder fare; returns null when neither
     * has a flight.
     */
    public static Flight getFareFlight() {
        BaseFare fare = null;
        if (LowestFareManager.getLowestFare() != null) {
            fare = LowestFareManager.getLowestFare();
        }else if (BargainFinderMaxManager.getFare() != null){
            fare = BargainFinderMaxManager.getFare();
        }

        Flight flight = null;
        if (fare != null && fare.getFlight() != null) {
            flight = fare.getFlight();
            //NOTE: The Destination Airport is usually for the ActionBar
            flight.setDestAirport(AirportManager.getSelectedDestination());
        }
        return flight;
    }

    /**
     * Get Hotels entry point #1 from the Details activity where no hotel search criteria is availale,
     * Get it from the flight
     * @param view
     */
    public void shopHotels(View view){
        //clear the old results and prepare for the new results
        HotelSearchManager.clear();
        //Now search for hotels
        Flight flight = FareScoutBaseActivity.getFareFlight();
        HotelSearchManager.buildSearchCriteria(flight, true,false);  //Hotels are enabled
        doHotelSearch();
    }

    /**
     * Entry point #2 to search for hotels with the given criteria
     * @param activity
     * @param criteria
     */
    public void shopHotels(Activity activity,HotelSearchCriteria criteria){
        //Now search for hotels
        HotelSearchManager.clear();
        //update the criteria
        HotelSearchManager.setCriteria(criteria);
        doHotelSearch();
    }

    private boolean doHotelSearch() {
        //initialize counts and booleans
        resetAsyncCounts();
        validateConnection(true);//validate and restart if necessary

        boolean result = true;
        // Make sure the handler exists
        if (handler != null) {
            // Removes any pending run first, so repeated taps do not start overlapping search
            // loops.
            handler.removeCallbacks(shoppingRunnable);
            startProgressDialog("Scouting Hotels...");
            // Posted, not run, so the progress dialog shows before the search begins.
            handler.post(shoppingRunnable);
        } else {
            Toast.makeText(this, "Unable to Shop for Hotels.", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * Reset the counts back to start for a new hotel search
     */
    private void resetAsyncCounts() {
        tryCount = 0;
        hardStop = false;
    }

    /**
     * Call back from AsyncTask objects shoppingRunnable when it has been determined that the hotel search is completed.
     */

    public void onHotelSearchCompleted() {
        //Stop the progress dialog
        stopProgressDialog();
        // Remove Any callbacks from the handler
        if (handler != null) handler.removeCallbacks(shoppingRunnable);
        //update the details
        if (HotelSearchManager.hotelsAreAvailable()) {
            Intent intent = new Intent(this, ShopHotelsActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Unable to Scout Hotels.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the reference without dismissing any earlier dialog.
     */
    void startProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Make sure we have a valid token and then start running (re-use this logic)
     *
     * @param silent
     */
    private void validateConnection(boolean silent) {
        mTokenManager = TokenManager.newInstance(getApplicationContext());
        if (mTokenManager != null && !mTokenManager.validateAndRestartSabre() && !silent) {
            Toast.makeText(this, getString(R.string.oops_delay_try_again), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Polling delay in ms, 0 meaning stop. Example: no results, try 1 waits 4000, tries 2 to 25
     * wait 800 each, try 26 gives up; results on try 1 still wait 4000, later ones stop at once.
     */
    private long determineTimeToSleep(boolean hardStop) {
        long sleepTime = 4000;
        if (hardStop) {
            tryCount = 0;
            sleepTime = 0;
        } else {
            tryCount++;
            if (!HotelSearchManager.hotelsAreAvailable()) {
                if (tryCount > MAX_TRIES) {
                    //cancel this task --- give up
                    sleepTime = 0;
                    totalResponseTime = 0;
                } else if (tryCount > 1) {
                    //shorter sleep after the first try
                    sleepTime = 800;
                }
            } else {
                sleepTime = (tryCount > 1) ? 0 : 4000;
                //results are available
            }
            //need to add the sleep time to the total response time.
            totalResponseTime += sleepTime;
        }
        return sleepTime;
    }

    /**
     * Does no background work; onPostExecute only serves to schedule the next poll on the UI
     * thread.
     */
    private class GoShopping extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        //Anything that needs to be run on the Main thread (UI) thread
        @Override
        protected void onPostExecute(Void result) {
            if (HotelSearchManager.hotelsAreAvailable()) {
                //yes we have results we can stop
                hardStop = true;
            }
            long sleepTime = determineTimeToSleep(hardStop);
            //kick off shopping
            if (sleepTime > 0) {
                // Re-posts the runnable, so each poll both re-searches and re-checks, until a zero
                // delay ends the loop.
                handler.postDelayed(shoppingRunnable, sleepTime);
            } else {
                // Reached both on success and on giving up; onHotelSearchCompleted decides which
                // by checking for hotels.
                onHotelSearchCompleted();
            }
        }
    }

    /********************************* Threading/Async  Objects  ***************************************/


    final Handler handler = new Handler();
    ProgressDialog progressDialog = null;
    final Runnable shoppingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!HotelSearchManager.hotelsAreAvailable()) {
                //Runnable to get things started
                HotelSearchManager mHotelSearchManager = HotelSearchManager.newInstance(getApplicationContext());
                if (mHotelSearchManager != null) {
                    // getParent is null unless this activity is embedded in another, so
                    // searchHotels may receive null.
                    mHotelSearchManager.searchHotels(FareScoutBaseActivity.this.getParent());
                }
                GoShopping shoppingTask = new GoShopping();
                shoppingTask.execute();
            } else {
                // Results were already present, so the loop ends without another search.
                hardStop = true;
                onHotelSearchCompleted();
            }
        }
    };
    int tryCount = 0;
    /**
     * Accumulates the delays slept; reset to 0 when polling gives up.
     */
    long totalResponseTime = 0;
    boolean hardStop = false;
    TokenManager mTokenManager = null;
}
