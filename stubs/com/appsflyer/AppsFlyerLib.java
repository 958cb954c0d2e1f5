/*
 * Stand-in for AppsFlyer install tracking (com.appsflyer.AppsFlyerLib): it writes the tracking call
 * to the Android log, nothing more.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    public static void sendTracking(Context context) {
        Log.i("AppsFlyerLib", "sendTracking " + context.getPackageName());
    }
}
