/*
 * Sets the layout and toolbar for the hotel detail screen. On a fresh start only, it copies the
 * item id, check-in, check-out and image URL extras from the launching intent into arguments for a
 * new HotelDetailFragment. On re-creation the fragment manager restores the fragment that is
 * already there, so adding one again would create a second copy.
 */
package com.talsarex.android.farescout;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class HotelDetailActivity extends FareScoutBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.fare_scout_hotel_detail_toolbar);
        configureToolbar(toolbar);
        if (savedInstanceState == null) {
            // Show the Hotel Detail fragment

            Bundle arguments = new Bundle();
            // A missing extra comes back from getStringExtra as null and is passed on to the
            // fragment as null.
            arguments.putString("item_id",
                    getIntent().getStringExtra("item_id"));
            arguments.putString("checkin",
                    getIntent().getStringExtra("checkin"));
            arguments.putString("checkout",
                    getIntent().getStringExtra("checkout"));
            arguments.putString("image_url",
                    getIntent().getStringExtra("image_url"));
            HotelDetailFragment fragment = new HotelDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hotel_detail_container, fragment, HotelDetailFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
