/*
 * Measures the input level of each Csound audio source in turn and picks the loudest one for the
 * app. A button tap starts a 200 ms progress ticker and runs the decrypted calibration score on
 * source index 0. The score's "LOGOUT:" messages are parsed into allVals. Each completion computes
 * that source's mean and standard deviation on the UI thread, then starts the next source. After
 * the last source, the source with the highest mean goes to MainController and the activity
 * finishes.
 */
package com.norrira.mybabysbeat.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.csounds.CsoundObj;
import com.csounds.CsoundObjListener;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CalibrationActivity extends ActionBarActivity implements CsoundObjListener {
    public final boolean USER_AUDIO_TRACK = true;
    protected final String TAG = "MainActivity";
    protected CsoundObj csoundObj;
    private boolean isRecording = false;
    private int currentAudioSourceIndex = 0;
    private String RecordingName;
    private List<Double> allVals;
    private ParseObject deviceCalibration;
    /**
     * Mean RMS per source, filled by calculateAverageRms and read once after the last source to
     * choose the winner.
     */
    HashMap<CsoundObj.Audio_Source, Double> audioSourceResults = new HashMap<CsoundObj.Audio_Source, Double>();
    /**
     * The number of 200 ms ticks that fill the bar: 150 × 0.2 s = 30 s.
     */
    private static final double TOTAL_SAMPLES = 150;
    private LinearLayout popupLayout;
    private LinearLayout progressLayout;
    private Button startCalibrationButton;
    int progressClicks = 0;
    private ProgressBar progressBar;
    private Handler progressUpdateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        initView();
    }

    /**
     * Each run stops the previous Csound run and starts a fresh sample list, so each source's
     * statistics cover only its own messages. startCsound takes a file, so the decrypted score is
     * written to a temp file first.
     */
    private void runAudioTest() {
        csoundObj.stop();
        allVals = new LinkedList<Double>();
        Cortex.LogDebug(String.format("Setting Audio source to %d => %s", currentAudioSourceIndex,
                CsoundObj.Audio_Source.values()[currentAudioSourceIndex].toString()));
        csoundObj.setActiveAudioSource(CsoundObj.Audio_Source.values()[currentAudioSourceIndex]);

        String csd = MainController.getImpl().getAudioController().decrypt2(R.raw.calibration);
        File f = createTempFile(csd);

        csoundObj.startCsound(f);
    }

    private void initView() {
        progressClicks = 0;

        progressLayout = (LinearLayout) findViewById(R.id.calibration_progress);
        progressLayout.setVisibility(View.INVISIBLE);
        popupLayout = (LinearLayout) findViewById(R.id.calibration_popup);
        popupLayout.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.calibration_progressBar);

        // One row per session. Each source adds its own mean and stdDev fields before every save.
        deviceCalibration = new ParseObject("Device_Calibration");

        csoundObj = new CsoundObj(true);
        csoundObj.setAudioInEnabled(true);
        csoundObj.setMessageLoggingEnabled(true);
        csoundObj.addListener(this);
        csoundObj.messagePoster = new MyMessagePoster();

        startCalibrationButton = (Button) findViewById(R.id.start_calibration);
        startCalibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupLayout.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                progressUpdateHandler = new Handler();
                progressUpdateHandler.postDelayed(updateProgressBarCaller, 200);
                runAudioTest();
            }
        });

    }

    /**
     * Writes the score to a uniquely named .csd file in the cache directory, using the default
     * charset. On failure it logs and returns f as it stands, which is null if creation failed.
     */
    protected File createTempFile(String csd) {
        File f = null;
        try {
            f = File.createTempFile("temp", ".csd", getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(csd.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "createTempFile:" + e.getMessage());
        }
        return f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the progress ticks repost themselves, so they end with the screen
        if (progressUpdateHandler != null) {
            progressUpdateHandler.removeCallbacks(updateProgressBarCaller);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_disclaimer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void csoundObjStarted(CsoundObj csoundObj) {
        Log.d(TAG, "Audio started");
    }

    @Override
    public void csoundObjCompleted(CsoundObj csoundObj) {
        Log.d(TAG, "Audio stopped");

        // runOnUiThread moves the bookkeeping, the next run and finish onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calculateAverageRms();
                // With 4 sources, runs go on indexes 0 to 3, and the fourth completion ends
                // calibration.
                if (currentAudioSourceIndex < CsoundObj.Audio_Source.values().length - 1) {
                    currentAudioSourceIndex++;
                    runAudioTest();
                } else {
                    //we have tested all sources. the final result is...
                    Cortex.LogInfo("Calibration completed");
                    // Starting at -1.0 lets any measured mean win, and the camcorder source is
                    // kept if the map is empty. Because the test is strict, a tie keeps the first
                    // source met in HashMap order. For example, means 0.02 and 0.05 pick the 0.05
                    // source.
                    CsoundObj.Audio_Source maxAs = CsoundObj.Audio_Source.AUDIO_SOURCE_CAMCODER;
                    Double maxRes = -1.0;
                    for (CsoundObj.Audio_Source as : audioSourceResults.keySet()) {
                        Double as_res = audioSourceResults.get(as);
                        if (as_res > maxRes) {
                            maxRes = as_res;
                            maxAs = as;
                        }
                    }
                    Cortex.LogInfo("Selected AS:%s", maxAs.toString());
                    MainController.getImpl().setActiveAudioSource( maxAs );
                    finish();
                }
            }
        });
    }


    /**
     * An empty sample list leaves size 0 and gives a NaN mean, which never beats the maximum. If
     * the try block throws before the map put, that source is left out of the choice.
     */
    private void calculateAverageRms() {
        Statistics stats = new Statistics(allVals);
        String currentAudioSource = CsoundObj.Audio_Source.values()[currentAudioSourceIndex].toString();

        double mean = stats.getMean();
        double stdDev = stats.getStdDev();

        String msg = String.format("Average RMS for %s = %f StdDev:%f",
                currentAudioSource,
                mean,
                stdDev);

        try {
            deviceCalibration.put("make", Build.MANUFACTURER);
            deviceCalibration.put("model", Build.MODEL);
            deviceCalibration.put(currentAudioSource + "_mean", mean);
            deviceCalibration.put(currentAudioSource + "_stdDev", stdDev);
            deviceCalibration.saveEventually();

            audioSourceResults.put(CsoundObj.Audio_Source.values()[currentAudioSourceIndex], Double.valueOf(mean));
        } catch (Exception e) {
            Cortex.LogError(e, "NonCritical Exception on calculateAverageRms:" + e.getMessage());
        }

    }

    // inner class to log messages
    class MyMessagePoster implements CsoundObj.MessagePoster {

        @Override
        public void postMessageClear(String message) {
            Log.d("MyMessagePoster-Clear", message);
        }

        @Override
        public void postMessage(String message) {
            // substring(7) strips the seven-character "LOGOUT:" prefix, so the marker is expected
            // at the very start. For example, "LOGOUT:0.031" adds 0.031.
            if (message.contains("LOGOUT:")) {
                String LogoutMsg = message.substring(7);
                double nextVal = Double.parseDouble(LogoutMsg);
                allVals.add(Double.valueOf(nextVal));
                Log.i(TAG, LogoutMsg);
            }
        }
    }

    /**
     * The handler was created in onClick on the UI thread, so this already runs there. It advances
     * one tick and reposts every 200 ms until onDestroy removes it. With max 100, tick 75 at 15 s
     * gives 75 / 150 × 100 = 50, and ticks past 150 compute values above max.
     */
    private Runnable updateProgressBarCaller = new Runnable() {
        @Override
        public void run() {
            CalibrationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressClicks++;
                    progressBar.setProgress((int) (progressClicks / TOTAL_SAMPLES * progressBar.getMax()));
                }
            });

            progressUpdateHandler.postDelayed(updateProgressBarCaller, 200);
        }
    };

    /**
     * Population statistics over a copy of the samples, with variance divided by n. For 1, 2, 3:
     * mean 2, variance (1 + 0 + 1) / 3 ≈ 0.667, standard deviation ≈ 0.816.
     */
    public class Statistics {

        double[] data;
        int size;


        public Statistics(List<Double> data) {
            this.data = new double[data.size()];
            for (int i = 0; i < data.size(); i++) {
                this.data[i] = data.get(i).doubleValue();
                size = data.size();
            }
        }

        double getMean() {
            double sum = 0.0;
            for (double a : data)
                sum += a;
            return sum / size;
        }

        double getVariance() {
            double mean = getMean();
            double temp = 0;
            for (double a : data)
                temp += (mean - a) * (mean - a);
            return temp / size;
        }

        double getStdDev() {
            return Math.sqrt(getVariance());
        }

        /**
         * Sorts data in place, and an even count averages the two middle values. For example, 4,
         * 1, 3, 2 gives (2 + 3) / 2 = 2.5.
         */
        public double median() {
            Arrays.sort(data);

            if (data.length % 2 == 0) {
                return (data[(data.length / 2) - 1] + data[data.length / 2]) / 2.0;
            } else {
                return data[data.length / 2];
            }
        }
    }
}
