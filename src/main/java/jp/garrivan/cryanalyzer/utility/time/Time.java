/*
 * Holds a calendar date and time as six separate fields with a 1-based month, converting to and
 * from GregorianCalendar, Date, epoch milliseconds and formatted strings. Every constructor and
 * setter passes through setField, which feeds the values into a GregorianCalendar and reads them
 * back. Because of that, out-of-range input is normalized, not rejected. Converting back to
 * milliseconds rebuilds a calendar in the default time zone each time.
 */
package jp.garrivan.cryanalyzer.utility.time;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;

public class Time {
    private static final Integer utcYear = 1970;
    private static final Integer utcMonth = 1;
    private static final Integer utcDay = utcMonth;
    public static final Integer utcHour = 0;
    public static final Integer utcMinute = utcHour;
    public static final Integer utcSecond = utcMinute;

    public enum TimezoneType {
        local,
        utc
    }

    /**
     * These defaults are read by the shorter constructors, so those build times at midnight
     * 00:00:00.
     */
    private Integer year = utcYear;
    private Integer month = utcMonth;
    private Integer day = utcDay;
    private Integer hour = utcHour;
    private Integer minute = utcMinute;
    private Integer second = utcSecond;

    public Time() {
        setField(new GregorianCalendar());
    }

    public Time(Integer year, Integer month, Integer day) {
        setField(year, month, day, hour, minute, second);
    }

    public Time(Integer year, Integer month, Integer day, Integer hour, Integer minute) {
        setField(year, month, day, hour, minute, second);
    }

    public Time(Integer year, Integer month, Integer day, Integer hour, Integer minute, Integer second) {
        setField(year, month, day, hour, minute, second);
    }

    public Time(String dateTime, String format) {
        // The fixed en-US-POSIX locale keeps parsing independent of the device language.
        SimpleDateFormat f = new SimpleDateFormat(format, getLocale());
        try {
            Date d = f.parse(dateTime);
            setField(d);
        }
        catch(ParseException e) {
            // An unparsable string yields the current date and time, with no error raised.
            setField(new GregorianCalendar());
        }
    }

    public Time(Date date) {
        setField(date);
    }

    public final int getYear() { return year; }

    /**
     * The parameter shadows the field, so only the year changes; setting a non-leap year on
     * February 29 rolls the date to March 1 through normalization.
     */
    public void setYear(Integer year) { setField(year, month, day, hour, minute, second); }

    public final int getMonth() { return month; }

    public void setMonth(Integer month) { setField(year, month, day, hour, minute, second); }

    public final int getDay() { return day; }

    public void setDay(Integer day) { setField(year, month, day, hour, minute, second); }

    public final int getHour() { return hour; }

    public void setHour(Integer hour) { setField(year, month, day, hour, minute, second); }

    public final int getMinute() { return minute; }

    public void setMinute(Integer minute) { setField(year, month, day, hour, minute, second); }

    public final int getSecond() { return second; }

    public void setSecond(Integer second) { setField(year, month, day, hour, minute, second); }

    private void setField(GregorianCalendar timeStamp) {
        year = timeStamp.get(Calendar.YEAR);
        // Calendar months run 0 to 11, while this field stores 1 to 12.
        month = timeStamp.get(Calendar.MONTH) + 1;
        day = timeStamp.get(Calendar.DAY_OF_MONTH);
        hour = timeStamp.get(Calendar.HOUR_OF_DAY);
        minute = timeStamp.get(Calendar.MINUTE);
        second = timeStamp.get(Calendar.SECOND);
    }

    private void setField(Date date) {
        GregorianCalendar timeStamp = new GregorianCalendar();
        timeStamp.setTime(date);
        setField(timeStamp);
    }

    private void setField(Integer year, Integer month, Integer day, Integer hour, Integer minute, Integer second) {
        // Converts back to Calendar's 0-based month; the lenient calendar then carries overflow,
        // so month 13 of year Y becomes January of Y+1 and day 0 becomes the last day of the
        // previous month; a null argument throws on unboxing.
        month -= 1;
        setField(new GregorianCalendar(year, month, day, hour, minute, second));
    }

    public final long getTimeInMillis() {
        // The fields are read as a time in the device's default time zone.
        GregorianCalendar timeStamp = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        return timeStamp.getTimeInMillis();
    }

    @Override
    public final String toString() {
        // Uses the device's short date format from its locale settings.
        java.text.DateFormat f = android.text.format.DateFormat.getDateFormat(ContextHelper.getContext());
        return f.format(new Date(getTimeInMillis()));
    }

    public final String toString(String format) {
        return new SimpleDateFormat(format, getLocale()).format(new Date(getTimeInMillis()));
    }

    public final String toString(String format, TimezoneType timezoneType) {
        SimpleDateFormat f = new SimpleDateFormat(format, getLocale());
        // Local output keeps the default zone; utc shifts the printed time by the zone offset,
        // because the millis were computed from local fields.
        if(timezoneType.equals(TimezoneType.utc))
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(getTimeInMillis()));
    }

    private Locale getLocale() {
        return new Locale.Builder().setLanguage("en").setRegion("US").setVariant("POSIX").build();
    }

    /**
     * Subtracts the argument's millis, so the result is positive when this is later; 36 hours
     * gives 1.5 + 0.5 = 2.0, so 2, and −36 hours gives −1.0, so −1. A 23-hour day across a clock
     * change gives 0.96 + 0.5, so 1.
     */
    public final int getDateInterval(Time time) {
        long interval = getTimeInMillis() - time.getTimeInMillis();
        // Rounded to the nearest whole day
        return (int)Math.floor((double)interval / DateUtils.DAY_IN_MILLIS + 0.5);
    }
}
