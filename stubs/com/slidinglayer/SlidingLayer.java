/*
 * Replacement for the SlidingLayer library's panel (com.slidinglayer.SlidingLayer): a FrameLayout
 * that is closed (hidden) at first and that openLayer and closeLayer show and hide, without the
 * sliding animation.
 */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public boolean isOpened() {
        return getVisibility() == View.VISIBLE;
    }

    public void openLayer(boolean smoothAnim) {
        setVisibility(View.VISIBLE);
    }

    public void closeLayer(boolean smoothAnim) {
        setVisibility(View.GONE);
    }
}
