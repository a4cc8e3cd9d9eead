/*
 * Holds shared time spans in milliseconds, date and time patterns, text separators, placeholders
 * and fixed identifiers used across the app.
 */
package com.pelbenor.vapetimer.utils;

public class Constants {
    public static long HOUR_IN_MS = 3600000;
    /**
     * 24 × 3,600,000 = 86,400,000 ms.
     */
    public static long DAY_IN_MS = HOUR_IN_MS * 24;
    public final static long MIN_IN_MS = 60000;
    public final static long EXITAPPDOUBLEPRESSPERIODINMS = 5000;

    public final static String EMPTY = "";
    public static final String USERSHAREDPREFNAME = "VapeTimerUserPrefs";
    /**
     * DateFormatUtil builds a new SimpleDateFormat from each of these patterns.
     */
    public static final String timeFormatWithMinPattern = "dd.MM.yyyy HH:mm";
    public static final String timeOnlyFormatPattern = "HH:mm";
    public static final String dateFormatPattern = "dd.MM.yyyy";
    public static final String timeStampFormatDashPattern = "yyyy-MM-dd HH:mm:ss.SSS";

    public static final String FIRST_PLACE_HOLDER = "${1}";
    public static final String SECOND_PLACE_HOLDER = "${2}";
    public static final String WHITE_SPACE = " ";
    public static final String COMMA = ",";
    public static final int RECIPE_TIMER_NOTIFICATION_ID = 9787;


}
