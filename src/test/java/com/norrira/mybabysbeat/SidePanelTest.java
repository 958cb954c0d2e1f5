/*
 * Drives the side panel of the main screen after the disclaimer has been accepted. The open button
 * toggles the sliding layer, and each panel button is checked by the intent it starts, read back
 * with nextStarted. The rate-us and feedback targets are then built as activities themselves to
 * see where they lead.
 */
package com.norrira.mybabysbeat;

import android.content.Intent;
import android.net.Uri;

import com.norrira.mybabysbeat.ui.RateUsActivity;
import com.norrira.mybabysbeat.ui.WebActivity;
import com.slidinglayer.SlidingLayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SidePanelTest extends AppTestBase {

    @Test
    public void sidePanelOpensClosesAndStartsItsScreens() {
        acceptDisclaimer();
        // The AC:4 and REC:3 checked in the mail text below come from these seeded values.
        prefs().edit().putInt("AudioRunCount", 4).putInt("RecordCount", 3).commit();
        RootActivity activity = launch(null).get();
        SlidingLayer panel = (SlidingLayer) activity.findViewById(R.id.slidingLayer1);
        assertFalse(panel.isOpened());
        activity.findViewById(R.id.buttonOpen).performClick();
        assertTrue(panel.isOpened());
        activity.findViewById(R.id.buttonOpen).performClick();
        assertFalse(panel.isOpened());

        activity.findViewById(R.id.more_apps_button).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.pro"), nextStarted(activity).getData());

        activity.findViewById(R.id.contact_us_button).performClick();
        // The started intent carries the mail intent as its EXTRA_INTENT, as a chooser does.
        Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@babyapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("RC:2,AC:4,REC:3"));

        activity.findViewById(R.id.more_info_button).performClick();
        assertEquals(VideoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.findViewById(R.id.rate_us_button).performClick();
        // RateUsActivity is run to see it open the store page for this package and finish at once.
        RateUsActivity rateUs = Robolectric.buildActivity(RateUsActivity.class, nextStarted(activity)).setup().get();
        assertEquals(Uri.parse("market://details?id=com.norrira.mybabysbeat"), nextStarted(rateUs).getData());
        assertTrue(rateUs.isFinishing());
    }

    @Test
    public void feedbackButtonOpensTheFeedbackForm() {
        acceptDisclaimer();
        RootActivity activity = launch(null).get();
        activity.findViewById(R.id.feedback_button).performClick();
        Intent form = nextStarted(activity);
        // Building WebActivity loads its url extra, which the shadow WebView records as the last
        // loaded URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, form).setup().get();
        assertEquals("http://www.babyapp.example/android_beta/android_feedback2.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
