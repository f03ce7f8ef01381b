package com.solvenex.worker.utils;

public class ButtonUtils {
    private static final long INTERVAL = 1000;
    private static int lastId = -1;
    private static long lastTime;

    /**
     * True when the same view id was accepted less than a second ago.
     */
    public static synchronized boolean isFastDoubleClick(int id) {
        long now = System.currentTimeMillis();
        if (id == lastId && now - lastTime < INTERVAL) {
            return true;
        }
        lastId = id;
        lastTime = now;
        return false;
    }
}
