/*
 * Shows the stored recordings as a list in which each row is backed by a RecordingCell, with an
 * edit button that switches every cell in or out of edit mode. onCreateView inflates the layout
 * and finds the list; onResume logs a screen view and then, 10 ms later, rebuilds the adapter from
 * MainController's recording list and resets every cell. The inner adapter maps each row position
 * to its cell, inflates a cell's view once and keeps reusing it. resetAll stops playback across
 * rows, and remove deletes a recording, rebuilds the position map and saves the list. initViews
 * relies on onCreateView having already set rootView and recordingListView.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.cortex.CortexFragment;

import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecordingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecordingsFragment extends CortexFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onCreateView and used by initViews to find the edit button.
     */
    protected View rootView;
    /**
     * Width of the root fragment's view, read in onCreateView; it stays 0 if that lookup throws.
     */
    protected int ScreenWidth;
    private final String TAG="RecordingsFragment";
    /**
     * resetAll stops this track whenever it is non-null, after resetting the cells.
     */
    protected AudioTrack currentlyPlayingAudioTrack;

    private ListView recordingListView;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private Button editButton;
    /**
     * Mirrors the adapter's edit state so the button can toggle it; initViews sets it back to
     * false because each new adapter starts out of edit mode.
     */
    private boolean onEditMode=false;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecordingsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static RecordingsFragment newInstance(String param1, String param2) {
        // The two parameters go into the arguments bundle and are read back into mParam1 and
        // mParam2 in onCreate.
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    private MediaPlayer mp;
    public RecordingsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onResume() {
        super.onResume();
        Cortex.tracker.setScreenName("RecordingsFragment");
        Cortex.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Posting with a 10 ms delay runs the rebuild on the main looper after onResume returns.
        // Every resume builds a fresh adapter, so the list matches the current recordings and edit
        // mode is off again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews();
                resetView();
            }
        }, 10);
    }
    public void resetView() {
        // Precondition: initViews has already set the adapter; before that getAdapter returns
        // null.
        RecordingArrayAdapter theAdapter = (RecordingArrayAdapter)recordingListView.getAdapter();
        // -1 matches no row position, so every cell is stopped or reset.
        theAdapter.resetAll(-1);
    }
    private void initViews() {
        // The adapter keeps a reference to this list, so remove() edits it in place before
        // saveRecordingList is called.
        final RecordingArrayAdapter adapter = new RecordingArrayAdapter(getActivity(), R.layout.recording_list_item, MainController.getImpl().getAllRecordings());
        recordingListView.setLongClickable(true);
        recordingListView.setAdapter(adapter);
        editButton = (Button) rootView.findViewById(R.id.list_edit_button);
        onEditMode = false;
        editButton.setText("edit");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, the button label and the adapter mode are flipped together so all
                // three stay in step.
                if (onEditMode)
                {
                    onEditMode = false;
                    editButton.setText("edit");
                    adapter.stopEditMode();
                }else
                {
                    onEditMode = true;
                    editButton.setText("Done");
                    adapter.enterEditMode();
                }
            }

        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Holds one RecordingCell per row and keeps each cell's view alive for as long as the cell
     * exists. Edit mode and resets are broadcast to every cell.
     */
    public class RecordingArrayAdapter extends ArrayAdapter<Recording> {
        private SparseBooleanArray mSelectedItemsIds;

        List<Recording> objects;
        /**
         * Keys are list positions 0 to size-1, and the map is rebuilt whenever the list changes so
         * that keys keep matching positions.
         */
        HashMap<Integer,RecordingCell> mIdMap = new HashMap<>();
        /**
         * Passed to each cell when its view is first inflated, so rows built later open in the
         * current mode.
         */
        Boolean isEditMode = false;

        public RecordingArrayAdapter(Context context, int textViewResourceId, List<Recording> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            generateCells();
        }
        /**
         * Drops every existing cell along with its view; the next getView for each position
         * inflates a new view.
         */
        void generateCells(){
            mIdMap.clear();
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(i, new RecordingCell(objects.get(i)));
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored; each position always gets back the view owned by its cell.
            RecordingCell CurCell  = mIdMap.get(position);
            if (CurCell.rootView==null){
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.recording_list_item, parent, false);
                CurCell.rootView = rowView;
                CurCell.setDelegate(this);
                CurCell.init(position,recordingListView,isEditMode);
            }
            // Runs on every bind, including the first one.
            CurCell.resetPosition();
            return CurCell.rootView;
        }

        /**
         * Example: resetAll(2) with four cells visits cells 0, 1 and 3. Cells whose recording is
         * playing are stopped, the rest are smoothly reset, and the shared AudioTrack is stopped
         * either way.
         */
        public void resetAll(int cellIndex) {
            for (int i = 0; i < mIdMap.size(); i++) {
                if (i != cellIndex) {
                    RecordingCell CurCell = mIdMap.get(i);
                    if (CurCell.recording.isPlaying())
                    {
                        CurCell.recording.stop();
                    }
                    else
                    {
                        CurCell.smoothReset();
                    }
                }
            }
            if (currentlyPlayingAudioTrack!=null){
                currentlyPlayingAudioTrack.stop();
            }
        }

        /**
         * The order matters: delete the recording, remove it from the shared list, rebuild the map
         * so later rows shift down (removing 1 from rows 0 to 2 puts the old row 2 at key 1), save
         * the list, then refresh the list view.
         */
        public void remove(int cellIndex) {
            RecordingCell curCell = mIdMap.get(cellIndex);
            curCell.recording.delete();
            objects.remove(cellIndex);
            generateCells();
            MainController.getImpl().saveRecordingList();
            this.notifyDataSetChanged();
        }

        /**
         * The flag is set before the loop so that cells inflated later also start in edit mode.
         */
        public void enterEditMode() {
            isEditMode = true;
            for (int curCellKey : mIdMap.keySet()) {
                RecordingCell curCell = mIdMap.get(curCellKey);
                curCell.enterEditMode();
            }
        }
        public void stopEditMode() {
            isEditMode = false;
            for (int curCellKey : mIdMap.keySet()) {
                RecordingCell curCell = mIdMap.get(curCellKey);
                curCell.stopEditMode();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recordings, container, false);
        // Must be found here, because the delayed initViews in onResume uses it.
        recordingListView = (ListView) rootView.findViewById(R.id.recordings_listView);
        // An exception from the cast or from a null view is swallowed, and ScreenWidth keeps its
        // previous value.
        try {
            RootActivity myroot = (RootActivity)getActivity();
            View masterView = myroot.getRootFragment().getView();
            ScreenWidth = masterView.getWidth();
        }catch (Exception e){
        }
        return rootView;
    }

}
