/*
 * Shows the help screen: a swipeable pager of nine tip pages, plus two buttons and two text labels
 * that open the sound-samples screen or the tutorial video. onCreateView inflates the layout and
 * calls initViews, which builds a HelpPagerAdapter on the child fragment manager and attaches the
 * click listeners. resetView repeats that wiring on the view that is already inflated. The adapter
 * creates each page as a HelpSketchFragment and fills in its text and drawable up front. Both
 * launch paths and onResume report to the analytics tracker held by Cortex.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.VideoActivity;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.cortex.CortexFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HelpFragment extends CortexFragment {

    /**
     * Set in onCreateView, and initViews depends on it, so a resetView call made before the view
     * exists only logs and returns.
     */
    private View rootView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Replaced by a fresh adapter, with fresh pages, every time initViews runs.
     */
    HelpPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private ImageButton soundSamplesButton;
    private ImageButton tutorialVideoButton;
    private TextView soundSamplesLabel;
    private TextView videoLabel;


    public HelpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HelpFragment.
     */
    public static HelpFragment newInstance(String param1, String param2) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments go through setArguments so that they come back in onCreate, including when
        // the system recreates the fragment through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the bare constructor, so the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_help, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reported on every resume, not only on creation, so coming back from the sound-samples or
        // video screen counts as another view of this screen.
        Cortex.tracker.setScreenName("HelpFragment");
        Cortex.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    private void initViews(){
        // Any exception while finding or wiring the views is logged through Cortex and swallowed,
        // so whatever was wired before the failure stays in place.
        try {
            if (rootView == null) {
                Cortex.LogDebug("HelpFragment->RootView null");
                return;
            }
            viewPager = (ViewPager) rootView.findViewById(R.id.help_pager);
            // The child fragment manager is used because the pages live inside this fragment; the
            // count of 9 matches the nine cases the adapter fills in.
            pagerAdapter = new HelpPagerAdapter(getChildFragmentManager(), 9);
            viewPager.setAdapter(pagerAdapter);

            soundSamplesButton = (ImageButton) rootView.findViewById(R.id.sound_samples_btn);
            soundSamplesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSoundSampleActivity();
                }
            });

            tutorialVideoButton = (ImageButton) rootView.findViewById(R.id.tutorial_video_btn);
            tutorialVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            videoLabel = (TextView) rootView.findViewById(R.id.video_text);
            // Makes the label a second tap target for the same action as the video button.
            videoLabel.setClickable(true);
            videoLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            soundSamplesLabel = (TextView) rootView.findViewById(R.id.sound_sample_text);
            soundSamplesLabel.setClickable(true);
            soundSamplesLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSoundSampleActivity();
                }
            });
        }catch(Exception e){
            Cortex.LogError(e,"Exception on HelpFragment:InitView probably end through resume:" + e.getLocalizedMessage());
        }
    }

    private void startSoundSampleActivity(){
        Intent intent = new Intent(getActivity(), SoundSamplesActivity.class);
        startActivity(intent);
        // startActivity returns at once, so this event is still sent from this screen.
        Cortex.trackEvent("SoundSampleView");
    }
    private void playVideo(){
        // The double-brace form builds an anonymous HashMap subclass whose initializer adds a
        // single source entry, recording that the video was started from the help screen.
        Cortex.trackEvent("MovieStart",new HashMap<String, String>() {{

            put("source", "helpView");

        }});
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        startActivity(intent);
    }
    /**
     * Public hook that re-wires the pager and the click handlers on the existing root view; it
     * does not inflate the layout again.
     */
    public void resetView() {
        Cortex.LogDebug("Reseting view:HelpFragment");
        initViews();
    }


    /**
     * The constructor builds all pages up front and keeps them in a list, so getItem hands back
     * the same instance for a given position instead of making a new one.
     */
    public class HelpPagerAdapter extends FragmentPagerAdapter{
        /**
         * Each loop pass adds exactly one page, so the list size always equals this count.
         */
        int sketchCount;
        List<HelpSketchFragment> allSketches;
        public HelpPagerAdapter(FragmentManager fm, int sketchCount) {
            super(fm);
            this.sketchCount = sketchCount;
            allSketches = new LinkedList<>();

            for (int i = 0; i < sketchCount; i++) {
                HelpSketchFragment curHelpSketch = new HelpSketchFragment();

                // Only indices 0 to 8 get text and an image; with a count above 9, the extra pages
                // would be added with no text and an image id of 0.
                if(i == 0){
                    curHelpSketch.setSketchText("As a precaution, use the app only in AIRPLANE MODE");
                    curHelpSketch.setImageResourceId(R.drawable.airplane_mode, i);
                }else if (1 == i){
                    curHelpSketch.setSketchText("Take the iPhone out of its case to maximize microphone sensitivity");
                    curHelpSketch.setImageResourceId(R.drawable.out_of_case, i);
                }else if (2 == i){
                    curHelpSketch.setSketchText("The microphone is located at the bottom of the device");
                    curHelpSketch.setImageResourceId(R.drawable.microphone_location, i);
                }else if (3 == i){
                    curHelpSketch.setSketchText("It is highly recommended to use headphones for better sound quality");
                    curHelpSketch.setImageResourceId(R.drawable.headphones, i);
                } else if (4 == i){
                    curHelpSketch.setSketchText("Before getting started, listen to your own heart and to the SOUND SAMPLES below");
                    curHelpSketch.setImageResourceId(R.drawable.moms_heart, i);
                } else if (5 == i){
                    curHelpSketch.setSketchText("Try using both of the sound systems provided: Classic and Synthesized.\n Find which is best for you.");
                    curHelpSketch.setImageResourceId(R.drawable.sound_mode, i);
                } else if (6 == i){
                    curHelpSketch.setSketchText("Make sure to properly attach the microphone to the abdomen");
                    curHelpSketch.setImageResourceId(R.drawable.attachment, i);
                } else if (7 == i){
                    curHelpSketch.setSketchText("Use the app in a VERY quiet room and adjust the volume level");
                    curHelpSketch.setImageResourceId(R.drawable.quiet, i);
                } else if (8 == i){
                    curHelpSketch.setSketchText("Pause at each location for 10 seconds before moving on, since it takes time to calibrate the sound");
                    curHelpSketch.setImageResourceId(R.drawable.timer, i);
                }
                allSketches.add(curHelpSketch);
            }
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("HelpFragment", "Pager get item:" + position);
            // LinkedList.get walks the list, which costs little for nine pages; the position comes
            // from the pager and stays below getCount.
            return allSketches.get(position);

        }

        @Override
        public int getCount() {
            return sketchCount;
        }
    }
}
