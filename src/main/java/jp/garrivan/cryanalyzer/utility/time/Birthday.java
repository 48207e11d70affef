/*
 * A Time holding a birthday that also carries the window a birthday may fall in, from two years
 * before now up to now, set by every constructor.
 */
package jp.garrivan.cryanalyzer.utility.time;

public final class Birthday extends Time {
    public static final Integer ageLimitOfYear = 2;
    public static final Integer ageLimitOfMonth = 0;
    public static final Integer ageLimitOfDay = ageLimitOfMonth;

    private Time rangeMax = null;
    private Time rangeMin = null;

    public Birthday() {
        super();
        setRange();
    }

    public Birthday(Integer year, Integer month, Integer day) {
        super(year, month, day);
        setRange();
    }

    public Birthday(String dateTime, String format) {
        super(dateTime, format);
        setRange();
    }

    public final Time getRangeMax() {
        return rangeMax;
    }

    public final Time getRangeMin() {
        return rangeMin;
    }

    /**
     * Both bounds come from the clock at construction, not from the birthday; rangeMax keeps the
     * current time of day, while rangeMin is at midnight with the same month and day, since those
     * offsets are zero.
     */
    private void setRange() {
        rangeMax = new Time();
        rangeMin = new Time(rangeMax.getYear() - ageLimitOfYear,
                rangeMax.getMonth() - ageLimitOfMonth,
                rangeMax.getDay() - ageLimitOfDay);
    }
}
