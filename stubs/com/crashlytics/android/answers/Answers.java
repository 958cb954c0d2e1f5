/*
 * Stand-in for Crashlytics Answers event tracking (com.crashlytics.android.answers.Answers): it
 * writes each event and its attributes to the Android log, nothing more.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logEvent(String eventName, EventAttributes attributes) {
        Log.i("Answers", eventName + " " + attributes);
    }
}
