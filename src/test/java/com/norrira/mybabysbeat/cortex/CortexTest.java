/*
 * Launches the app with a due date 100 days out and checks one Cortex.trackEvent call. It must
 * write a log line under each of four analytics tags, carrying the event name, its own parameter
 * and the context fields the app adds: airplane mode, run count, week number and user score.
 */
package com.norrira.mybabysbeat.cortex;

import com.norrira.mybabysbeat.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertTrue;

public class CortexTest extends AppTestBase {

    @Test
    public void eventsReachEveryAnalyticsStandInWithTheirContext() {
        acceptDisclaimer();
        prefs().edit().putString("DueDate", dueDateInDays(100)).commit();
        launch(null);
        // Clears earlier logs so that get(0) for each tag is the line this event wrote.
        ShadowLog.clear();
        Cortex.trackEvent("TestEvent", Collections.singletonMap("source", "test"));
        for (String tag : new String[] {"FlurryAgent", "Tracker", "AppEventsLogger", "Answers"}) {
            String logged = ShadowLog.getLogsForTag(tag).get(0).msg;
            assertTrue(logged, logged.contains("TestEvent") && logged.contains("source=test")
                    && logged.contains("AirPlane Mode=false") && logged.contains("Run Count=2")
                    && logged.contains("Week Number=25.5") && logged.contains("User Score=0"));
        }
    }
}
