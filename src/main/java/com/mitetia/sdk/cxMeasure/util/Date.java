package com.mitetia.sdk.cxMeasure.util;

import java.util.Calendar;

/**
 * A java.util.Date that can be moved on by calendar days.
 */
public class Date extends java.util.Date {

    public Date() {
        super();
    }

    public Date(long milliseconds) {
        super(milliseconds);
    }

    /**
     * Copies the time, so later changes to either date leave the other alone.
     */
    public Date(java.util.Date date) {
        super(date.getTime());
    }

    /**
     * Moves this date on by the given number of calendar days (back for a negative number).
     */
    public void addDays(int days) {
        // Calendar works in the default time zone, so a day across a daylight-saving change keeps
        // the clock time and is 23 or 25 hours long.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        setTime(calendar.getTimeInMillis());
    }

    public boolean isAfter(java.util.Date other) {
        return after(other);
    }
}
