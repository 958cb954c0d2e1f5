/*
 * Replacement for the SlidingLayer library's panel (com.slidinglayer.SlidingLayer): a FrameLayout
 * that is closed (hidden) at first and that openLayer and closeLayer show and hide.
 */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    private static final long SMOOTH_DURATION_MS = 250;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public boolean isOpened() {
        return getVisibility() == View.VISIBLE;
    }

    public void openLayer(boolean smoothAnim) {
        setVisibility(View.VISIBLE);
        fade(smoothAnim, 0f, 1f);
    }

    public void closeLayer(boolean smoothAnim) {
        fade(smoothAnim, 1f, 0f);
        setVisibility(View.GONE);
    }

    private void fade(boolean smoothAnim, float from, float to) {
        if (smoothAnim) {
            AlphaAnimation animation = new AlphaAnimation(from, to);
            animation.setDuration(SMOOTH_DURATION_MS);
            startAnimation(animation);
        }
    }
}
