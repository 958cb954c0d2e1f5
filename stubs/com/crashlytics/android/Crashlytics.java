/*
 * Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics): it writes what it
 * is given to the Android log, nothing more.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
