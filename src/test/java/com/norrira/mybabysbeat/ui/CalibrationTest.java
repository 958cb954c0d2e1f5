/*
 * Tests how the app picks its recording audio source. It may come from a Parse devices row matched
 * by make and model, from a source already stored in preferences, or from CalibrationActivity,
 * which measures each candidate source and keeps the loudest. Also checks that the statistics used
 * for those measurements are population figures.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.csounds.CsoundObj;
import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.MainController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalibrationTest extends AppTestBase {

    @Test
    public void audioSourceComesFromTheDevicesTableUnlessOneIsStored() throws Exception {
        // A model unique to this run, so rows left on the server by earlier runs cannot match.
        String model = "devices-test-" + System.nanoTime();
        ShadowBuild.setModel(model);
        parseServer("POST", "classes/devices", "{\"make\":\"" + Build.MANUFACTURER + "\",\"model\":\"" + model
                + "\",\"default_audio_source\":\"CAMCODER\"}");
        acceptDisclaimer();
        // The lookup's result arrives later, so the test idles until the controller reports itself
        // calibrated.
        idleUntil("the devices row", () -> MainController.getImpl().isCalibrated());
        assertEquals("CAMCODER", prefs().getString("defaultAudioSource", null));

        // An unknown model has no row, so the stored VOICE_RECOGNITION preference alone must make
        // the app calibrated and set the engine's source.
        ShadowBuild.setModel(model + "-unknown");
        prefs().edit().putString("defaultAudioSource", "VOICE_RECOGNITION").commit();
        launch(null);
        assertTrue(MainController.getImpl().isCalibrated());
        assertEquals(CsoundObj.Audio_Source.AUDIO_SOURCE_VOICE_RECOGNITION, MainController.getImpl().getAudioController().getAudioSource());
    }

    @Test
    public void calibrationMakesTheLoudestSourceActiveAndReportsTheMeans() throws Exception {
        String model = "calibration-test-" + System.nanoTime();
        ShadowBuild.setModel(model);
        acceptDisclaimer();
        RootActivity root = RootActivity.getImpl();
        plugHeadset(1, 0);
        root.findViewById(R.id.audio_button).performClick();
        // While uncalibrated, tapping listen starts CalibrationActivity rather than listening.
        Intent calibrationIntent = nextStarted(root);
        assertEquals(CalibrationActivity.class.getName(), calibrationIntent.getComponent().getClassName());

        ActivityController<CalibrationActivity> screen = Robolectric.buildActivity(CalibrationActivity.class, calibrationIntent).setup();
        CalibrationActivity calibration = screen.get();
        calibration.findViewById(R.id.start_calibration).performClick();
        // The engine reports one level per line; each source's performance then ends.
        double[][] levels = {{0.1, 0.3}, {0.2, 0.2}, {0.5, 0.7}, {0.3, 0.3}};
        for (double[] sourceLevels : levels) {
            for (double level : sourceLevels) {
                calibration.csoundObj.messagePoster.postMessage("LOGOUT:" + level);
            }
            // Stopping each performance moves calibration on, and idling lets that step run on the
            // main looper.
            calibration.csoundObj.stop();
            idle();
        }
        // After the fourth row of levels the activity finishes by itself.
        assertTrue(calibration.isFinishing());
        screen.pause().stop().destroy();
        // Keeps the tick count from after destroy; a second of idling must not add ticks, so the
        // progress timer ends with the activity.
        int ticks = calibration.progressClicks;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ticks, calibration.progressClicks);
        // The highest mean, 0.6 from the third row's 0.5 and 0.7, wins and is stored as
        // VOICE_RECOGNITION.
        assertEquals("VOICE_RECOGNITION", prefs().getString("defaultAudioSource", null));
        assertTrue(MainController.getImpl().isCalibrated());

        // Fetches this model's Device_Calibration row from the Parse server, which holds a mean
        // under each source's name, such as MIC_mean.
        String saved = awaitParseObjects("classes/Device_Calibration", "{\"model\":\"" + model + "\"}",
                "VOICE_COMMUNICATION_mean");
        assertTrue(saved, saved.contains("\"VOICE_RECOGNITION_mean\":0.6"));
        assertTrue(saved, saved.contains("\"MIC_mean\":0.2"));
    }

    @Test
    public void statisticsArePopulationFigures() {
        launch(null);
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        // Statistics is an inner class, so each instance needs an enclosing CalibrationActivity.
        // For 3, 1, 2 the mean is 2 and the squared deviations 1, 1, 0 sum to 2; dividing by n = 3
        // gives sqrt(2/3), the population figure rather than the sample one.
        CalibrationActivity.Statistics odd = calibration.new Statistics(Arrays.asList(3.0, 1.0, 2.0));
        assertEquals(2.0, odd.getMean(), 1e-9);
        assertEquals(Math.sqrt(2.0 / 3), odd.getStdDev(), 1e-9);
        // The median sorts first. Unsorted 3, 1, 2 gives 2, and 4, 1, 3, 2 gives the average of 2
        // and 3, which is 2.5.
        assertEquals(2.0, odd.median(), 0);
        assertEquals(2.5, calibration.new Statistics(Arrays.asList(4.0, 1.0, 3.0, 2.0)).median(), 0);
        // An empty list yields a NaN mean rather than an exception.
        assertTrue(Double.isNaN(calibration.new Statistics(new ArrayList<Double>()).getMean()));
    }
}
