/*
 * Builds SimpleDateFormat objects from the patterns in Constants, a new one on every call, so
 * threads never share a formatter, which SimpleDateFormat does not support. Each uses the default
 * locale and time zone.
 */
package com.pelbenor.vapetimer.utils;

import java.text.SimpleDateFormat;

public class DateFormatUtil {
    public static SimpleDateFormat getTimeStampFormatDash() {
        return new SimpleDateFormat(Constants.timeStampFormatDashPattern);
    }

    public static SimpleDateFormat getTimeFormatWithMin() {
        return new SimpleDateFormat(Constants.timeFormatWithMinPattern);
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(Constants.dateFormatPattern);
    }

    public static SimpleDateFormat getTimeOnlyFormat() {
        return new SimpleDateFormat(Constants.timeOnlyFormatPattern);
    }
}
