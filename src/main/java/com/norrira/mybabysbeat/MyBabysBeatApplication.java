package com.norrira.mybabysbeat;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.parse.Parse;

/**
 * Starts the app's services before any activity runs: Parse, on the server named by the
 * parse_server_url setting, and Cortex's analytics tracker and app-events logger.
 */
public class MyBabysBeatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        Cortex.setTracker(GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
        Cortex.setAppeventLogger(AppEventsLogger.newLogger(this));
    }
}
