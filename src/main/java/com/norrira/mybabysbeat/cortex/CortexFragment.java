package com.norrira.mybabysbeat.cortex;

import android.support.v4.app.Fragment;

import com.norrira.mybabysbeat.RootActivity;

/**
 * Base of the four tab fragments. A tab that is showing hands the root fragment back the permit
 * that the tab tap took for its transition.
 */
public class CortexFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        RootActivity.getRootFragment().releaseSemaphore();
    }
}
