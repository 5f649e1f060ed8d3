package com.talsarex.android.farescout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talsarex.android.farescout.data.flights.Airport;

/**
 * Adapter for the airport list; each row shows "code - name" with the city beneath, read from the
 * array passed in, by position.
 */
public class AirportAdapter extends ArrayAdapter<Airport> {

    // declaring our array of items
    private Airport[] data = null;

    private Context mContext = null;

    public AirportAdapter(Context context, Airport[] data) {
        super(context, R.layout.airport_list_item, data);
        this.data = data;
        this.mContext = context;
    }

    // a view to hold each row in the list
    public static class ViewHolder {
        Airport airport;
        // These are values displayed on every row
        public TextView description;
        public TextView location;

        public ViewHolder(View view) {
            this.description = (TextView) view.findViewById(R.id.airport_description);
            this.location = (TextView) view.findViewById(R.id.location_description);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // first check to see if the view is null. if so, we have to inflate it.
        if (row == null) {
            // Casts the stored context to Activity, so the adapter must be built with an Activity,
            // not an application context, or this throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.airport_list_item, null);

            // Create a viewholder...that holds the list attributes (description, location ...)
            holder = new ViewHolder(row);
            holder.description = (TextView) row.findViewById(R.id.airport_description);
            holder.location = (TextView) row.findViewById(R.id.location_description);

            row.setTag(holder);
        }
        holder = (ViewHolder) row.getTag();
        // Indexes the array captured in the constructor, so replacing the adapter's contents
        // elsewhere does not change what is shown here.
        Airport airport = data[position];
        holder.airport = airport;
        // Null checks let the row layout omit either text view without crashing.
        if (holder.description != null) {
            String description = airport.getCode() + " - " + airport.getName();
            holder.description.setText(description);
        }
        if (holder.location != null) {
            holder.location.setText(airport.getCity());
        }
        row.setTag(holder);
        return row;
    }

}
