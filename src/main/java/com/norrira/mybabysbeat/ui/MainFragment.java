/*
 * Drives the main listening screen. Audio only starts through the audio button once calibration
 * and a first-run splash are done and a headset has been reported. Starting audio reveals the
 * record and mode buttons and a DrawGraph bound to the AudioTrack session. A record toggle starts
 * and stops recording, and a single-thread scheduler stops it on its own after RECORD_LIMIT
 * seconds; a RecordingCell for the newest recording is then shown in the upper frame. Each action
 * disables the buttons, which a Handler re-enables 500 ms later. initViews rebuilds listeners on
 * every resume, onPause stops audio, and headset broadcasts update headsetConnected and the audio
 * button's enabled state.
 */
package com.norrira.mybabysbeat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.cortex.CortexFragment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class MainFragment extends CortexFragment {
    // the fragment initialization parameters
        private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // maximal recording length in seconds
    private static final int RECORD_LIMIT = 40;
    private ImageButton audioButton;
    /**
     * Wired-headset state seeded in onCreateView and changed only by HeadsetBroadcastReceiver on
     * an actual plug or unplug transition; setAudioButtonStatus reads it to enable the audio
     * button or show the connect-headphones prompt.
     */
    private boolean headsetConnected;
    private TextView pushToStartTextView;

    private String mParam1;
    private String mParam2;

    private RelativeLayout recordButtonLayout;
    private RelativeLayout amplifyButtonLayout;

    private DrawGraph drawGraph;
    /**
     * Null until a recording has finished and showPostRecording inflated a cell; the show and hide
     * methods null-check it for that reason.
     */
    private View postRecordingCellView;
    private ImageButton recordButton;
    private HeadsetBroadcastReceiver headsetBroadcastReceiver;
    private ImageButton feedbackButton;
    private LinearLayout feedbackFrame;
    private ImageButton amplifyButton;
    private AnimationDrawable recordingButtonAnim;
    private View rootView;
    private TextView weekTextView;

    /**
     * A new executor is created for every recording; the future is kept so stopRecording and
     * stopAudio can cancel the pending automatic stop after a manual one.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture stopRecordingScheduled;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they come back after the system recreates the fragment;
        // onCreate reads them out again.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance, so the params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        IntentFilter iFilter =new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetBroadcastReceiver = new HeadsetBroadcastReceiver();
        // The receiver is registered on the root activity each time the view is created, and
        // unregistered when the view is destroyed.
        // headsetConnected is seeded from the current wired-headset state, so the button status is
        // right before any broadcast arrives.
        MainController.getImpl().getRootActivity().registerReceiver(headsetBroadcastReceiver, iFilter);
        headsetConnected = MainController.getImpl().getAudioController().getAudioManager().isWiredHeadsetOn();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver in onCreateView one-to-one; each new view registers a fresh
        // receiver instance, so every view must have its own unregister here.
        MainController.getImpl().getRootActivity().unregisterReceiver(headsetBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Cortex.tracker.setScreenName("MainFragment");
        Cortex.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // initViews runs on every resume, so listeners are attached again and the screen returns
        // to the idle layout with the mode reset to Classic each time the fragment comes back.
        initViews();
    }

    @Override
    public void onPause(){
         super.onPause();
        // Going to the background stops live audio, and through stopAudio also any recording in
        // progress along with its scheduled auto-stop.
        stopAudio();
    }

    /**
     * Finds views, attaches listeners and leaves the screen idle; any exception is caught and
     * logged so a failure here does not escape onResume.
     */
    private void initViews() {
        try {
            String weekNumber = MainController.getImpl().getWeekNumber();
            weekTextView = (TextView)rootView.findViewById(R.id.week_title);
            weekTextView.setText(String.format("Week %s", weekNumber));
            pushToStartTextView = (TextView)rootView.findViewById(R.id.pushToStartTextView);
            pushToStartTextView.setVisibility(View.VISIBLE);

            drawGraph = (DrawGraph )rootView.findViewById(R.id.main_draw_graph);
            // Asks the graph for one redraw 200 ms from now, off the current layout pass.
            drawGraph.postInvalidateDelayed(200);

            feedbackFrame=(LinearLayout)rootView.findViewById(R.id.feedback_frame);
            feedbackFrame.setVisibility(View.INVISIBLE);
            feedbackButton = (ImageButton) rootView.findViewById(R.id.feedback_button);
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    RootActivity.getImpl().startFeedbackForm();
                }
            });

            // The audio, record and amplify buttons are looked up in the activity's hierarchy, not
            // in rootView, so they must be present in the activity layout when this runs.
            audioButton = (ImageButton)getActivity().findViewById(R.id.audio_button);
            setAudioButtonStatus();
            audioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Order of checks: no calibration opens CalibrationActivity; running audio is
                    // stopped; a first run opens the splash screen instead of starting; otherwise
                    // audio starts, after a volume hint when the level is low.
                    if (!MainController.getImpl().isCalibrated())
                    {
                        Intent calibrationIntent =new Intent(rootView.getContext(), CalibrationActivity.class);
                        rootView.getContext().startActivity(calibrationIntent);

                    }else {
                        if (MainController.getImpl().getAudioController().isAudioRunning()) {
                            // The buttons stay disabled for the stop itself plus the 500 ms delay
                            // in setButtonClickable, so a second quick tap cannot overlap the
                            // first.
                            setButtonUnclickable();
                            Cortex.LogDebug("stopAudio");
                            stopAudio();
                            setButtonClickable();

                        } else {

                            if (MainController.getImpl().isFirstAudioRun()) {
                                Intent intent =new Intent(rootView.getContext(), FirstActivationSplashActivity.class);
                                rootView.getContext().startActivity(intent);
                            } else {
                                int audioLevel =MainController.getImpl().getAudioController().getDeviceAudioVolume();
                                Cortex.LogInfo("Current Audio level on device:%d", audioLevel);
                                // A device volume below 3 only shows a hint; audio is still
                                // started right after.
                                if(audioLevel <3){
                                    Toast.makeText(getActivity(), "increase the audio volume on you device",
                                            Toast.LENGTH_SHORT).show();
                                }
                                setButtonUnclickable();
                                Cortex.LogDebug("startAudio");
                                startAudio();
                                setButtonClickable();
                            }
                        }
                    }
                }
            });

            // Loaded on each initViews and swapped onto the record button while recording;
            // stopRecording puts the static btn_record drawable back.
            recordingButtonAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.record_button_animation);
            recordButton = (ImageButton)getActivity().findViewById(R.id.record_button);
            // Toggles on the AudioController's own recording flag rather than a local one, so this
            // button and the layout below always agree.
            recordButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonUnclickable();
                    if (  MainController.getImpl().getAudioController().isRecording())
                    {
                        stopRecording();
                    }
                    else
                    {   startRecording();
                    }


                   setButtonClickable();
                }
            });

            recordButtonLayout= (RelativeLayout)rootView.findViewById(R.id.record_btn_layout);
            // The surrounding layout gets the same toggle as the record button, so a tap anywhere
            // in it starts or stops recording.
            recordButtonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setButtonUnclickable();
                    if (  MainController.getImpl().getAudioController().isRecording())
                    {
                        stopRecording();
                    }
                    else
                    {   startRecording();
                    }

                    setButtonClickable();
                }
            });

            MainController.getImpl().getDefaultFilterType();
           amplifyButton =(ImageButton)getActivity().findViewById(R.id.amplify_button) ;
            amplifyButtonLayout =(RelativeLayout)rootView.findViewById(R.id.amplify_btn_layout);
            final TextView amplifyBtnText =(TextView)rootView.findViewById(R.id.amplify_btn_text);


            // Each initViews forces regular mode and the "Classic" label, so the mode shown and
            // the controller state start out matching.
            MainController.getImpl().setAudioModeRegular(true);
           amplifyBtnText.setText("Classic");
            amplifyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Mode can't change while recording. If audio is playing it is stopped and
                    // started again so the new mode takes effect, and setDrawGraph then reads the
                    // AudioTrack session again.
                    if (!MainController.getImpl().getAudioController().isRecording()) {
                        TextView amplifyBtnText =(TextView)rootView.findViewById(R.id.amplify_btn_text);
                        if (MainController.getImpl().isAudioModeRegular()) {
                            amplifyButton.setActivated(true);
                            MainController.getImpl().setAudioModeRegular(false);
                            amplifyBtnText.setText("Synthesized");
                            if (MainController.getImpl().getAudioController().isAudioRunning()) {
                                setButtonUnclickable();
                                MainController.getImpl().stopAudio();
                                MainController.getImpl().startAudio();
                                setDrawGraph();
                                setButtonClickable();
                            }
                        } else {
                            amplifyButton.setActivated(false);
                            MainController.getImpl().setAudioModeRegular(true);
                            amplifyBtnText.setText("Classic");
                            if (MainController.getImpl().getAudioController().isAudioRunning()) {
                                setButtonUnclickable();
                                MainController.getImpl().stopAudio();
                                MainController.getImpl().startAudio();
                                setDrawGraph();
                                setButtonClickable();
                            }
                        }

                    }
                }
            });
            // Returning true consumes volume-key events that reach rootView, so this listener only
            // logs them and the default volume handling does not see them.
            rootView.setOnKeyListener(new View.OnKeyListener(){
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                        Cortex.LogDebug("Volume down pressed");
                        handled = true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                        Cortex.LogDebug("Volume up pressed");
                        handled = true;
                    }
                    return handled;
                }
            });
            // Leaves the idle layout: graph, record and mode controls hidden and the prompt shown,
            // whatever state the screen had before the resume.
            hideAudioEnabledButtons();
            setButtonClickable();
        }catch (Exception e)
        {
            e.printStackTrace();
            Cortex.LogError(e, "Exception on MainFragment InitView:" + e.getMessage());
        }

    }

    /**
     * Re-enables after 500 ms through a Handler on the calling thread (the UI thread for every
     * caller here), which debounces taps after a start, stop or mode change.
     */
    private void setButtonClickable()
    {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                audioButton.setClickable(true);
                amplifyButton.setClickable(true);
                recordButton.setClickable(true);
                recordButtonLayout.setClickable(true);
                Cortex.LogDebug("audio Button Clickable");
            }
        }, 500);
    }


    private void setButtonUnclickable()
    {
        audioButton.setClickable(false);
        amplifyButton.setClickable(false);
        recordButton.setClickable(false);
        recordButtonLayout.setClickable(false);
        Cortex.LogDebug("audio Button UnClickable");

    }

    /**
     * An activated audio button marks the idle, not-listening look; showAudioEnabledButtons clears
     * it when audio starts.
     */
    private void hideAudioEnabledButtons() {
        audioButton.setActivated(true);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);
        drawGraph.startAnimation(fadeOutAnimation);
        recordButtonLayout.setVisibility(View.INVISIBLE);
        amplifyButtonLayout.setVisibility(View.INVISIBLE);
        drawGraph.setVisibility(View.INVISIBLE);
        feedbackFrame.setVisibility(View.INVISIBLE);
        pushToStartTextView.setVisibility(View.VISIBLE);

        if(postRecordingCellView != null) postRecordingCellView.setVisibility(View.INVISIBLE);
    }

    private void showAudioEnabledButtons() {
        FrameLayout  upperView = (FrameLayout )rootView.findViewById(R.id.main_upper_frame);
        Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        upperView.startAnimation(fadeAnimation);
        audioButton.setActivated(false);
        // Clears old points so the graph starts empty for the new session.
        drawGraph.resetPoints();
        recordButtonLayout.setVisibility(View.VISIBLE);
        amplifyButtonLayout.setVisibility(View.VISIBLE);
        drawGraph.setVisibility(View.VISIBLE);
        feedbackFrame.setVisibility(View.INVISIBLE);
        pushToStartTextView.setVisibility(View.INVISIBLE);
        if(postRecordingCellView != null) postRecordingCellView.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts recording through MainController, animates the record button, and schedules the
     * automatic stop RECORD_LIMIT seconds later, for example 40 s after the tap.
     */
    private void startRecording() {

        MainController.getImpl().startRecording();
        recordButton.setImageDrawable(recordingButtonAnim);
        recordingButtonAnim.start();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        stopRecordingScheduled = scheduler.schedule(new Runnable() {
    @Override
    public void run() {
        // The timer fires on the executor's thread, so the toast and stopRecording, which both
        // touch views, are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "Maximal recording duration reached",
                        Toast.LENGTH_LONG).show();

                stopRecording();
            }
        });

    }
}, RECORD_LIMIT, TimeUnit.SECONDS);
        scheduler.shutdown(); // takes no more tasks, so its thread ends once the limit falls due
        // The graph is bound again 500 ms after recording starts so it follows the current
        // AudioTrack.
        setDrawGraph();


    }

    /**
     * Cancels the pending auto-stop first so a manual stop is not followed 40 s later by a second
     * one, then ends recording, restores the record icon and shows the new recording.
     */
    private void stopRecording() {
        if (stopRecordingScheduled != null)
        {
            stopRecordingScheduled.cancel(true);

        }

        MainController.getImpl().stopRecording();
        recordButton.setImageDrawable( getResources().getDrawable(R.drawable.btn_record));
        recordingButtonAnim.stop();
        showPostRecording();
    }

    /**
     * Swaps the live controls for a cell built from MainController.lastRecording and added to the
     * upper frame; the cell gets the last index of getAllRecordings, so the newest recording is
     * expected at the end of that list.
     */
    private void showPostRecording() {
        drawGraph.stop();
        hideAudioEnabledButtons();
        // hideAudioEnabledButtons shows the push-to-start prompt, so it is hidden again here to
        // leave room for the recording cell.
        pushToStartTextView.setVisibility(View.INVISIBLE);
        Recording currentRec = MainController.getImpl().lastRecording;
        if (currentRec == null)
        {
            Cortex.LogError(null, "Error extracting last recording= NULL!");
        }else
        {

            RecordingCell postRecCell = new RecordingCell(currentRec);
            // Inflated without a parent and then added to upperView, so the layout params come
            // from the frame it is added to.
            postRecordingCellView = LayoutInflater.from(getActivity()).inflate(R.layout.recording_list_item, null);
            postRecCell.setRootView(postRecordingCellView);
            FrameLayout  upperView = (FrameLayout )rootView.findViewById(R.id.main_upper_frame);
            upperView.addView(postRecordingCellView);
            postRecCell.init(MainController.getImpl().getAllRecordings().size() - 1 , upperView, false);
        }

    }


    /**
     * The controls and graph appear only when MainController reports audio actually started; on
     * false the screen stays idle.
     */
    private void startAudio(){
        if(MainController.getImpl().startAudio()) {
            showAudioEnabledButtons();
            setDrawGraph();
        }
    }

    /**
     * After 500 ms, gives the visualizer the current AudioTrack's session id; with no track, the
     * error is logged and the root fragment is asked to reset its view.
     */
    private void setDrawGraph()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                drawGraph.resetPoints();
                AudioTrack t = MainController.getImpl().getAudioController().getAudioTrack();
                if (t==null)
                {
                    Cortex.LogError(null, "Cannot start audio graph-  AudioTrack NULL");
                   RootActivity.getRootFragment().resetView();
                }
                else
                {
                    drawGraph.start(t.getAudioSessionId());
                }
            }
        }, 500);

    }

    /**
     * Refreshes the audio button from headsetConnected and cancels any auto-stop. When recording,
     * only stopRecording runs and its cell is shown; otherwise audio and the graph stop and the
     * idle layout returns.
     */
    private void stopAudio(){
        setAudioButtonStatus();
        if (stopRecordingScheduled != null)
        {
            stopRecordingScheduled.cancel(true);

        }

        if (MainController.getImpl().getAudioController().isRecording())
        {
            stopRecording();
        }
        else
        {
            MainController.getImpl().stopAudio();
            drawGraph.stop();

           hideAudioEnabledButtons();
        }


    }

    private void setAudioButtonStatus() {

        if (!headsetConnected)
        {
            audioButton.setEnabled(false);
            pushToStartTextView.setText("Please connect headphones");
        }
        else
        {
            audioButton.setEnabled(true);
            pushToStartTextView.setText("Push to start listening");
        }

    }

    /**
     * Public way back to idle, used for example by setDrawGraph's missing-track path; buttons are
     * re-enabled after the usual 500 ms.
     */
    public void resetView() {
        stopAudio();
        setButtonClickable();
    }


    /**
     * Handles ACTION_HEADSET_PLUG broadcasts that carry a "state" extra, where 0 means unplugged
     * and 1 plugged; the work is posted to the current activity's UI thread and skipped when the
     * fragment has no activity.
     */
    public class HeadsetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.hasExtra("state")){
                // Ensure make changes to the activity only if there is one
                Activity curActivity = getActivity();
                if (curActivity != null){
                    curActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int microphoneConnect = intent.getIntExtra("microphone", -1);
                            Cortex.LogDebug("HeadSetPlugInTest microphone: %d", microphoneConnect);
                            // Only transitions are acted on: unplugging while connected disables
                            // the button, and plugging in while disconnected marks connected.
                            // Repeated broadcasts of the same state change nothing.
                            if(headsetConnected && (intent.getIntExtra("state", 0) == 0)){
                                Cortex.LogInfo("Headset Status Changed:Disconnected");
                                headsetConnected =  false;
                                audioButton.setEnabled(false);
                                pushToStartTextView.setText("Please connect headphones");
                            }else if(!headsetConnected && (intent.getIntExtra("state", 0) == 1)){
                                headsetConnected =  true;
                                Cortex.LogInfo("Headset Status Changed:connected");
                                // Only a microphone extra of exactly 0 enables the button. A
                                // headset with a microphone, or a missing extra (read as -1),
                                // still sets headsetConnected true but leaves the button disabled
                                // and shows a message.
                                if(microphoneConnect == 0){
                                    pushToStartTextView.setText("Push to start listening");
                                    audioButton.setEnabled(true);
                                }else {
                                    MainController.getImpl().showMessage("Please connect headphones" +
                                            " without embedded microphone", getActivity());
                                }

                            }
                        }
                    });
                }
            }
        }
    }

}
