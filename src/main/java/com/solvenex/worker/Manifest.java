/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.solvenex.worker;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.solvenex.worker.permission.JPUSH_MESSAGE";
    }
}
