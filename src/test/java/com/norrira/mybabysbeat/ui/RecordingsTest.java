/*
 * Seeds two recordings as files plus stored entries, then drives the recordings tab: its rows,
 * play and stop on a row, and deleting a row in edit mode. Deleting removes both wav files and the
 * stored entry. addRecording is public and static so ShareTest can seed the recording it shares
 * the same way.
 */
package com.norrira.mybabysbeat.ui;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.RecordingTest;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.AudioController;
import com.norrira.mybabysbeat.controllers.MainController;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingsTest extends AppTestBase {

    /** Writes a recording and its "_orig.wav" twin as the engine would, and adds it to the stored list. */
    public static Recording addRecording(String name, int seconds, AudioController.FilterType filterType) throws Exception {
        // Files go under MyBabysBeat in external storage, the folder where ListenTest finds the
        // app's own recordings.
        File folder = new File(Environment.getExternalStorageDirectory(), "MyBabysBeat");
        folder.mkdirs();
        File wav = new File(folder, name + ".wav");
        RecordingTest.writeWav(wav, seconds);
        RecordingTest.writeWav(new File(wav.getPath() + "_orig.wav"), seconds);
        // The week is fixed at 20.1, which the row must show as "Week 20.1"; Recording.RecCounter
        // is passed as the counter.
        Recording recording = new Recording(wav.getPath(), new Date(), filterType, "20.1", Recording.RecCounter);
        MainController.getImpl().addRecording(recording);
        return recording;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recordingsAreListedPlayedAndDeleted() throws Exception {
        acceptDisclaimer();
        Recording first = addRecording("first", 3, AudioController.FilterType.FILTER_TYPE_REGULAR);
        addRecording("second", 2, AudioController.FilterType.FILTER_TYPE_AMPLIFY);
        // Every player reports a 3000 ms length, so playback can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        RootActivity activity = launch(null).get();
        activity.findViewById(R.id.recordings_button).performClick();
        // Opening the tab needs time on the main looper before the list has its rows.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) activity.findViewById(R.id.recordings_listView);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("first", text(row, R.id.rec_number));
        // The duration shows as minutes and two-digit seconds, so 3 s gives 0:03.
        assertEquals("0:03", text(row, R.id.rec_duration));
        assertEquals("Week 20.1", text(row, R.id.rec_week));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), text(row, R.id.rec_date));

        // The first stored entry is the one the first row plays; its isPlaying flag follows the
        // two play taps.
        Recording listed = MainController.getImpl().getAllRecordings().get(0);
        row.findViewById(R.id.play_button).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(listed.isPlaying());
        assertTrue(row.findViewById(R.id.play_button).isActivated());
        row.findViewById(R.id.play_button).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(listed.isPlaying());

        // In edit mode the row's share button deletes the recording instead of sharing it.
        activity.findViewById(R.id.list_edit_button).performClick();
        row.findViewById(R.id.share_button).performClick();
        idle();
        assertFalse(new File(first.getRecordingPath()).exists());
        assertFalse(new File(first.getRecordingPath() + "_orig.wav").exists());
        // A new MainController reloads the list, so the single remaining entry shows the deletion
        // was stored.
        new MainController(activity);
        assertEquals(1, MainController.getImpl().getAllRecordings().size());
        assertEquals("second", MainController.getImpl().getAllRecordings().get(0).getRecFileName());
    }
}
