/*
 * Shows a range calendar that runs from tomorrow to one year ahead, where the user picks depart
 * and return dates. The calendar is seeded from the newInstance arguments or from dates saved in
 * the instance state. onCreate parses the argument strings, and onCreateView binds the views and
 * lets a saved state override those dates. It preselects the range only while its earliest date is
 * still ahead. Each tap updates the date strings, their parsed dates and the header highlight. The
 * done button reports the first and last selected dates to the hosting activity, which must
 * implement Callbacks.
 */
package com.talsarex.android.farescout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talsarex.android.farescout.utility.FormatUtility;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Flight Calendar implementation
 */
public class FlightCalendarFragment extends Fragment {
    public static final String LOG_TAG = FlightCalendarFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = FlightCalendarFragment.class.getSimpleName();
    /**
     * These Bundle keys serve both the arguments and the saved state, so both paths read the dates
     * the same way.
     */
    private static final String DEPART_KEY = "depart";
    private static final String RETURN_KEY = "return";
    View rootView;
    @BindView(R.id.layout_return)
    LinearLayout layoutReturn;
    @BindView(R.id.layout_depart)
    LinearLayout layoutDepart;
    @BindView(R.id.calendar_depart_title)
    TextView titleDepart;
    @BindView(R.id.calendar_return_title)
    TextView titleReturn;
    @BindView(R.id.calendar_depart_date)
    TextView departView;
    @BindView(R.id.calendar_return_date)
    TextView returnView;
    @BindView(R.id.calendar_done_button)
    Button doneView;
    @BindView(R.id.calendar_widget)
    CalendarPickerView calendarWidget;
    /**
     * Depart and return are each kept both as the shown string and as the Date parsed from it;
     * dateRange holds the two parsed dates only when both parse.
     */
    private String mDepartDate;
    private Date mStartDate;
    private String mReturnDate;
    private Date mEndDate;
    private Collection<Date> dateRange;
    private Unbinder unbinder;

    public FlightCalendarFragment() {
        // Mandatory empty constructor
    }

