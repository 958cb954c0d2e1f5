/*
 * Walks the help tab: its pager of tips, the sound samples screen, which plays only through a
 * headset and one sample at a time, and the tutorial video. Media players are gathered through a
 * Robolectric create listener. The test can then check that each player ends, and that the samples
 * screen unregisters its headset receivers when destroyed.
 */
package com.norrira.mybabysbeat.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.VideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTestBase {

    @Test
    public void helpShowsNineTipsSamplesNeedHeadphonesAndVideoPlays() {
        acceptDisclaimer();
        RootActivity activity = launch(null).get();
        activity.findViewById(R.id.help_button).performClick();
        idle();
        assertEquals(9, ((ViewPager) activity.findViewById(R.id.help_pager)).getAdapter().getCount());
        // Goes to the main tab and back, then reads the first tip. A null view yields null, so a
        // missing page fails the equality check rather than throwing.
        activity.findViewById(R.id.main_button).performClick();
        activity.findViewById(R.id.help_button).performClick();
        idle();
        TextView firstTip = (TextView) activity.findViewById(R.id.help_pager).findViewById(R.id.helpText);
        assertEquals("As a precaution, use the app only in AIRPLANE MODE", firstTip == null ? null : firstTip.getText().toString());
        // Counts headset receivers before the samples screen opens; the same count after destroy
        // shows it unregistered what it registered.
        long receivers = headsetReceivers();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        activity.findViewById(R.id.sound_sample_text).performClick();
        ActivityController<SoundSamplesActivity> samplesScreen = Robolectric.buildActivity(SoundSamplesActivity.class, nextStarted(activity)).setup();
        SoundSamplesActivity samples = samplesScreen.get();
        View mother = samples.findViewById(R.id.mom_sample_btn);
        // With no headset, the first tap only shows an alert and the button stays off.
        mother.performClick();
        assertEquals("Please connect headphone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(mother.isActivated());
        // Every data source reports a 1000 ms length, so the players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        plugHeadset(1, 0);
        mother.performClick();
        assertTrue(mother.isActivated());
        // Starting the baby sample turns the mother sample off.
        samples.findViewById(R.id.baby_sample_btn).performClick();
        assertTrue(samples.findViewById(R.id.baby_sample_btn).isActivated());
        assertFalse(mother.isActivated());
        // Drops players that never got a data source, leaving the two samples in creation order.
        // The mother's player has ended once the baby's started, and the baby's once the screen is
        // destroyed.
        players.removeIf(player -> player.getDataSource() == null);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        samplesScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(receivers, headsetReceivers());

        activity.findViewById(R.id.tutorial_video_btn).performClick();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, nextStarted(activity)).setup().get();
        VideoView videoView = (VideoView) video.findViewById(R.id.video_view);
        // The video is loaded from the raw tutorial resource and plays as soon as the activity is
        // set up.
        assertEquals("android.resource://com.norrira.mybabysbeat/" + R.raw.tutorial_video, shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
    }
}
