/*
 * Shows a fare search form with origin and destination airport fields, depart and return date
 * fields and a search button, and hands a validated flight to the hosting activity. An airport
 * counts as chosen only while its Airport object sits in the field's tag: a dropdown pick sets it,
 * any text edit clears it, and save and restore carry it as Gson JSON. Touching a date field asks
 * the activity to show a calendar, which reports back through onCalendarDone. Pressing the button
 * shrinks it with a spring. On release it validates the inputs and either starts the search or
 * shakes the faulty fields.
 */
package com.talsarex.android.farescout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.talsarex.android.farescout.data.flights.Airport;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.manager.AirportManager;
import com.talsarex.android.farescout.utility.DisplayUtility;
import com.talsarex.android.farescout.utility.FlightValidator;
import com.google.gson.Gson;

import java.util.Collection;

public class FareSearchFragment extends Fragment {
    public static final String LOG_TAG = FareSearchFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = FareSearchFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance and the saved state; the _AIRPORT keys hold Airport
     * objects as Gson JSON.
     */
    private static final String DEPART_KEY = "depart";
    private static final String RETURN_KEY = "return";
    private static final String ORIGIN_KEY = "origin";
    private static final String DESTINATION_KEY = "destination";
    private static final String ORIGIN_AIRPORT_KEY = "origin_airport";
    private static final String DESTINATION_AIRPORT_KEY = "destination_airport";

    static double TENSION = 800;      // Spring tension
    static double DAMPER = 35;        // Spring damping
    SpringSystem mSpringSystem;
    private Spring mSpring;
    private Unbinder unbinder;

    @BindView(R.id.title_destination) TextView destinationTitle;
    @BindView(R.id.title_origin) TextView originTitle;
    @BindView(R.id.title_depart) TextView departTitle;
    @BindView(R.id.title_return) TextView returnTitle;
    @BindView(R.id.input_destination) AutoCompleteTextView destinationView;
    @BindView(R.id.input_origin) AutoCompleteTextView originView;
    @BindView(R.id.dt_depart) EditText departView;
    @BindView(R.id.dt_return) EditText returnView;
    @BindView(R.id.button_scout_it) ImageView scoutItView;

    /**
     * Created in onCreateView; the text watcher checks it for null before requesting airport
     * lists.
     */
    AirportManager mAirportManager  = null;

    /**
     * Contract the hosting activity must implement; the fragment casts getActivity() to it when it
     * opens the calendar or starts a search.
     */
    public interface Callbacks {
        void showCalendar(String depart, String ret);
        void startSearchLowestFare(Flight flight);
    }

