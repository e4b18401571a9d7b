/*
 * Small date helpers for display text and for parsing feed timestamps, using the device's default
 * locale and time zone.
 */
package com.rendalix.utils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    /**
     * month is zero-based and uses the default locale: (2, 7) gives "7 March" in English.
     */
    public static String getFormattedDate(int month, int day) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(day).append(" ").append(getMonthName(month));
        return stringBuilder.toString();
    }

    public static String getFormattedTime(Calendar calendar) {
        // 24-hour and zero-padded: 9 h 5 min gives "09:05".
        String hours = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = String.format("%02d", calendar.get(Calendar.MINUTE));
        return hours + ":" + minutes;
    }

    public static Calendar parseDate(String dateTime) {
        // Expects "dd.MM.yyyy HH:mm". On a parse failure it prints the stack trace and returns the
        // current time instead.
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(formatter.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    private static String getMonthName(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }
}
