/*
 * Hosts four tabs (main, recordings, settings, help) in a child fragment holder and switches
 * between them using four image buttons taken from the activity's layout. Each resume looks the
 * buttons up again, sets new click listeners and creates any child fragment that is still null;
 * only the main fragment is added the first time. A click takes the single transition permit,
 * waiting up to 200 ms. It then resets the tab that is currently active, clears all button
 * highlights, replaces the holder's content with the target fragment and highlights its button
 * before returning the permit. Which button is activated is the only record of which tab is
 * showing, and resetView depends on it.
 */
package com.norrira.mybabysbeat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.cortex.Cortex;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RootFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RootFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * The child fragments are created once in initView and kept across resumes, so each tap swaps
     * the same instances into the holder.
     */
    private MainFragment mainFragment = null;
    private SettingsFragment settingsFragment = null;
    private HelpFragment helpFragment = null;
    private RecordingsFragment recordingsFragment = null;
    /**
     * These buttons belong to the activity's layout rather than this fragment's view, so they are
     * found through getActivity().
     */
    private ImageButton mainButton;
    private ImageButton recordingsButton;
    private ImageButton settingsButton;
    private ImageButton helpButton;
    private ViewGroup fragmentView;
    /**
     * One fair permit lets only one tab transition run at a time. A permit taken by a successful
     * click is handed back through releaseSemaphore once the tapped tab is showing.
     */
    private final Semaphore transitionsSemaphore = new Semaphore(1, true);

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RootFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static RootFragment newInstance(String param1, String param2) {
        RootFragment fragment = new RootFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public RootFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }
    /**
     * Returns one permit; each click handler calls it after a successful switch.
     */
    public void releaseSemaphore(){
        transitionsSemaphore.release();
    }
    private LinearLayout rootView;
    /**
     * Runs on every resume. Listeners are replaced each time, but the fragments are only created
     * when null, so they keep their state.
     */
    private void initView() {
        rootView = (LinearLayout)getActivity().findViewById(R.id.root_layout);
        fragmentView = (ViewGroup)rootView.findViewById(R.id.root_fragment_holder);
        final FragmentManager fm = getChildFragmentManager();
        mainButton = (ImageButton)getActivity().findViewById(R.id.main_button);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Waits up to 200 ms for the permit before taking the else branch.
                    if (transitionsSemaphore.tryAcquire(200, TimeUnit.MILLISECONDS)) {
                        Cortex.LogDebug("main frag");
                        // resetButtons calls resetView while the old highlight is still set, so
                        // the tab being left is the one that gets reset; only then are the
                        // highlights cleared.
                        resetButtons();
                                // The buttons stay disabled across the synchronous transaction so
                                // that no second tap arrives in the middle of the switch.
                                disableButtons();
                                // commitAllowingStateLoss lets the commit go through even after
                                // the fragment's state has been saved; the transaction is then not
                                // kept in that saved state.
                                fm.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.root_fragment_holder, mainFragment).commitAllowingStateLoss();
                                // Runs the commit right away, so the new fragment is in place
                                // before the buttons are re-enabled and the permit is returned.
                                fm.executePendingTransactions();
                                enableButtons();
                        mainButton.setActivated(true);
                        releaseSemaphore();
                    }else{
                        transitionsSemaphore.release();
                    }
                }catch(Exception e){
                    Cortex.LogError(e,"Exception on Transition to mainFrag:"+e.getMessage()+"\n"+Cortex.getStackTrace(e));
                }
            }
        });
        recordingsButton = (ImageButton)getActivity().findViewById(R.id.recordings_button);
        recordingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (transitionsSemaphore.tryAcquire(200, TimeUnit.MILLISECONDS)) {
                        Cortex.LogDebug("rec frag");
                        resetButtons();
                                disableButtons();
                                fm.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.root_fragment_holder, recordingsFragment).commitAllowingStateLoss();
                                // As with the main tab, the transaction is executed before the
                                // buttons are re-enabled.
                                fm.executePendingTransactions();
                                enableButtons();
                        recordingsButton.setActivated(true);
                        releaseSemaphore();
                    }else{
                        transitionsSemaphore.release();
                    }
                }catch (Exception e){
                    Cortex.LogError(e,"Exception on Transition to RecFrag");
                }
            }
        });
        settingsButton = (ImageButton)getActivity().findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (transitionsSemaphore.tryAcquire(200, TimeUnit.MILLISECONDS)) {
                        resetButtons();
                        // This switch neither disables the buttons nor executes pending
                        // transactions, so the replace happens later on the main thread, after the
                        // permit has been returned.
                        fm.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.root_fragment_holder,settingsFragment).commitAllowingStateLoss();
                        settingsButton.setActivated(true);
                        releaseSemaphore();
                    }else{
                        transitionsSemaphore.release();
                    }
                }catch (Exception e){
                    Cortex.LogError(e,"Exception on Transition to SettingFrag");
                }
            }
        });
        helpButton = (ImageButton)getActivity().findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (transitionsSemaphore.tryAcquire(200, TimeUnit.MILLISECONDS)) {
                        // Tapping help while it is already showing skips the switch but still
                        // returns the permit. When switching, resetView is called only after the
                        // transaction has executed, so the help fragment is attached by then.
                        if (!helpButton.isActivated()) {
                            resetButtons();
                            fm.beginTransaction().setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                                    .replace(R.id.root_fragment_holder, helpFragment).commitAllowingStateLoss();
                            fm.executePendingTransactions();
                            helpButton.setActivated(true);
                            helpFragment.resetView();
                        }
                        releaseSemaphore();
                    }else {
                        transitionsSemaphore.release();
                    }
                }catch (Exception e){
                    Cortex.LogError(e,"Exception on Transition to HelpFrag");
                }
            }
        });
        // First resume only: the main button is highlighted and its fragment is added with add,
        // since nothing has been placed in the holder yet.
        if (mainFragment==null) {
            mainButton.setActivated(true);
            mainFragment = MainFragment.newInstance("Param1", "Param2");
            fm.beginTransaction().add(R.id.root_fragment_holder, mainFragment).commitAllowingStateLoss();
        }
        // The other three fragments are created here but are attached only when their button is
        // tapped.
        if (recordingsFragment==null) {
            recordingsFragment = RecordingsFragment.newInstance("Param1", "Param2");
        }
        if (settingsFragment == null) {
            settingsFragment = SettingsFragment.newInstance("Param1", "Param2");
        }
        if (helpFragment==null) {
            helpFragment = HelpFragment.newInstance("p1", "p2");
        }
    }

    /**
     * Clears both enabled and clickable on all four buttons; enableButtons sets both back.
     */
    private void disableButtons() {
        mainButton.setEnabled(false);
        mainButton.setClickable(false);
        recordingsButton.setEnabled(false);
        recordingsButton.setClickable(false);
        helpButton.setEnabled(false);
        helpButton.setClickable(false);
        settingsButton.setEnabled(false);
        settingsButton.setClickable(false);
    }
    private void enableButtons() {
        mainButton.setEnabled(true);
        mainButton.setClickable(true);
        recordingsButton.setEnabled(true);
        recordingsButton.setClickable(true);
        helpButton.setEnabled(true);
        helpButton.setClickable(true);
        settingsButton.setEnabled(true);
        settingsButton.setClickable(true);
    }

    /**
     * Must run before the new tab is highlighted, because resetView uses the current highlight to
     * choose which fragment to reset.
     */
    private void resetButtons() {
        resetView();
        mainButton.setActivated(false);
        recordingsButton.setActivated(false);
        helpButton.setActivated(false);
        settingsButton.setActivated(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_root, container, false);
    }
    /**
     * Checks the buttons in a fixed order (main, recordings, help, settings) and resets the
     * fragment of the first activated one; if none is activated, nothing is reset. Requires
     * initView to have run so the buttons are not null.
     */
    public void resetView(){
        if (mainButton.isActivated()){
            mainFragment.resetView();
        }else{
            if (recordingsButton.isActivated()) {
                recordingsFragment.resetView();
            }else{
                if (helpButton.isActivated())
                {
                    helpFragment.resetView();
                } else{
                    if (settingsButton.isActivated()){
                        settingsFragment.resetView();
                    }
                }
            }
        }
    }
}
