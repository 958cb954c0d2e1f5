/*
 * Checks ShareSelectionActivity, the list of channels a share can go to. Each tap is made on a
 * freshly built screen from the same selection intent, since a tap finishes the screen. Sharing
 * the app gives five channels, and sharing a recording link adds a sixth that sends the developers
 * a report with the link and usage counters.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Intent;

import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareChannelsTest extends AppTestBase {

    private static final String LINK = "http://mobile.app-backend.example/uploads/7/recording";

    @Before
    public void launchApp() {
        acceptDisclaimer();
        // An AudioRunCount of 5 appears as AC:5 in the developers' report.
        prefs().edit().putInt("AudioRunCount", 5).commit();
    }

    /** Opens the channel list afresh and taps one channel; returns the intent it started. */
    private static Intent tapChannel(Intent selection, int position, int channelCount) {
        ShareSelectionActivity activity = Robolectric.buildActivity(ShareSelectionActivity.class, selection).setup().get();
        assertEquals(channelCount, activity.getListAdapter().getCount());
        shadowOf(activity.getListView()).performItemClick(position);
        assertTrue(activity.isFinishing());
        return nextStarted(activity);
    }

    @Test
    public void appShareListsFiveChannelsEachStartingItsIntent() {
        RootActivity.getImpl().findViewById(R.id.share_app_button).performClick();
        Intent selection = nextStarted(RootActivity.getImpl());
        assertEquals("1", selection.getStringExtra("SHARE_APP"));
        // Expected action per position: the fourth channel uses SENDTO and the others SEND.
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_SEND, Intent.ACTION_SEND, Intent.ACTION_SENDTO, Intent.ACTION_SEND};
        for (int position = 0; position < actions.length; position++) {
            assertEquals(actions[position], tapChannel(selection, position, 5).getAction());
        }
        // The fifth channel targets one messaging app's package directly.
        assertEquals("com.whatsapp", tapChannel(selection, 4, 5).getPackage());
    }

    @Test
    public void recordingShareCarriesTheLinkAndAddsSendToDevelopers() {
        Intent selection = new Intent(context(), ShareSelectionActivity.class).putExtra("SHARE_APP", "0").putExtra("SHARE_LINK", LINK);
        // With a link, the fifth channel's text is the fixed message, a newline and the link.
        Intent whatsApp = tapChannel(selection, 4, 6);
        assertEquals("Recorded my baby's heart beat with my phone's microphone \n " + LINK, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(tapChannel(selection, 1, 6).getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
        // The sixth channel carries the send intent inside EXTRA_INTENT; its text holds "Rec:"
        // with the link and the counter string RC:1,AC:5,REC:0.
        Intent developers = tapChannel(selection, 5, 6).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = developers.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Rec:" + LINK) && text.contains("RC:1,AC:5,REC:0"));
    }
}
