/*
 * Starts Bugly crash reporting with the given app id, with debug mode on exactly when the build
 * config's DEBUG flag is set.
 */
package com.jaltalin.kdsg;

import android.content.Context;

import com.jaltalin.kdsg.uc.BuildConfig;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly崩溃上报
 */
public class BuglyAgent {

    public static void initCrashReport(Context context, String appId) {
        CrashReport.initCrashReport(context, appId, BuildConfig.DEBUG);
    }
}
