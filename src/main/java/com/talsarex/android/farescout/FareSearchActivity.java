/*
 * Hosts the fare search form and its date calendar as stacked fragments, starts a fare search and
 * waits on the main thread for a fare before opening the results screen. startSearchLowestFare
 * clears the managers' previous fares, starts one of two searches, shows an animated dialog and
 * posts animationRunnable. Each poll runs a no-op AsyncTask whose onPostExecute asks
 * determineTimeToSleep for a delay, then either reposts the runnable or calls stopPlaney. The poll
 * reads the static fare getters of LowestFareManager and BargainFinderMaxManager, plus the shared
 * tryCount and hardStop fields, so a stale fare or an unreset flag changes when polling ends.
 */
package com.talsarex.android.farescout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.crashlytics.android.Crashlytics;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.manager.AirportManager;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.BaseFareManager;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.manager.TokenManager;

import io.fabric.sdk.android.Fabric;

public class FareSearchActivity extends AppCompatActivity implements FareSearchFragment.Callbacks,
		FlightCalendarFragment.Callbacks, BargainFinderMaxManager.Callbacks {

	public static final String LOG_TAG = FareSearchActivity.class.getSimpleName();
	private final static int SIXTY_DAYS = 60;

	// Maximum number of polls while waiting for a fare. The tryCount is incremented on every poll.
	private static final int MAX_TRIES = 26;

	private static Flight mThisFlight = null;
	TokenManager mTokenManager = null;
	LowestFareManager mLowestFareManager = null;
	BargainFinderMaxManager mBargainFinderMaxManager = null;
	HotelSearchManager mHotelSearchManager = null;

	/**
	 * Progress dialog for the current search; it is replaced on each search and dismissed in
	 * stopPlaney.
	 */
	Dialog dialog;

	Context mContext;

	/**
	 * Number of polls in the current search; stopPlaney and a cancel reset it to 0 so the next
	 * search's first poll counts as 1.
	 */
	int tryCount = 0;
	/**
	 * Sum of the delays returned by determineTimeToSleep; it is zeroed only when the retry limit
	 * is passed.
	 */
	long totalResponseTime = 0;
	/**
	 * Set by onCancelRequest and read at the next poll, so a cancel takes effect after the pending
	 * delay of up to 3000 ms.
	 */
	boolean hardStop = false;

	/**
	 * Created during construction on the main thread, so every repost of animationRunnable runs
	 * there too.
	 */
	final Handler handler = new Handler();
	final Runnable animationRunnable = new Runnable() {
		public void run() {
			SpinPlaneyWhileGettingFares spinnerTask = new SpinPlaneyWhileGettingFares();
			spinnerTask.execute();
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics.Builder().disabled(false).build());

		setContentView(R.layout.activity_main);

		mContext = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.fare_scout_results_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(ContextCompat.getDrawable(this, R.drawable.ic_toolbar));
		toolbar.setTitle(null);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);

		mTokenManager = TokenManager.newInstance(getApplicationContext());
		if (mTokenManager != null) {
			mTokenManager.onCreate();
		}

		mBargainFinderMaxManager = BargainFinderMaxManager.newInstance(getApplicationContext());
		BaseFareManager.setActivity(this);
		mLowestFareManager = LowestFareManager.newInstance(getApplicationContext());

		// After recreation the fragment manager restores the form fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			// The tag is also used as the back-stack name, which is what isActiveFragment compares
			// against.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fare_search_container, FareSearchFragment.newInstance("", "", "", "", null, null),
							FareSearchFragment.FRAGMENT_TAG)
					.addToBackStack(FareSearchFragment.FRAGMENT_TAG)
					.commit();
		}

		mHotelSearchManager = HotelSearchManager.newInstance(getApplicationContext());
	}

	@Override protected void onRestart() {
		super.onRestart();
		mTokenManager = TokenManager.newInstance(getApplicationContext());
		if (mTokenManager != null) {
			mTokenManager.onRestart();
		}
		mBargainFinderMaxManager = BargainFinderMaxManager.newInstance(getApplicationContext());
		mLowestFareManager = LowestFareManager.newInstance(getApplicationContext());
		mHotelSearchManager = HotelSearchManager.newInstance(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Popping the form fragment would leave the container empty, so back on the form sends the
		// user to the home screen instead.
		if (isActiveFragment(FareSearchFragment.FRAGMENT_TAG)) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns false on an empty back stack; otherwise it matches tag against the name of the top
	 * entry, which equals its fragment tag because each add uses the same string for both.
	 */
	public boolean isActiveFragment(String tag) {
		boolean isActive;
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			isActive = false;
		} else {
			String topTag = getSupportFragmentManager()
					.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() -
							1).getName();
			isActive = tag.contentEquals(topTag);
		}
		return isActive;
	}

	@Override public void showCalendar(String departDate, String returnDate) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_down, R.anim.slide_up, R.anim.slide_down, R
						.anim.slide_up)
				.add(R.id.fare_search_container, FlightCalendarFragment.newInstance(departDate,
						returnDate), FlightCalendarFragment.FRAGMENT_TAG)
				.addToBackStack(FlightCalendarFragment.FRAGMENT_TAG)
				.commit();
	}

	public void airportUpdated(AirportManager.AirportType type) {
		//Grab handle to FareSearch Fragment
		FareSearchFragment frag = (FareSearchFragment)
				getSupportFragmentManager().findFragmentByTag(FareSearchFragment.FRAGMENT_TAG);
		// Does nothing if the form fragment is not attached.
		if (frag != null) {
			switch (type) {
				case ORIGIN_AIRPORT:
					frag.setAirportAdapter(AirportManager.AirportType.ORIGIN_AIRPORT);
					break;
				case DESTINATION_AIRPORT:
					frag.setAirportAdapter(
							AirportManager.AirportType.DESTINATION_AIRPORT);
					break;
			}
		}
	}

	@Override public void onDatesSelected(String departDate, String returnDate) {
		FareSearchFragment frag = (FareSearchFragment) getSupportFragmentManager()
				.findFragmentByTag(FareSearchFragment.FRAGMENT_TAG);
		if (frag != null) {
			// The form gets the dates before the calendar is removed.
			frag.onCalendarDone(departDate, returnDate);
		}
		// The calendar is on top here, so this pops it and does not take the home-screen branch.
		onBackPressed();
	}

	@Override public void startSearchLowestFare(Flight flight) {
		mThisFlight = flight;
		// A cancel stops only the search it came in; each new search starts uncancelled.
		hardStop = false;
		System.gc();

		showPlaneyDialog();
		// Validate connection is good with Sabre
		validateConnection(true);

		// Both getters are polled for a non-null fare, so a fare left from an earlier search would
		// end this search's wait on the first check.
		clearPreviousSearch();

		boolean isUSFlight = flight.isUSFlight();
		boolean isWithin60Days = flight.isWithinDays(SIXTY_DAYS);

		// A US flight within 60 days goes to the forecast search; any other flight, or a missing
		// lowest-fare manager, goes to Bargain Finder Max.
		if (mLowestFareManager != null && isUSFlight && isWithin60Days) {
			mLowestFareManager.searchForecast(flight);
		} else if (mBargainFinderMaxManager != null) {
			mBargainFinderMaxManager.searchBargainFinderMax(flight);
		}

		// Starts the polling loop; see SpinPlaneyWhileGettingFares and determineTimeToSleep.
		handler.post(animationRunnable);
	}

	private void showPlaneyDialog() {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_animation);

		ImageView imageView = (ImageView) dialog.findViewById(R.id.planey_animation_view);
		GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
		Glide.with(this)
				.load(R.raw.planey)
				.into(imageViewTarget);

		dialog.show();
	}

	private void validateConnection(boolean silent) {
		// With silent set to true, a failed validation shows no toast and the search continues
		// anyway.
		if (!mTokenManager.validateAndRestartSabre()) {
			if (!silent) {
				Toast.makeText(this, getString(R.string.oops_delay_try_again), Toast
						.LENGTH_LONG).show();
				return;
			}
		}
	}

	private void clearPreviousSearch() {
		LowestFareManager.clear();
		BargainFinderMaxManager.clear();
	}

	private void endSearchLowestFare() {
		System.gc();

		// A fare from either manager counts as a result.
		if (LowestFareManager.getLowestFare() == null && BargainFinderMaxManager.getFare() ==
				null) {
			Toast.makeText(getApplicationContext(), getString(R.string.oops_delay_try_again),
					Toast.LENGTH_LONG).show();
			// Lowest fare isn't found
			Log.e(LOG_TAG, "A Fare was not returned in time by the server.");

		} else {
			// Show results
			Intent goResults = new Intent(this, SearchResultsActivity.class);
			startActivity(goResults);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class SpinPlaneyWhileGettingFares extends AsyncTask<Void, Void, Void> {

		@Override protected Void doInBackground(Void... voids) {

			return null;
		}

		/**
		 * Runs on the main thread, so the fare check and the repost happen on the same thread as
		 * the UI.
		 */
		protected void onPostExecute(Void result) {
			long timeToSleep = determineTimeToSleep(hardStop);
			if (timeToSleep > 0) {
				handler.postDelayed(animationRunnable, timeToSleep);
			} else {
				stopPlaney(hardStop);
			}
		}
	}

	@Override public void onCancelRequest() {
		hardStop = true;
	}

	/**
	 * Resetting tryCount and removing pending callbacks stops any queued poll from restarting the
	 * loop; a cancelled search closes the dialog without a toast or results screen.
	 */
	private void stopPlaney(boolean hardStop) {
		tryCount = 0;
		if (dialog != null) {
			dialog.dismiss();
		}
		System.gc();

		handler.removeCallbacks(animationRunnable);

		if (!hardStop) {
			endSearchLowestFare();
		}
	}

	/**
	 * Returns the delay before the next poll, or 0 to stop. With no fare, poll 1 waits 3000 ms,
	 * polls 2 to 26 wait 500 ms each, and poll 27 returns 0, which is 3000 + 25 × 500 = 15500 ms
	 * of waiting at most.
	 */
	private long determineTimeToSleep(boolean hardStop) {
		long sleepTime = 3000;

		if (hardStop) {
			sleepTime = 0;
			tryCount = 0;
		} else {
			tryCount++;

			if (LowestFareManager.getLowestFare() == null && BargainFinderMaxManager
					.getFare() == null) {
				if (tryCount > MAX_TRIES) {    // Stop after MAX_TRIES
					sleepTime = 0;
					totalResponseTime = 0;
				} else {
					if (tryCount > 1) {
						// While waiting for a valid response, poll every 1/2 second.
						sleepTime = 500;
					}
				}
			} else {
				// When a fare is already there, the first poll still waits 3000 ms and the second
				// returns 0, so the dialog stays up for about three seconds.
				if (tryCount <= 1) {

					// There is outstanding data when show screen is entered (maybe a previous search
					// that was bypassed). This tryCount will force planey to show up regardless so
					// users can see his good looks.
					sleepTime = 3000L;

					Log.i(LOG_TAG, "Faking it for 3 seconds so planey can show off");
				} else {
					sleepTime = 0;
				}
			}

			// Keep count of total response time.
			totalResponseTime += sleepTime;
		}

		return sleepTime;
	}
}
