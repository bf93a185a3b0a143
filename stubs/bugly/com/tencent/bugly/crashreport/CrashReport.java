// Stand-in for Bugly (com.tencent.bugly:crashreport): the served one loads native code and reports to its vendor, so this reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {
    }

    /** Nothing is set up and nothing is sent anywhere. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
