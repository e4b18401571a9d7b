/*
 * Builds a day's feed URL from the fixed prefix, the date as yyyy-MM-dd and .xml; today's date
 * comes from the default Calendar and time zone.
 */
package com.rendalix.utils;

import java.util.Calendar;

public class UrlUtils {

    private static final String FEED_URL = "http://scores.example/xml/football_";

    public static String getTodayUrl() {
        Calendar now = Calendar.getInstance();
        return getDateUrl(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * month is zero-based, as Calendar gives it: (2014, 2, 15) gives ..._2014-03-15.xml.
     */
    public static String getDateUrl(int year, int month, int day) {
        return FEED_URL + String.format("%04d-%02d-%02d", year, month + 1, day) + ".xml";
    }
}
