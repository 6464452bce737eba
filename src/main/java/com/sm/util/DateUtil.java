package com.sm.util;

import com.sm.ssd.ui.Vars;

/**
 * Date text helpers.
 */
public class DateUtil {

    public static final String dateFormatYMD = "yyyy-MM-dd";
    public static final String dateFormatYM = "yyyy-MM";

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String getCurrentDate(String pattern) {
        return Vars.getCurrentDateTime(System.currentTimeMillis(), pattern);
    }
}
