/*
 * Binds one Recording to an inflated list-item view. It shows the name, duration, week and date,
 * and has a left button that shares the recording, or removes it through the adapter delegate in
 * edit mode. The item sits in a HorizontalScrollView whose main panel is sized to the parent's
 * width. Play resizes a DrawGraph to the play button's left offset and scrolls sideways by that
 * amount while the recording plays. Callers construct the cell, call setRootView, then init; the
 * constructor also makes this cell the Recording's delegate.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.cortex.Cortex;

public class RecordingCell {

       /**
        * Position used for remove, share and resetAll; set in init and not updated when the list
        * shifts.
        */
       public int CellIndex;


    LinearLayout mainCellView;
    Boolean isEditMode = false;
    Recording recording;
    HorizontalScrollView horizontalScrollView;
    /**
     * Set only through setDelegate; when it was never set, playback skips resetAll.
     */
    RecordingsFragment.RecordingArrayAdapter delegate;
    View rootView;
    private ImageButton playButton;
    private ImageButton leftButton;

    public RecordingCell(Recording rec)
    {

        this.recording =rec;
        // Links both ways so the Recording can call back into this cell.
        rec.setDelegate(this);
    }

    public void setDelegate(RecordingsFragment.RecordingArrayAdapter del)
    {
         this.delegate=del;


    }


    public void setRootView(View rootView)
    {
        this.rootView =rootView;
    }

    /**
     * Animated return to the start of the scroll view; tolerates being called before init, when
     * the scroll view is still null.
     */
    public void smoothReset()
    {
        if (playButton != null)
        {
            playButton.setActivated(false);
        }
        if(horizontalScrollView != null) {
            horizontalScrollView.smoothScrollTo(0, 0);
        }
    }

    public void resetPosition()
    {
        // A zero delay still defers the reset until after the current message on the UI thread,
        // and it snaps without animation, unlike smoothReset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playButton != null)
                {
                    playButton.setActivated(false);
                }
                horizontalScrollView.scrollTo(0,0);
            }
        }, 0);
    }


    public void setPlayButton(ImageButton playButton)
    {
        this.playButton = playButton;
    }

    /**
     * Requires setRootView first, since every lookup here goes through rootView. The position
     * becomes CellIndex, and edit mode is applied last.
     */
    public void init(final int position, View parentView, final Boolean isEditMode)
    {
        this.isEditMode = isEditMode;
        horizontalScrollView = (HorizontalScrollView)rootView.findViewById(R.id.list_item);

        // Scroll bars fade with no delay and no duration, and overscroll is turned off, so the
        // sideways swipe shows no bar or edge glow.
        horizontalScrollView.setScrollBarDefaultDelayBeforeFade(0);
        horizontalScrollView.setScrollBarFadeDuration(0);
        horizontalScrollView.setScrollbarFadingEnabled(true);
        horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        mainCellView =  (LinearLayout)rootView.findViewById(R.id.list_cell_main_view);

        CellIndex= position;


        ViewGroup.LayoutParams MainCellParams = mainCellView.getLayoutParams();
        // Sizing the main panel to the parent's width fills the visible area, leaving the other
        // panels off-screen until scrolled; an unmeasured parent gives width 0.
        int listWidth =parentView.getWidth();
        MainCellParams.width =listWidth;
        mainCellView.setLayoutParams(MainCellParams);

        TextView recNumber = (TextView)rootView.findViewById(R.id.rec_number);
        recNumber.setText(recording.getRecFileName());
        TextView recDuration = (TextView)rootView.findViewById(R.id.rec_duration);
        recDuration.setText(recording.getRecDuration());
        TextView recWeek = (TextView)rootView.findViewById(R.id.rec_week);
        recWeek.setText("Week " + recording.getRecWeek());
        TextView recDate = (TextView)rootView.findViewById(R.id.rec_date);
        recDate.setText(recording.getRecDate());
        leftButton=(ImageButton) rootView.findViewById(R.id.share_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RecordingCell.this.isEditMode)
                {
                    delegate.remove(CellIndex);
                }
                else
                {
                    shareRecording(CellIndex);
                }

            }
        });


        // The local variable shadows the field; setPlayButton stores it so smoothReset,
        // resetPosition and the edit-mode methods can reach it.
        final ImageButton playButton = (ImageButton) rootView.findViewById(R.id.play_button);
        setPlayButton(playButton);
        playButton.setTag(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cortex.trackEvent("RecordPlayback");
                final DrawGraph curDrawGraph = (DrawGraph)rootView.findViewById(R.id.recording_play_frame);
                final int xScroll=playButton.getLeft();
                ViewGroup.LayoutParams drawGraphParams = curDrawGraph.getLayoutParams();
                // The graph width becomes the play button's left offset, and the same offset is
                // later used as the scroll target; for example, a button at 300 px gives a 300 px
                // graph and a scroll to x=300.
                drawGraphParams.width =xScroll;

                curDrawGraph.setLayoutParams(drawGraphParams);
                // The 100 ms delay lets the new graph width be laid out before the delegate reset
                // and the scroll run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                   public void run() {

                        if (delegate != null) {
                            delegate.resetAll(CellIndex);
                        }

                        if (recording.isPlaying()) {
                            recording.stop();
                                // Stopping scrolls back to the main panel's left edge, undoing the
                                // scroll made when play started.
                                horizontalScrollView.smoothScrollTo(mainCellView.getLeft(), horizontalScrollView.getScrollY());

                        } else {
                            playButton.setActivated(true);
                            playButton.setTag(true);
                            curDrawGraph.stop();
                            curDrawGraph.postInvalidate();
                            recording.play(curDrawGraph);
                            horizontalScrollView.smoothScrollTo(xScroll, horizontalScrollView.getScrollY());
                        }

                    }
                }, 100);
            }
        });

         if (isEditMode)
         {
             enterEditMode();
         }
  }

    /**
     * Only the index crosses to SharingActivity through the SELECTED_RECORDING_INDEX extra, so it
     * must still match the recording's place in the list the activity reads from.
     */
    protected void shareRecording(int recordingIndex) {
        Intent intent = new Intent(rootView.getContext(), SharingActivity.class);
        intent.putExtra("SELECTED_RECORDING_INDEX", recordingIndex);
       rootView.getContext().startActivity(intent);
       }


        /**
         * Does nothing until init has set the play button, so calling it earlier leaves isEditMode
         * unchanged.
         */
        public void enterEditMode()
        {
            if (playButton != null)
            {
                playButton.setVisibility(View.INVISIBLE);
                leftButton.setActivated(true);
                isEditMode = true;
            }

        }

    public void stopEditMode()
    {
        if (playButton != null)
        {
            playButton.setVisibility(View.VISIBLE);
            leftButton.setActivated(false);
            isEditMode = false;
        }

    }
}
