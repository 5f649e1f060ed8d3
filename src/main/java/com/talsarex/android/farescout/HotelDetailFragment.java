/*
 * Builds the hotel detail screen from the single-hotel results that HotelSearchManager holds; only
 * the image URL comes from the fragment arguments, under "image_url". When there are no results,
 * or no single hotel in them, the inflated layout is returned with nothing filled in. Otherwise
 * the rooms are first paired with their providers. Then the header views are filled and the rooms
 * go into a list drawn by RoomAdapter. A tap on a row starts BookHotelActivity with that room's
 * booking URI.
 */
package com.talsarex.android.farescout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsarex.android.farescout.data.hotels.Hotel;
import com.talsarex.android.farescout.data.hotels.HotelRoom;
import com.talsarex.android.farescout.data.hotels.HotelSearchResults;
import com.talsarex.android.farescout.manager.HotelSearchManager;

/**
 * Shows the hotel of the single-hotel search: its image, name, address, rating and rooms, each
 * with its provider and rate. A tap on a room opens its booking page.
 */
public class HotelDetailFragment extends Fragment {
    public static final String FRAGMENT_TAG = HotelDetailFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hotel_detail, container, false);
        HotelSearchResults results = HotelSearchManager.getDetailResults();
        Hotel hotel = results != null ? results.getSingleHotelDetail() : null;
        if (hotel != null) {
            // Runs before the adapter is built because every row reads getProvider(); a room still
            // without a provider shows a blank provider name.
            results.assignProvidersToRooms();
            // Until the image comes, or when it cannot, the plain colour shows.
            Glide.with(this).load(getArguments().getString("image_url"))
                    .placeholder(R.color.calendar_blue_grey).error(R.color.calendar_blue_grey)
                    .into((ImageView) rootView.findViewById(R.id.hotel_detail_image));
            ((TextView) rootView.findViewById(R.id.hotel_detail_name)).setText(hotel.getName());
            ((TextView) rootView.findViewById(R.id.hotel_detail_address)).setText(hotel.getAddress());
            ((RatingBar) rootView.findViewById(R.id.hotel_detail_rating)).setRating(hotel.getStarRating().floatValue());
            ListView roomList = (ListView) rootView.findViewById(R.id.hotel_room_list);
            // A null room list becomes an empty array, so the list shows no rows instead of
            // failing; toArray keeps the list's order, which is the order the rows and positions
            // follow.
            roomList.setAdapter(new RoomAdapter(hotel.getRooms() != null
                    ? hotel.getRooms().toArray(new HotelRoom[0]) : new HotelRoom[0]));
            roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item at the tapped position is the same HotelRoom that row shows, so its
                    // booking URI matches what the user saw.
                    HotelRoom room = (HotelRoom) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), BookHotelActivity.class);
                    intent.putExtra(BookHotelActivity.ARG_BOOKING_URL, room.getBookUri());
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }

    /**
     * An inner class, so it can use the fragment's getActivity() for the context and the inflater;
     * it only works while the fragment is attached.
     */
    private class RoomAdapter extends ArrayAdapter<HotelRoom> {
        RoomAdapter(HotelRoom[] rooms) {
            super(getActivity(), R.layout.room_list_item, rooms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and all three texts are set again below, so
            // nothing from the row's earlier room stays.
            View row = convertView != null ? convertView
                    : getActivity().getLayoutInflater().inflate(R.layout.room_list_item, parent, false);
            // The rate below is cut to whole units by intValue() and prefixed with a dollar sign,
            // so a rate of 129.99 shows as "$129".
            HotelRoom room = getItem(position);
            ((TextView) row.findViewById(R.id.room_provider)).setText(
                    room.getProvider() != null ? room.getProvider().getName() : "");
            ((TextView) row.findViewById(R.id.room_name)).setText(room.getName());
            ((TextView) row.findViewById(R.id.room_rate)).setText("$" + room.getRate().intValue());
            return row;
        }
    }
}
