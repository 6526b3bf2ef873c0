// Stand-in for the Bugly crash report SDK, which would upload to its maker's servers: it keeps the
// app id and logs each uncaught crash with it, then hands the crash to the handler that was there.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static String appId = null;

    public static void initCrashReport(Context context, String id, boolean debug) {
        if (appId == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable crash) {
                    Log.e("CrashReport", "crash in app " + appId, crash);
                    if (previous != null) {
                        previous.uncaughtException(thread, crash);
                    }
                }
            });
        }
        appId = id;
        Log.i("CrashReport", "initCrashReport " + id + " debug=" + debug);
    }
}