    /**
     * Calendar provided with search dates (depart, return)
     *
     * @param depart String depart date
     * @param ret    String return date
     * @return Flight calendar fragment instance
     */
    public static FlightCalendarFragment newInstance(String depart, String ret) {
        // The dates go into arguments, not fields, so they survive when the framework re-creates
        // the fragment; onCreate reads them back.
        FlightCalendarFragment fragment = new FlightCalendarFragment();
        Bundle args = new Bundle();
        args.putString(DEPART_KEY, depart);
        args.putString(RETURN_KEY, ret);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as an empty string, and a range is built only when getFlightDate
        // returns a date for both strings; otherwise dateRange stays null.
        if (getArguments() != null) {
            mDepartDate = getArguments().getString(DEPART_KEY, "");
            mStartDate = FormatUtility.getFlightDate(mDepartDate);
            mReturnDate = getArguments().getString(RETURN_KEY, "");
            mEndDate = FormatUtility.getFlightDate(mReturnDate);
            if (mStartDate != null && mEndDate != null) {
                dateRange = new ArrayList<>();
                dateRange.add(mStartDate);
                dateRange.add(mEndDate);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The header views get the text of every tap, so that text is what is saved; the fields
        // are null before binding and after unbind.
        if (departView != null) {
            outState.putString(DEPART_KEY, departView.getText() != null ? departView.getText().toString() : "");
        }
        if (returnView != null) {
            outState.putString(RETURN_KEY, returnView.getText() != null ? returnView.getText().toString() : "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flight_calendar, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Keeps this instance, and with it the date fields, across configuration changes instead
        // of creating a new one.
        setRetainInstance(true);

        // A saved state replaces whatever onCreate took from the arguments.
        if (savedInstanceState != null) {
            mDepartDate = savedInstanceState.getString(DEPART_KEY, "");
            mStartDate = FormatUtility.getFlightDate(mDepartDate);
            mReturnDate = savedInstanceState.getString(RETURN_KEY, "");
            mEndDate = FormatUtility.getFlightDate(mReturnDate);
            // The arguments' range is dropped, so only the saved dates can be preselected.
            dateRange = null;
            if (mStartDate != null && mEndDate != null) {
                dateRange = new ArrayList<>();
                dateRange.add(mStartDate);
                dateRange.add(mEndDate);
            }
        }

        departView.setText(mDepartDate);
        returnView.setText(mReturnDate);

        // Lets the done button take focus in touch mode, which the requestFocus call in onResume
        // needs.
        doneView.setFocusableInTouchMode(true);

        // Initialize calendar widget
        Calendar nextYear = Calendar.getInstance();
        // The pickable window runs from one day after now to one year after now.
        nextYear.add(Calendar.YEAR, 1);
        Date tomorrow = FormatUtility.addDays(new Date(), 1);
        // Dates that have come since they were picked lie before the window and are not
        // preselected, since the widget rejects them.
        if (dateRange != null && dateRange.size() > 0 && Collections.min(dateRange).after(new Date())) {
            calendarWidget.init(tomorrow, nextYear.getTime())
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(dateRange);
        } else {
            calendarWidget.init(tomorrow, nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
        }

        // After each tap the listener reads the widget's whole selection: one date means a new
        // depart was started, two or more close a range, and none resets both.
        calendarWidget.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                List<Date> selectedDates = calendarWidget.getSelectedDates();
                if (selectedDates != null && selectedDates.size() > 0) {
                    // If only one date selected then depart is selected but not return
                    if (selectedDates.size() == 1) {
                        mDepartDate = FormatUtility.formatCalendarDate(date);
                        mReturnDate = "";
                        // With depart chosen, the return header is highlighted as the next pick.
                        toggleNextSelection(layoutReturn, titleReturn, returnView, layoutDepart, titleDepart, departView);
                    } else if (selectedDates.size() >= 2) {
                        // If more than one selected then we have a range: return the range
                        mDepartDate = FormatUtility.formatCalendarDate(selectedDates.get(0));
                        // The tapped date closes the range and becomes return, while the first
                        // selected date stays depart; tapping day 5 and then day 9 gives depart
                        // day 5 and return day 9.
                        mReturnDate = FormatUtility.formatCalendarDate(date);
                        // With the range complete, the highlight moves back to the depart header.
                        toggleNextSelection(layoutDepart, titleDepart, departView, layoutReturn, titleReturn, returnView);
                    }
                } else {
                    // Nothing is selected, reset
                    mDepartDate = "";
                    mReturnDate = "";
                    toggleNextSelection(layoutDepart, titleDepart, departView, layoutReturn, titleReturn, returnView);
                }
                // The parsed dates are rebuilt from the new strings so they always match what the
                // headers show.
                mStartDate = FormatUtility.getFlightDate(mDepartDate);
                mEndDate = FormatUtility.getFlightDate(mReturnDate);
                departView.setText(mDepartDate);
                returnView.setText(mReturnDate);
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        return rootView;
    }

    // Toggles the next UI date selection based on previous selection
    private void toggleNextSelection(LinearLayout on, TextView onTitle, TextView onDate, LinearLayout off, TextView offTitle, TextView offDate) {
        on.setBackgroundColor(getResources().getColor(R.color.fare_scout_blue));
        off.setBackgroundColor(getResources().getColor(R.color.calendar_blue_grey));
        onTitle.setTextColor(getResources().getColor(R.color.fare_scout_title_text));
        onDate.setTextColor(getResources().getColor(R.color.fare_scout_title_text));
        offTitle.setTextColor(getResources().getColor(R.color.fare_scout_dark));
        offDate.setTextColor(getResources().getColor(R.color.fare_scout_dark));
    }

    /**
     * Completes the activity by invoking callback with selected date(s)
     */
    @OnClick(R.id.calendar_done_button)
    public void onCalendarDone() {
        // Depart is the first selected date and return the last, so a single pick reports the same
        // date for both and an empty selection reports two empty strings.
        List<Date> selectedDates = calendarWidget.getSelectedDates();
        String departDate = "";
        String returnDate = "";
        if (selectedDates != null && selectedDates.size() > 0) {
            departDate = FormatUtility.formatCalendarDate(selectedDates.get(0));
            returnDate = FormatUtility.formatCalendarDate(selectedDates.get(selectedDates.size() - 1));
        }
        ((Callbacks) getActivity()).onDatesSelected(departDate, returnDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        doneView.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instance is retained and so outlives its views; this clears the bound fields and the
        // done listener once the view is destroyed.
        unbinder.unbind();
    }

    /**
     * The hosting activity implements this and gets both dates as formatted strings, which are
     * empty when nothing was picked.
     */
    public interface Callbacks {
        /**
         * Callback for when a date is selected
         */
        void onDatesSelected(String departDate, String returnDate);
    }
}
