/*
 * Device helper whose getDeviceModel returns the build's model name, Build.MODEL.
 */
package com.jaltalin.base;

import android.content.Context;
import android.os.Build;

public class SCBase {

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }
}
