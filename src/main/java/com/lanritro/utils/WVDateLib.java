package com.lanritro.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WVDateLib {

    public static final char SEPARATOR_1 = '/';
    public static final char SEPARATOR_2 = '.';
    public static final char SEPARATOR_3 = ':';
    public static final char SEPARATOR_4 = '-';
    public static final char SEPARATOR_5 = ' ';

    public static final int SECONDS_IN_A_MINUTE = 60;
    public static final int MINUTES_IN_AN_HOUR = 60;
    public static final int SECONDS_IN_A_HOUR = SECONDS_IN_A_MINUTE * MINUTES_IN_AN_HOUR;
    /**
     * 3,600,000: 60 seconds × 60 minutes × 1000 milliseconds.
     */
    public static final int MILLISECONDS_IN_A_HOUR = SECONDS_IN_A_HOUR * 1000;
    /**
     * The locale is read once, at class load, so day and month names follow the device language at
     * that moment.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("EE MMM d, yyyy", Locale.getDefault());
    private static DateFormat dateWithoutYear = new SimpleDateFormat("d-MM-yy", Locale.getDefault());
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm a", Locale.getDefault());


    private Context context;

    public WVDateLib(Context context) {
        this.context = context;
    }

    /**
     * Get date in the form of yyyy-MM-dd(Server) format from dd-MM-yyyy format
     *
     * @param date dd-MM-yyyy format
     * @return date in the form of yyyy-MM-dd(Server) format
     */
    public static String serverDob(String date) {
        SimpleDateFormat sdf = null, f = null;
        Date d = null;
        String b = null;
        try {
            // English locale keeps parsing and output independent of the device language. Example:
            // "25-12-1990" becomes "1990-12-25". Text that fails to parse is logged and null is
            // returned.
            sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            d = sdf.parse(date);
            f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            b = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Get date in the form of dd-MMM-yyyy from yyyy-MM-dd(Server) format
     *
     * @param date of yyyy-MM-dd(Server) format
     * @return date in the form of dd-MMM-yyyy
     */
    public static String localDob(String date) {
        SimpleDateFormat sdf = null, f = null;
        Date d = null;
        String b = null;
        try {
            // Example: "1990-12-25" becomes "25-Dec-1990"; null when the text does not parse.
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            d = sdf.parse(date);
            f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            b = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Get date in the form of MMM d, yyyy from yyyy-MM-dd hh:mm:ss(Server) format
     *
     * @param date of yyyy-MM-dd hh:mm:ss(Server) format
     * @return date in the form of MMM d, yyyy
     */
    public static String localDate(String date) {
        SimpleDateFormat sdf = null, f = null;
        Date d = null;
        String b = null;
        try {
            // Parsing stops after the seconds, so trailing text is ignored. Example: "2020-03-05
            // 10:30:00" becomes "Mar 5, 2020"; null when parsing fails.
            sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
            d = sdf.parse(date);
            f = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
            b = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static long getTimestampOfDate(int year, int month, int day, int hour, int minutes, int seconds) {
        // Callers pass a 1-based month, and Calendar months start at 0, hence month - 1. Fields
        // are read in the default time zone, and out-of-range values roll over, e.g. month 13
        // gives January of the next year.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minutes, seconds);
        return calendar.getTimeInMillis();
    }

    /**
     * Get date in the form of MMMM d, yyyy @ hh:mm a format
     *
     * @param date of yyyy-MM-dd HH:mm:ss(Server) format
     * @return date in the form of MMMM d, yyyy @ hh:mm a
     */
    public static String localDateTime(String date) {
        SimpleDateFormat sdf = null, f = null;
        Date d = null;
        String b = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            d = sdf.parse(date);
            // Example: "2020-03-05 22:30:00" becomes "March 5, 2020 @ 10:30 PM"; null when parsing
            // fails.
            f = new SimpleDateFormat("MMMM d, yyyy @ hh:mm a", Locale.ENGLISH);
            b = f.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }
}
