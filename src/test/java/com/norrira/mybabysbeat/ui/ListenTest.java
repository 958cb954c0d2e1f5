/*
 * Exercises listening from the main tab with a stored MIC source and a due date 100 days out. Taps
 * go through tap, which idles the main looper afterwards, and checks read the AudioController that
 * MainController holds. Covers the headset rules, starting and stopping the audio engine,
 * switching to the amplify filter, and saving a recording with its week and filter.
 */
package com.norrira.mybabysbeat.ui;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.View;
import android.widget.TextView;

import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.AudioController;
import com.norrira.mybabysbeat.controllers.MainController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenTest extends AppTestBase {

    private RootActivity activity;

    @Before
    public void launchCalibrated() {
        acceptDisclaimer();
        prefs().edit().putString("defaultAudioSource", "MIC").putString("DueDate", dueDateInDays(100)).commit();
        activity = launch(null).get();
    }

    private static AudioController audio() {
        return MainController.getImpl().getAudioController();
    }

    /**
     * Idles after the click so work the click posts to the main looper has run before the test
     * checks any state.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listenNeedsAHeadsetWithoutMicrophoneAndStopsOnUnplug() {
        View listen = activity.findViewById(R.id.audio_button);
        assertFalse(listen.isEnabled());
        assertEquals("Please connect headphones", text(R.id.pushToStartTextView));
        // Plugging with a second argument of 1 brings an alert asking for headphones without a
        // microphone, and listen stays disabled.
        plugHeadset(1, 1);
        assertFalse(listen.isEnabled());
        assertEquals("Please connect headphones without embedded microphone",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Unplugs first, then plugs in the accepted kind, which enables listen.
        plugHeadset(0, 0);
        plugHeadset(1, 0);
        assertTrue(listen.isEnabled());

        // Starting writes a .csd script into the cache directory, creates an AudioTrack, shows the
        // graph and record controls and counts one run.
        tap(R.id.audio_button);
        assertNotNull(audio().getAudioTrack());
        assertTrue(Arrays.stream(activity.getCacheDir().list()).anyMatch(name -> name.endsWith(".csd")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_draw_graph).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_btn_layout).getVisibility());
        assertEquals(1, prefs().getInt("AudioRunCount", 0));

        // Unplugging while listening stops the engine, drops its track and puts the audio manager
        // back in normal mode with the speaker off.
        plugHeadset(0, 0);
        assertFalse(audio().isAudioRunning());
        assertNull(audio().getAudioTrack());
        assertEquals(AudioManager.MODE_NORMAL, audio().getAudioManager().getMode());
        assertFalse(audio().getAudioManager().isSpeakerphoneOn());

        plugHeadset(1, 0);
        // The next tap opens the first-activation splash and does not listen. The tap after that
        // listens and starts no further activity.
        tap(R.id.audio_button);
        assertEquals(FirstActivationSplashActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(audio().isAudioRunning());
        tap(R.id.audio_button);
        assertTrue(audio().isAudioRunning());
        assertNull(nextStarted(activity));
    }

    @Test
    public void filterSwitchRestartsListeningInAmplifyMode() {
        plugHeadset(1, 0);
        tap(R.id.audio_button);
        // Keeps the first track to show that switching filters builds a new one.
        AudioTrack classic = audio().getAudioTrack();
        assertEquals("Classic", text(R.id.amplify_btn_text));
        // Switching to amplify relabels the button and restarts listening with a new track, which
        // counts as a second run.
        tap(R.id.amplify_button);
        assertEquals("Synthesized", text(R.id.amplify_btn_text));
        assertFalse(MainController.getImpl().isAudioModeRegular());
        assertTrue(audio().isAudioRunning());
        assertNotSame(classic, audio().getAudioTrack());
        assertEquals(2, prefs().getInt("AudioRunCount", 0));
    }

    @Test
    public void recordingIsStoredWithWeekAndFilter() {
        plugHeadset(1, 0);
        tap(R.id.audio_button);
        // Records in amplify mode; the two record taps start and then stop one recording.
        tap(R.id.amplify_button);
        tap(R.id.record_button);
        assertTrue(audio().isRecording());
        tap(R.id.record_button);
        assertFalse(audio().isRecording());
        assertEquals(1, prefs().getInt("RecordCount", 0));

        // A new MainController is built before reading recordings, so the list checked is the one
        // reloaded from storage.
        new MainController(activity);
        List<Recording> recordings = MainController.getImpl().getAllRecordings();
        assertEquals(1, recordings.size());
        // The week is the text shown for a due date 100 days out, and the filter is stored by
        // name.
        assertEquals("25.5", recordings.get(0).getRecWeek());
        assertEquals("AMPLIFY", recordings.get(0).getFilterType());
        assertTrue(recordings.get(0).getRecordingPath().contains("/MyBabysBeat/"));
    }
}
