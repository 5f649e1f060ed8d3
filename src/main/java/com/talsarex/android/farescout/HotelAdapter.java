/*
 * Fills each hotel list row with the hotel's name, its lowest rate as a whole-dollar price and its
 * star rating, with the filled stars tinted. A row is inflated only when no recycled view is
 * passed in. A ViewHolder stored as the row's tag keeps the row's views, so a reused row skips the
 * lookups, and the constructor's hotel array is indexed directly by position.
 */
package com.talsarex.android.farescout;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talsarex.android.farescout.data.hotels.Hotel;

/**
 * Array adapter for hotel data
 */
public class HotelAdapter extends ArrayAdapter<Hotel> {
    private Hotel[] mData = null;
    private Context mContext;

    public HotelAdapter(Context context, Hotel[] data) {
        super(context, R.layout.hotel_list_item, data);
        mData = data;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // The context must be an Activity, since the inflater is taken from it; any other
            // context fails this cast.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.hotel_list_item, null);
            holder = new ViewHolder(row);
            holder.hotelRate = (TextView) row.findViewById(R.id.hotel_rate);
            holder.hotelName = (TextView) row.findViewById(R.id.hotel_name);
            holder.hotelRating = (RatingBar) row.findViewById(R.id.hotel_rating_bar);

            // The drawable at index 2 of the rating bar's layered progress drawable is tinted with
            // the star colour; SRC_ATOP applies the colour only where that layer already draws.
            LayerDrawable stars = (LayerDrawable) holder.hotelRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.hotel_rating_stars), PorterDuff.Mode.SRC_ATOP);
            row.setTag(holder);
        }

        holder = (ViewHolder) row.getTag();
        // position indexes the constructor's array, which is the same array the base adapter
        // counts, so the two stay in step.
        Hotel hotel = mData[position];
        holder.hotel = hotel;
        holder.hotelName.setText(hotel.getName());
        // intValue drops the fraction rather than rounding, so a low rate of 129.99 shows as $129.
        String textRate = "$" + Integer.toString(hotel.getLowRate().intValue());
        holder.hotelRate.setText(textRate);
        holder.hotelRating.setRating(hotel.getStarRating().floatValue());
        LayerDrawable stars = (LayerDrawable) holder.hotelRating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(mContext.getResources().getColor(R.color.hotel_rating_stars), PorterDuff.Mode.SRC_ATOP);
        row.setTag(holder);
        return row;
    }

    /**
     * Holds a row's views and the hotel it shows now, so anything holding the row can reach that
     * hotel through its tag.
     */
    public static class ViewHolder {
        public TextView hotelRate;
        public TextView hotelName;
        public RatingBar hotelRating;
        Hotel hotel;

        public ViewHolder(View view) {
            hotelRate = (TextView) view.findViewById(R.id.hotel_rate);
            hotelName = (TextView) view.findViewById(R.id.hotel_name);
            hotelRating = (RatingBar) view.findViewById(R.id.hotel_rating_bar);

            LayerDrawable stars = (LayerDrawable) hotelRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(view.getResources().getColor(R.color.hotel_rating_stars), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