    /**
     * Packs the form values into the arguments Bundle, storing each airport as Gson JSON only when
     * it is non-null, so an absent airport leaves no key.
     */
    public static FareSearchFragment newInstance(String origin, String destination, String depart, String ret, Airport originAirport, Airport destinationAirport) {

        FareSearchFragment f = new FareSearchFragment();
        Bundle args = new Bundle();
        args.putString(ORIGIN_KEY, origin);
        args.putString(DESTINATION_KEY, destination);
        args.putString(DEPART_KEY, depart);
        args.putString(RETURN_KEY, ret);
        Gson gson = new Gson();
        if(originAirport != null) {
            String airportJson = gson.toJson(originAirport);
            args.putString(ORIGIN_AIRPORT_KEY, airportJson);
        }
        if(destinationAirport != null) {
            String airportJson = gson.toJson(destinationAirport);
            args.putString(DESTINATION_AIRPORT_KEY, airportJson);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * Empty public constructor, which the platform uses when it recreates the fragment.
     */
    public FareSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fare_search, container, false);
        // Fields are bound before any of them is used below; the returned unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        setRetainInstance(true);

        // Text is restored before setupAirportView attaches the text watcher, so restoring neither
        // clears the tag set just after it nor fires an airport lookup.
        if(savedInstanceState != null) {
            Gson gson = new Gson();
            // get origin and destination airports
            originView.setText(savedInstanceState.getString(ORIGIN_KEY, ""));
            String airportString = savedInstanceState.getString(ORIGIN_AIRPORT_KEY, "");
            // The empty default means a missing key skips deserialization and leaves the tag null,
            // which marks the field as an unresolved airport.
            if(airportString != null && airportString.length() > 0) {
                Airport origin = gson.fromJson(airportString, Airport.class);
                originView.setTag(origin);
            }
            destinationView.setText((savedInstanceState.getString(DESTINATION_KEY, "")));
            airportString = savedInstanceState.getString(DESTINATION_AIRPORT_KEY, "");
            if(airportString != null && airportString.length() > 0){
                Airport destination = gson.fromJson(airportString, Airport.class);
                destinationView.setTag(destination);
            }
            // dates
            departView.setText(savedInstanceState.getString(DEPART_KEY, ""));
            returnView.setText(savedInstanceState.getString(RETURN_KEY, ""));
        }

        // afterTextChanged fetches airport suggestions only once this manager is set.
        mAirportManager = AirportManager.newInstance(getActivity().getApplicationContext());
        setupAirportView(AirportManager.AirportType.ORIGIN_AIRPORT);
        setupAirportView(AirportManager.AirportType.DESTINATION_AIRPORT);
        setupScoutItSpring();
        // Letting the button take focus in touch mode lets onResume and onCalendarDone pull focus
        // off the text fields.
        scoutItView.setFocusableInTouchMode(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so restored airport text that has no restored Airport tag is
        // flagged straight away.
        showAirportErrors();
    }

    /**
     * A field is in error when it has text but no Airport tag, for example text typed by hand
     * rather than picked; an empty field is left to showNoDataErrors.
     */
    private void showAirportErrors() {
        // only need to do this for airports
        if(originView != null && originView.getTag() == null && originView.getText().length() != 0) {
            shakeError(originView, getActivity().getString(R.string.unknown_airport_code));
        }
        if(destinationView != null && destinationView.getTag() == null && destinationView.getText().length() != 0) {
            shakeError(destinationView, getActivity().getString(R.string.unknown_airport_code));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each text is saved as a string, empty when getText is null, and each tag only when one
        // is set; the null checks cover calls made after unbind has nulled the fields.
        super.onSaveInstanceState(outState);
        if(originView != null)
            outState.putString(ORIGIN_KEY, originView.getText() != null ? originView.getText().toString() : "");
        if(destinationView != null)
            outState.putString(DESTINATION_KEY, destinationView.getText() != null ? destinationView.getText().toString() : "");
        if(departView != null)
            outState.putString(DEPART_KEY, departView.getText() != null ? departView.getText().toString() : "");
        if(returnView != null)
            outState.putString(RETURN_KEY, returnView.getText() != null ? returnView.getText().toString() : "");
        Gson gson = new Gson();
        if(originView != null && originView.getTag() != null) {
            String airportJson = gson.toJson(originView.getTag());
            outState.putString(ORIGIN_AIRPORT_KEY, airportJson);
        }
        if(destinationView != null && destinationView.getTag() != null) {
            String airportJson = gson.toJson(destinationView.getTag());
            outState.putString(DESTINATION_AIRPORT_KEY, airportJson);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetDateTitles();
        // Moves focus to the button so no input field keeps focus when the screen returns.
        scoutItView.requestFocus();
    }

    private void resetDateTitles() {
        fadeTitle(departView, departTitle);
        fadeTitle(returnView, returnTitle);
    }

    /**
     * Shows the title with FadeInUp when the field has text and hides it with FadeOutDown when it
     * is empty; unlike resetAirportTitleDisplay, it replays even if the title is already in that
     * state.
     */
    private void fadeTitle(EditText view, TextView title) {
        if(view != null && title != null) {
            Techniques technique = Techniques.FadeOutDown;
            if (view.getText() != null && view.getText().length() > 0)
                technique = Techniques.FadeInUp;
            YoYo.with(technique)
                .duration(DisplayUtility.TITLE_FADE_TIME)
                .playOn(title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and listeners; after this the view fields are null, which is why
        // later callbacks check them.
        unbinder.unbind();
    }

    private void setupAirportView(AirportManager.AirportType type) {
        // Origin and destination share this setup; the type alone selects which field and title it
        // works on.
        final AutoCompleteTextView airportView = (type == AirportManager.AirportType.ORIGIN_AIRPORT) ? originView : destinationView;

        // capture the airport picked from the dropdown
        airportView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // capture the airport object
                Airport airport = (Airport) parent.getItemAtPosition(position);
                // put the codes in the field
                String code = airport.getCode().toUpperCase();
                // setText triggers the text watcher, which clears the tag, so the tag must be set
                // after it and not before.
                airportView.setText(code);
                airportView.setTag(airport);
                // Clears any earlier unknown-airport error now that a real airport is attached.
                airportView.setError(null);
                DisplayUtility.hideSoftKeyboard(getActivity());
            }
        });

        // set the airport text adapter
        setAirportAdapter(type);

        // add listener to clear tag on text change
        airportView.addTextChangedListener(new AirportTextWatcher(type, airportView));
        // add input validator
        airportView.setValidator(new AirportValidator(airportView, type));
    }

    public void setAirportAdapter(AirportManager.AirportType type) {
        AutoCompleteTextView airportView = (type == AirportManager.AirportType.ORIGIN_AIRPORT) ? originView : destinationView;
        // A null collection leaves the field's current adapter in place.
        Collection<Airport> airports = AirportManager.getAirports(type, false);
        if(airports != null){
            Airport[] data = new Airport[airports.size()];
            data = airports.toArray(data);
            ArrayAdapter<Airport> adapter = new AirportAdapter(getActivity(), data);
            airportView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades the title out when the field is emptied and in on the first character; lengths of 2
     * and up change nothing, so typing 'S' then 'SF' animates once. The alpha checks skip
     * replaying an animation whose end state is already shown.
     */
    private void resetAirportTitleDisplay(AirportManager.AirportType type, int length) {
        final TextView title = (type == AirportManager.AirportType.ORIGIN_AIRPORT) ? originTitle : destinationTitle;
        if(length <= 0) {
            if (title.getAlpha() != DisplayUtility.ALPHA_INVISIBLE) {
                YoYo.with(Techniques.FadeOutDown)
                    .duration(DisplayUtility.TITLE_FADE_TIME)
                    .playOn(title);
            }
        } else if(length == 1) {
            if(title.getAlpha() != DisplayUtility.ALPHA_VISIBLE) {
                YoYo.with(Techniques.FadeInUp)
                    .duration(DisplayUtility.TITLE_FADE_TIME)
                    .playOn(title);
            }
        }
    }

    /**
     * Only ACTION_DOWN opens the calendar and consumes the touch; for other actions false is
     * returned and the field's own handling continues.
     */
    @OnTouch({R.id.dt_depart, R.id.dt_return})
    public boolean getDate(View v, MotionEvent event) {
        boolean handled = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showCalendar();
                handled = true;
                break;
        }
        return handled;
    }

    // show calendar picker on date click
    private void showCalendar() {
        // The current field texts, or empty strings, are passed so the calendar can start from the
        // chosen dates; the result comes back through onCalendarDone.
        DisplayUtility.hideSoftKeyboard(getActivity());
        ((Callbacks) getActivity()).showCalendar(departView.getText() != null ? departView.getText().toString() : "", returnView.getText() != null ? returnView.getText().toString() : "");
    }

    // react to return from showCalendar
    public void onCalendarDone(String depart, String ret) {
        // The null checks cover a result that arrives after the view was unbound.
        if(departView != null) departView.setText(depart);
        if(returnView != null) returnView.setText(ret);
        if(scoutItView != null) scoutItView.requestFocus();
        resetDateTitles();
    }

    private void scoutIt() {
        Log.d(LOG_TAG, "Scout it button pressed.");
        // Tags are null unless an airport was picked from the dropdown and the text has not
        // changed since.
        Airport originAirport = (Airport)originView.getTag();
        Airport destAirport = (Airport)destinationView.getTag();
        // The picks are stored in the manager even when validation fails below.
        AirportManager.setSelectedDestination(destAirport);
        AirportManager.setSelectedOrigin(originAirport);
        String depart = departView.getText() != null ? departView.getText().toString() : "";
        String ret = returnView.getText() != null ? returnView.getText().toString() : "";

        // build and validate the flight object
        Flight flight = null;
        // Validation runs only when both airports are resolved; otherwise flight stays null and
        // the error branch runs.
        if(originAirport != null && destAirport != null) {
            flight = FlightValidator.validate(originAirport, destAirport, depart, ret);
        }

        if(flight != null) {
            ((Callbacks) getActivity()).startSearchLowestFare(flight);
        } else {
            // A null error string falls back to the generic check-flight-information message.
            String error = FlightValidator.getErrorString(getActivity(), null);
            if(error == null) error = getActivity().getString(R.string.check_flight_information);
            // Both checks run, so hand-typed airports get an error and empty fields shake, and
            // then one toast shows the message.
            showAirportErrors();
            showNoDataErrors();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
    }

    private void showNoDataErrors() {
        // Shakes each field whose text is empty, such as a missing return date, without setting an
        // error message.
        if(departView != null && departView.getText() != null && departView.getText().length() <= 0)
            YoYo.with(Techniques.Shake).duration(1000).playOn(departView);
        if(returnView != null && returnView.getText() != null && returnView.getText().length() <= 0)
            YoYo.with(Techniques.Shake).duration(1000).playOn(returnView);
        if(originView != null && originView.getText() != null && originView.getText().length() <= 0)
            YoYo.with(Techniques.Shake).duration(1000).playOn(originView);
        if(destinationView != null && destinationView.getText() != null && destinationView.getText().length() <= 0)
            YoYo.with(Techniques.Shake).duration(1000).playOn(destinationView);
    }

    /**
     * Sets the inline error, shakes the field for one second and hides the soft keyboard.
     */
    private void shakeError(EditText view, String error) {
        view.setError(error);
        YoYo.with(Techniques.Shake).duration(1000).playOn(view);
        DisplayUtility.hideSoftKeyboard(getActivity());
    }

    @OnTouch(R.id.button_scout_it)
    public boolean onScoutItTouch(View v, MotionEvent event) {
        // Press and release drive the spring; the search itself runs only on ACTION_UP, so a press
        // alone never starts it.
        boolean handled = false;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // compress it a little
                mSpring.setEndValue(1);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // pop it back out to its original size
                mSpring.setEndValue(0);
                scoutIt();
                handled = true;
                break;
        }
        return handled;
    }
    /**
     * Spring position 0 is rest and 1 is pressed; onScoutItTouch sets these end values, and the
     * listener turns the current position into a scale.
     */
    private void setupScoutItSpring() {
        // create a SpringSystem
        mSpringSystem  = SpringSystem.create();
        // create a Spring using the SpringSystem
        mSpring = mSpringSystem.createSpring();
        // setup spring tension
        mSpring.setSpringConfig(new SpringConfig(TENSION, DAMPER));
        // add a listener to the Spring
        mSpring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // Scale falls linearly from 1 at value 0 to 0.5 at value 1; for example, value 0.4
                // gives 1 - 0.2 = 0.8.
                float s = 1f - (.5f * value);
                scoutItView.setScaleX(s);
                scoutItView.setScaleY(s);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
    }
    // clear the tag on any change to the text
    private class AirportTextWatcher implements TextWatcher {
        /**
         * Each watcher is tied to one field and its type, so the shared callbacks know which title
         * to animate and which list to request.
         */
        AirportManager.AirportType type = null;
        EditText view = null;

        private AirportTextWatcher(AirportManager.AirportType type, EditText view) {
            this.type = type;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit, including setText from code, drops the Airport, so the field counts as
            // unresolved until a new dropdown pick.
            view.setTag(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The title animation runs on every change, but lookups start only at two or more
            // characters, so a single letter fetches nothing.
            resetAirportTitleDisplay(type, s.length());
            if (s.length() >= 2) {
                if(mAirportManager != null)
                    mAirportManager.requestAirportList(getActivity(), type, s.toString());
            }
        }
    }

    /**
     * AutoCompleteTextView consults this when it validates its text, such as on losing focus; a
     * field counts as valid only when it holds an Airport tag, whatever its text.
     */
    class AirportValidator implements AutoCompleteTextView.Validator {
        AirportManager.AirportType mType = null;
        EditText mView = null;

        public AirportValidator(EditText view, AirportManager.AirportType type) {
            mType = type;
            mView = view;
        }

        @Override
        public boolean isValid(CharSequence text) {
            return (mView.getTag() != null);
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            // Flags the field instead of correcting it; returning the text unchanged keeps what
            // was typed.
            shakeError(mView, getActivity().getString(R.string.unknown_location_name));
            return invalidText;
        }
    }
}
