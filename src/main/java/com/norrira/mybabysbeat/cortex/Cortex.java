/*
 * Keeps the app-wide helper that records first launch and a persistent run count in private shared
 * preferences, and offers static logging and analytics helpers. GetImpl lazily builds and sets up
 * one instance, and setup also makes whatever instance it runs on the shared one. trackEvent adds
 * device and user context to an event and sends the same map to Flurry, Google Analytics, Facebook
 * app events and Crashlytics Answers. setTracker and setAppeventLogger must therefore run before
 * the first event, because those static fields are used without checks.
 */
package com.norrira.mybabysbeat.cortex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.EventAttributes;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.MainController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Cortex {
    public static Tracker tracker;
    public static AppEventsLogger appeventLogger;
    static int runCounter = 0;
    protected static Cortex m_pCortex;
    protected SharedPreferences sharedPref;
    /**
     * Held in memory only. It is true for the process whose setup found no stored revision, until
     * disableFirstTimeActivation clears it.
     */
    protected Boolean isFirstExecution = false;

    public static void setTracker(Tracker trk) {
        tracker = trk;
    }

    public static void setAppeventLogger(AppEventsLogger logger) {
        appeventLogger = logger;
    }

    /**
     * Detects first launch by "InstallationRevision" reading as the default "0", then saves the
     * version name so later processes see a value. If the package lookup fails, nothing is written
     * and the next launch counts as first again.
     */
    public void setup(Context c) {
        m_pCortex = this;
        sharedPref = c.getSharedPreferences("CORTEX_SHARED_PREFS", Context.MODE_PRIVATE);
        if (sharedPref.getString("InstallationRevision", "0").equalsIgnoreCase("0")) {
            LogDebug("This is first time execution");
            isFirstExecution = true;
            try {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                String versionName = pInfo.versionName;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("InstallationRevision", versionName);
                editor.apply();
            } catch (PackageManager.NameNotFoundException e) {
                LogError(e, "Exception on Cortex.Setup.Package" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public SharedPreferences getSharedPref() {
        return sharedPref;
    }

    /**
     * The first call builds the instance and sets it up with the context from
     * RootActivity.getImpl(), so that context must be usable by then.
     */
    public static Cortex GetImpl() {
        if (m_pCortex != null) {
            return m_pCortex;
        } else {
            m_pCortex = new Cortex();
            m_pCortex.setup(RootActivity.getImpl());
            return m_pCortex;
        }
    }

    public Boolean isFirstTimeActivation() {
        return isFirstExecution;
    }

    public int runCount() {
        return sharedPref.getInt("RunCount", 0);
    }

    /**
     * A stored 4 becomes 5. apply writes in the background, but reads through the same preferences
     * already see the new count.
     */
    public void addRunCount() {
        int runCount = sharedPref.getInt("RunCount", 0);
        runCount++;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("RunCount", runCount);
        LogInfo("Run count:%d", runCount);
        editor.apply();
    }

    /**
     * The log tag is the class at stack index 3, the frame of this method's caller. Wrapping these
     * helpers in another method would tag logs with the wrapper's class instead. msg is a format
     * string, so a literal percent sign needs %%.
     */
    public static void LogInfo(String msg, Object... arguments) {
        StackTraceElement LastCalled = Thread.currentThread().getStackTrace()[3];
        Log.i(LastCalled.getClassName(), String.format(msg, arguments));
    }

    public static void LogDebug(String msg, Object... arguments) {
        StackTraceElement LastCalled = Thread.currentThread().getStackTrace()[3];
        Log.d(LastCalled.getClassName(), String.format(msg, arguments));
    }

    /**
     * e may be null to log only a message; otherwise it is also sent to Crashlytics.
     */
    public static void LogError(Throwable e, String msg, Object... arguments) {
        if (e != null)
            Crashlytics.logException(e);

        StackTraceElement LastCalled = Thread.currentThread().getStackTrace()[3];
        Log.e(LastCalled.getClassName(), String.format(msg, arguments));
    }

    public static void notImplemented() {
        StackTraceElement LastCalled = Thread.currentThread().getStackTrace()[3];
        Log.e(LastCalled.getClassName(), LastCalled.getMethodName() + " Not implemented");
    }

    public void disableFirstTimeActivation() {
        isFirstExecution = false;
    }

    public static String getStackTrace(Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    public static void trackEvent(String event) {
        trackEvent(event, new HashMap<String, String>());
    }

    public static void trackEvent(String event, Map<String, String> eventParam) {
        // The caller's map is copied so it stays unchanged, and the four context keys below
        // overwrite any caller entries with the same names.
        Map<String, String> eventDetails = new HashMap<>(eventParam);
        eventDetails.put("AirPlane Mode", String.valueOf(isAirplaneModeOn(MainController.getImpl().getRootActivity())));
        eventDetails.put("Run Count", String.valueOf(Cortex.GetImpl().runCount()));
        eventDetails.put("Week Number", MainController.getImpl().getWeekNumber());
        eventDetails.put("User Score", String.valueOf(MainController.getImpl().getUserScore()));
        FlurryAgent.logEvent(event, eventDetails);

        // One hit with category "general", action "event" and the event name as label, carrying
        // every detail through setAll.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("general")
                .setAction("event")
                .setLabel(event)
                .setAll(eventDetails)
                .build());
        // Facebook takes a Bundle and Answers takes EventAttributes, so the same string pairs are
        // copied into each.
        Bundle fbEventDetails = new Bundle();
        String key, val;
        for (Iterator<String> iterator = eventDetails.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            val = eventDetails.get(key);

            fbEventDetails.putString(key, val);
        }
        appeventLogger.logEvent(event, fbEventDetails);

        EventAttributes e = new EventAttributes();
        for (Iterator<String> iterator = eventDetails.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            e.put(key, eventDetails.get(key));
        }
        Answers.getInstance().logEvent(event, e);
    }


    /**
     * An absent setting reads as 0, and any nonzero value counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {

        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;

    }
}
