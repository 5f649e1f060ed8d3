package com.talsarex.android.farescout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talsarex.android.farescout.data.hotels.Place;
import com.talsarex.android.farescout.manager.PlaceSearchManager;
import com.talsarex.android.farescout.utility.DisplayUtility;

/**
 * Dialog for picking a new hotel location; the host activity must implement Callbacks or the
 * button handlers throw ClassCastException.
 */
public class ChangeHotelLocationDialog extends DialogFragment {
    // Constants
    static final String LOG_TAG = ChangeHotelLocationDialog.class.getSimpleName();
    public static String ARG_HINT = "arg_location_hint";
    String mHint = ""; //the hint for the autocomplete location view
    View mView = null;

    //package scoped so that the implementing activities have access: On new Location Entered
    public interface Callbacks {
        public void onNewLocationEntered(Place place);
        public void onNewLocationCanceled();
    }

    @Override
    public void setArguments(Bundle args){
        super.setArguments(args);
        if (args != null){
            // Falls back to "Location" when the bundle lacks the hint key.
            mHint = args.getString(ARG_HINT,"Location");
        }
    }

    /**
     * Here, a custom view is added to enable the user to enter a new hotel location
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        mView = inflater.inflate(R.layout.dialog_change_destination,null);


        //Make sure the title corresponds to what the dialog does
        builder.setView(mView)
                .setTitle("Enter a New Hotel Location")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        Log.d(LOG_TAG,"OK button pressed");
                        AutoCompleteTextView   locationView = (AutoCompleteTextView) mView.findViewById(R.id.input_change_location);
                        // The tag is the Place chosen from the dropdown and is cleared on any
                        // edit, so the callback receives null when the text was typed but not
                        // picked.
                        if (locationView != null){
                            ((Callbacks)getActivity()).onNewLocationEntered((Place) locationView.getTag());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(LOG_TAG,"CANCEL button pressed");
                        ((Callbacks)getActivity()).onNewLocationCanceled();
                    }
                });
        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();

        // Looks up the same view the OK handler uses; both read the Place stored as its tag.
        AutoCompleteTextView   locationView = (AutoCompleteTextView) mView.findViewById(R.id.input_change_location);
        locationView.setHint(mHint);
        locationView.setOnItemClickListener(new AdapterView.OnItemClickListener() { public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Place place = (Place)parent.getItemAtPosition(position);
            //get the name
            locationView.setText(place.getName());
            //Associate this place with the textview (tag)
            locationView.setTag(place);
            // Set text first, then the tag: setText fires onTextChanged, which clears the tag, so
            // the reverse order would lose the Place.
            locationView.setError(null);//remove the error message if there is one
            //hide the softkeyobard
            DisplayUtility.hideSoftKeyboard(getActivity());
            }
        });

        // Searches are started from the watcher; results arrive later and are attached through
        // setPlaceAdapter.
        locationView.addTextChangedListener(new LocationTextWatcher(locationView));
        //apply a validator for the autocomplete
        locationView.setValidator(new LocationValidator(locationView));

        return dialog;
    }


    /**
     * Called once place results are ready; does nothing if the dialog view has not been inflated
     * yet.
     */
    public void setPlaceAdapter() {
        if (mView != null){
            AutoCompleteTextView   locationView = (AutoCompleteTextView) mView.findViewById(R.id.input_change_location);
            ArrayAdapter adapter;
            Place[] places = PlaceSearchManager.getResultsAsArray();
            try {
                // getActivity is null once the fragment is detached, so a late result is dropped
                // instead of building an adapter.
                if (getActivity() != null && places != null) {
                    adapter = new PlaceAdapter(getActivity(), places);
                    locationView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shakeError(EditText view, String message) {
        // Display the error to the user
        view.setError(message);
        // Set the shaking animation for the error
        YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(view);
        //Pull down the keyboard
        DisplayUtility.hideSoftKeyboard(getActivity());
    }



    /**
     * Custom class for the LocationView on this dialog
     */
    class LocationValidator implements AutoCompleteTextView.Validator {

        final String LOG_TAG = LocationValidator.class.getSimpleName();

        EditText mView = null;

        public LocationValidator(EditText view) {
            mView = view;
        }

        @Override
        public boolean isValid(CharSequence text) {
            // Valid only when a Place is tagged, i.e. the text came from a dropdown pick and was
            // not edited since.
            if (mView.getTag() == null)
                return false;
            return true;
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            // Only signals the error; the text is returned unchanged.
            shakeError(mView, getActivity().getString(R.string.unknown_location_name));
            return invalidText;
        }
    }

    /**
     * Inner class specific to the location view text changed view for specified view
     */
    private class LocationTextWatcher implements TextWatcher{
        final String LOG_TAG = LocationTextWatcher.class.getSimpleName();
        EditText view = null;
        PlaceSearchManager mPlaceSearchManager = null;


        private LocationTextWatcher(EditText view) {
            this.view = view;
            // Requires the fragment to be attached when the watcher is made, since it reads
            // getActivity.
            mPlaceSearchManager = PlaceSearchManager.newInstance(getActivity().getApplicationContext());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //remove any place associated with the original location
            view.setTag(null);
        }

        // Search for places once at least two characters are entered
        @Override
        public void afterTextChanged(Editable s) {
            // Example: "L" starts no search, "LA" does; every further keystroke starts another
            // search.
            if (s.length() >= 2) {
                if (mPlaceSearchManager != null)
                    mPlaceSearchManager.searchPlaces(getActivity(),s.toString());
            }
        }
    }
}
