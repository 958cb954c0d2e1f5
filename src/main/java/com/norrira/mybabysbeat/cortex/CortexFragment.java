package com.norrira.mybabysbeat.cortex;

import android.support.v4.app.Fragment;

/**
 * Base of the four tab fragments.
 */
public class CortexFragment extends Fragment {
}
