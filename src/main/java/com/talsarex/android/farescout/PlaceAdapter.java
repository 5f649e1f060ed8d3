/*
 * Fills each place_list_item row with a Place's name and its related-places text. The constructor
 * keeps the Activity only to reach its layout inflater.
 */
package com.talsarex.android.farescout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talsarex.android.farescout.data.hotels.Place;

/**
 * Adapter for the place list; each row shows the place's name with its related places beneath.
 */
public class PlaceAdapter extends ArrayAdapter<Place> {
    private final Activity mActivity;

    public PlaceAdapter(Activity activity, Place[] data) {
        super(activity, R.layout.place_list_item, data);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both texts are set again, so a reused row never keeps the
        // previous place's text.
        View row = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.place_list_item, parent, false);
        Place place = getItem(position);
        ((TextView) row.findViewById(R.id.place_name)).setText(place.getName());
        ((TextView) row.findViewById(R.id.place_description)).setText(place.getRelatedPlaces());
        return row;
    }
}
