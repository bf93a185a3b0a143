// Stand-in for Bugly (com.tencent.bugly:crashreport): the served one loads native code and reports to its vendor, so this only remembers it was initialised.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private static volatile boolean initialized;
    private static volatile String appId;
    private static volatile boolean debug;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        initialized = true;
    }

    public static void initCrashReport(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Nothing is sent anywhere. */
    public static void postCatchedException(Throwable throwable) {
    }

    public static void setUserId(String userId) {
    }
}
