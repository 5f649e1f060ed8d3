/*
 * Converts flight dates between several forms: the search form's MM/dd/yyyy text, ISO yyyy-MM-dd
 * strings with a midnight suffix, short MM/dd/yy display text, Joda DateTime and LocalDate values,
 * and java.util.Date. It also formats fare amounts for display and builds drawable resource Uris.
 * The methods are static and share only the pattern constants. The parsing methods catch failures
 * and fall back to empty text, null, the input itself or the current time instead of throwing.
 */
package com.talsarex.android.farescout.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.talsarex.android.farescout.data.flights.BaseFare;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormatUtility {

    static final String patternMMddyy = "MM/dd/yy";
    static final String patternMMddyyyy = "MM/dd/yyyy";
    static final String patternyyyyMMdd = "yyyy-MM-dd";
    /**
     * The quoted suffix is literal text, so parsing with this pattern accepts only a midnight time
     * written exactly as T00:00:00.
     */
    static final String patternyyyyMMddT00 = "yyyy-MM-dd'T00:00:00'";
    static final String patternT000000 = "T00:00:00";
    public static final String LOG_TAG = FormatUtility.class.getSimpleName();

    public static String formatCurrency(String strAmount, String strCurrency){

        String display;

        // Only USD, in any letter case, gets a symbol; any other code returns the bare amount with
        // no currency marker, and a null code throws.
        if (strCurrency.toLowerCase().contentEquals("usd")){
            display = "$" + strAmount;
        } else {
            display = strAmount;
        }

        return display;
    }

    public static String formatCurrencyIntValue(BaseFare fare){
        // intValue drops the fraction, so 12.99 USD shows as $12.
        return formatCurrency(Integer.toString(fare.getAmount().intValue()), fare.getCurrencyCode());
    }

    public static String formatActionBarDates(boolean isForecast, String depart, String returns){

        String display = "";

        // Any null or empty date gives empty text; a parse failure in either date also leaves it
        // empty, since display is set only after both dates parse.
        if (!(depart == null || depart.isEmpty() || returns == null || returns.isEmpty())){
            if (isForecast){
                try {
                    DateTimeFormatter isoStartDateFormat = DateTimeFormat.forPattern(patternyyyyMMddT00);

                    DateTime startDate = isoStartDateFormat.parseDateTime(depart);
                    DateTime endDate = isoStartDateFormat.parseDateTime(returns);

                    DateTimeFormatter isoDateFormat = DateTimeFormat.forPattern(patternMMddyy);
                    display = startDate.toString(isoDateFormat) + " - " + endDate.toString(isoDateFormat);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    DateTimeFormatter isoStartDateFormat = DateTimeFormat.forPattern(patternMMddyyyy);

                    DateTime startDate = isoStartDateFormat.parseDateTime(depart);
                    DateTime endDate = isoStartDateFormat.parseDateTime(returns);

                    DateTimeFormatter isoDateFormat = DateTimeFormat.forPattern(patternMMddyy);
                    display = startDate.toString(isoDateFormat) + " - " + endDate.toString(isoDateFormat);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return display;
    }

    public static String formatFlightDate(String rawString){

        String display = rawString;
        try {
            DateTimeFormatter isoStartDateFormat = DateTimeFormat.forPattern(patternMMddyyyy);
            DateTime startDateTime = isoStartDateFormat.parseDateTime(rawString);

            DateTimeFormatter isoDate = DateTimeFormat.forPattern(patternyyyyMMdd);

            // On a parse failure the raw text is returned unchanged, so callers can get text still
            // in the MM/dd/yyyy or other input form.
            display = startDateTime.toString(isoDate);
        } catch (Exception e) {

        }

        return display;
    }

    public static String formatFlightDateTime(String rawString){

        String display = formatFlightDate(rawString);

        // Text that did not parse still gets the suffix; only empty input becomes null.
        if (!display.isEmpty()) {
            display += patternT000000;
        } else {
            display = null;
        }

        return display;
    }

    public static DateTime getFlightDateTime(String rawString){
        DateTime dateTime = new DateTime();
        try {
            DateTimeFormatter isoStartDateFormat = DateTimeFormat.forPattern(patternMMddyyyy);
            // An unparseable string leaves the current date and time as the result rather than
            // null.
            dateTime = isoStartDateFormat.parseDateTime(rawString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    public static Date getFlightDate(String rawString){
        Date date = null;
        if (rawString != null && !rawString.isEmpty()) {

            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13
                // roll over instead of failing; null, empty or unparseable text gives null.
                SimpleDateFormat sdf = new SimpleDateFormat(patternMMddyyyy, Locale.US);
                date = sdf.parse(rawString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Reads "MM/dd/yyyy" (search form), "yyyy-MM-dd'T'HH:mm:ss" (forecast) or "yyyy/MM/dd"
     * (stripDate output); null, empty or any other text gives null.
     */
    public static LocalDate getDate(String raw){
        if (raw != null && !raw.isEmpty()) {
            for (String pattern : new String[]{patternMMddyyyy, "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd"}) {
                try {
                    // The first pattern that parses wins, and any time of day is dropped.
                    return DateTimeFormat.forPattern(pattern).parseLocalDate(raw);
                } catch (IllegalArgumentException e) {
                    // not this form; try the next
                }
            }
        }
        return null;
    }

    public static String formatCalendarDate(Date flightDate){
        String display = "";

        if (flightDate != null){
            // Writes the same MM/dd/yyyy form that getFlightDate reads; a null date gives empty
            // text.
            SimpleDateFormat sdf = new SimpleDateFormat(patternMMddyyyy, Locale.US);
            display = sdf.format(flightDate);
        }

        return display;
    }


    public static boolean isAfterToday(DateTime date){

        boolean isAfter;

        if (date == null){
            isAfter = false;
        } else {
            // Both sides are cut to the start of day in the default zone, so the time of day is
            // ignored and today itself does not count as after today.
            DateTime today = new DateTime().withTimeAtStartOfDay();
            DateTime testDate = new DateTime(date).withTimeAtStartOfDay();

            isAfter = testDate.isAfter(today);
        }

        return isAfter;
    }

    public static String stripDate(String dateTime){

        String rawDate = null;
        // Only text longer than ten characters is cut to its first ten, so yyyy-MM-ddTHH:mm:ss
        // becomes yyyy-MM-dd and then yyyy/MM/dd; a bare ten-character date or shorter input gives
        // null.
        if (dateTime != null && dateTime.length() > 10){
            rawDate = dateTime.substring(0, 10);
        }

        try {
            if (rawDate != null && rawDate.contains("-")) {
                rawDate = rawDate.replace('-', '/');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawDate;
    }

    public static Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar carries overflow into the month and year, and a negative count moves back; a
        // null date throws.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        context.getResources().getResourcePackageName(resID) + '/' +
                        "drawable" + '/' +
                        context.getResources().getResourceEntryName(resID) );
    }

}
