/*
 * Checks two behaviours reached through MainController once the disclaimer is accepted and the app
 * launched: how AudioController.manipulateCsd rewrites a script's recording marker and gain line,
 * and what getWeekNumber shows for a due date that will not parse.
 */
package com.norrira.mybabysbeat.controllers;

import com.norrira.mybabysbeat.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ControllersTest extends AppTestBase {

    @Before
    public void launchApp() {
        acceptDisclaimer();
        launch(null);
    }

    @Test
    public void scriptGetsRecordingLinesOnlyWhenRecordingAndLessGainWhenAmplifying() {
        AudioController audio = MainController.getImpl().getAudioController();
        audio.RecordingName = "/rec/a.wav";
        String csd = "kFinalGain=65;\n****RECORDING_HERE****";
        // With recording off, the marker becomes a comment and the gain line is left alone. With
        // it on, the marker becomes two fout lines, one to RecordingName and one to that path plus
        // "_orig.wav".
        assertEquals("kFinalGain=65;\n;No recording", audio.manipulateCsd(csd, false));
        assertEquals("kFinalGain=65;\nfout \"/rec/a.wav\", 14, aout\nfout \"/rec/a.wav_orig.wav\", 14, ain",
                audio.manipulateCsd(csd, true));
        // Under the amplify filter the script's kFinalGain drops from 65 to 50, while the marker
        // handling stays the same.
        audio.setCurrentFilterType(AudioController.FilterType.FILTER_TYPE_AMPLIFY);
        assertEquals("kFinalGain=50;\n;No recording", audio.manipulateCsd(csd, false));
    }

    @Test
    public void weekTextIsDashesForADueDateThatDoesNotParse() {
        prefs().edit().putString("DueDate", "next spring").commit();
        assertEquals("-.-", MainController.getImpl().getWeekNumber());
    }
}
