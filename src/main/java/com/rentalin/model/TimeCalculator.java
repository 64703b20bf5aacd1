/*
 * Turns UTC timestamps in the form yyyy-MM-ddTHH:mm:ss.SSSZ into display strings. getTimeAgo sorts
 * the age into just now, minutes, hours, yesterday or days using app resources. getChatTime writes
 * the date and the time with fixed words around them.
 */
package com.rentalin.model;

import android.content.Context;
import android.content.res.Resources;

import com.rentalin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeCalculator {
    /**
     * Millisecond units, each built from the one before; _A_DAY is 86,400,000, which fits in an
     * int.
     */
    private static final int _A_SECOND = 1000;
    private static final int _A_MINUTE = _A_SECOND * 60;
    private static final int _AN_HOUR = _A_MINUTE * 60;
    private static final int _A_DAY = _AN_HOUR * 24;

    private Context context;

    public TimeCalculator(Context context) {
        this.context = context;
    }

    public String getTimeAgo(String input) throws ParseException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Locale("nl_NL"));
        // Parses in GMT because the pattern treats Z only as a literal character, not as a zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        long time = dateFormat.parse(input).getTime();
        long now = System.currentTimeMillis();
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= _A_SECOND;
        }

        Resources res = context.getResources();
        // Future and non-positive timestamps both fall back to just now instead of producing a
        // negative age.
        if (time > now || time <= 0) {
            return res.getString(R.string.just_now);
        }

        final long diff = now - time;
        if (diff < _A_MINUTE) {
            return res.getString(R.string.just_now);
        } else if (diff < _AN_HOUR) {
            return res.getString(
                    R.string.time_ago,
                    res.getQuantityString(R.plurals.minutes, (int)diff/_A_MINUTE, (diff / _A_MINUTE)));
        } else if (diff < _A_DAY) {
            return res.getString(
                    R.string.time_ago,
                    res.getQuantityString(R.plurals.hours, (int)diff/_AN_HOUR, (diff / _AN_HOUR)));
        } else if(diff < _A_DAY*2) {
            // Any age from 24 hours up to just under 48 hours reads as yesterday.
            return res.getString(R.string.yesterday);
        } else {
            return res.getString(
                    R.string.time_ago,
                    res.getQuantityString(R.plurals.days, (int)(diff/(float)_A_DAY), (int)(diff / (float)_A_DAY)));
        }
    }

    public String getChatTime(String input) throws ParseException {
        Locale locale = new Locale("nl_NL");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = dateFormat.parse(input);
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("dd-MM-yyyy", locale);
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm", locale);

        // Formats in the default time zone, since only the parsing format was set to GMT.
        return "Op " + dateFormatDate.format(date) + " om " + dateFormatTime.format(date);
    }
}
