/*
 * Computes a whole age in years from a birthday string.
 */
package com.solvenex.worker.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AgeUtils {

    /**
     * Full years from a "yyyy-MM-dd" birthday to today; 0 if it does not parse.
     */
    public static int getAgeFromBirthTime(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
        } catch (ParseException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtract one if this year's birthday is still ahead: year gap 24, birth month 6 day 15
        // and today month 6 day 14 give 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future would give a negative age, so it is raised to 0.
        return Math.max(age, 0);
    }
}
