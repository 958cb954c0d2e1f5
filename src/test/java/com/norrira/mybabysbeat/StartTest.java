/*
 * Checks what a launch of the main screen does in each state. A first run opens the disclaimer
 * over a main tab with no week, and a later run shows the week derived from the stored due date
 * and counts runs. Further cases cover the crash handler, recreation, tab switching and push
 * payloads.
 */
package com.norrira.mybabysbeat;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrira.mybabysbeat.ui.MainFragment;
import com.norrira.mybabysbeat.ui.RateUsActivity;
import com.norrira.mybabysbeat.ui.RecordingsFragment;
import com.norrira.mybabysbeat.ui.WebActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunOpensDisclaimerOverMainTab() {
        RootActivity activity = launch(null).get();
        // Without a stored due date the week title shows placeholders.
        assertEquals("Week -.-", ((TextView) activity.findViewById(R.id.week_title)).getText().toString());
        assertEquals("com.norrira.mybabysbeat.ui.DisclaimerActivity", nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void laterRunShowsWeekOfStoredDueDateAndCountsRuns() {
        acceptDisclaimer();
        // 100 days before the due date is 180 days, 25 weeks and 5 days, after the last period.
        prefs().edit().putString("DueDate", dueDateInDays(100)).commit();
        RootActivity activity = launch(null).get();
        assertEquals("Week 25.5", ((TextView) activity.findViewById(R.id.week_title)).getText().toString());
        assertNull(nextStarted(activity));
        // One run comes from acceptDisclaimer and one from this launch.
        assertEquals(2, prefs().getInt("RunCount", 0));
    }

    @Test
    public void uncaughtErrorsEndTheScreenAndReachTheSystemHandler() {
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        // The recording handler is set before launch, so the handler the app installs during
        // launch finds it as the previous default and has to pass errors on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reported.add(error));
        try {
            RootActivity activity = launch(null).get();
            Error error = new StackOverflowError();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), error);
            assertTrue(activity.isFinishing());
            assertEquals(Collections.singletonList(error), reported);
        } finally {
            // Restores the JVM-wide default so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    @Test
    public void recreatedScreenHoldsOneRootFragment() {
        acceptDisclaimer();
        ActivityController<RootActivity> controller = launch(null);
        // Recreation must not add a second root fragment on top of the one the fragment manager
        // restores.
        controller.recreate();
        idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.root_activity_frame)).getChildCount());
        assertEquals(RootActivity.getRootFragment(), controller.get().getSupportFragmentManager().findFragmentById(R.id.root_activity_frame));
    }

    @Test
    public void everyTabTapSwitches() {
        acceptDisclaimer();
        RootActivity activity = launch(null).get();
        // Counted before the taps and compared after them, so that switching tabs leaves no extra
        // headset-plug receivers registered.
        long receivers = headsetReceivers();
        int[] taps = {R.id.main_button, R.id.recordings_button, R.id.main_button};
        Class<?>[] shown = {MainFragment.class, RecordingsFragment.class, MainFragment.class};
        for (int i = 0; i < taps.length; i++) {
            activity.findViewById(taps[i]).performClick();
            idle();
            Fragment tab = RootActivity.getRootFragment().getChildFragmentManager().findFragmentById(R.id.root_fragment_holder);
            assertEquals(shown[i], tab.getClass());
            // The tapped button is marked activated as the current tab.
            assertTrue(activity.findViewById(taps[i]).isActivated());
        }
        assertEquals(receivers, headsetReceivers());
    }

    @Test
    public void pushPayloadsOpenTheirScreens() {
        acceptDisclaimer();
        // Push data arrives as the com.parse.Data extra, a JSON string whose p field names the
        // screen to open.
        Intent url = new Intent().putExtra("com.parse.Data", "{\"p\":\"url\",\"url\":\"http://news.example/week\"}");
        ActivityController<RootActivity> pushed = launch(url);
        Intent web = nextStarted(pushed.get());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/week", web.getStringExtra("url"));
        // Pausing and resuming must not handle the same payload a second time.
        pushed.pause().resume();
        assertNull(nextStarted(pushed.get()));

        Intent rate = new Intent().putExtra("com.parse.Data", "{\"p\":\"rate\"}");
        assertEquals(RateUsActivity.class.getName(), nextStarted(launch(rate).get()).getComponent().getClassName());

        // An AD payload opens a store page straight from RootActivity rather than through
        // RateUsActivity.
        Intent ad = new Intent().putExtra("com.parse.Data", "{\"p\":\"AD\"}");
        Intent store = nextStarted(launch(ad).get());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.pro"), store.getData());
    }
}
