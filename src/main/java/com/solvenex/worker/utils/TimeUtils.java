package com.solvenex.worker.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * The current time in Unix seconds, as text.
     */
    public static String TimeData() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Today as yyyyMMdd.
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * "yyyy-M-dd- HH-mm-ss" (the form WorkActivity builds) to Unix seconds as text; "" if it does not parse.
     */
    public static String getTime(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-M-dd- HH-mm-ss").parse(time).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
