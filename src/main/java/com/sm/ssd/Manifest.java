/*
 * Permission name constants: the app's own JPush message permission and the platform APN-settings
 * permission.
 */
package com.sm.ssd;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.sm.ssd.permission.JPUSH_MESSAGE";
        public static final String WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
    }
}
