package com.norrira.mybabysbeat;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsMainTabAndDisclaimer() {
        RootActivity activity = launch(null).get();
        TextView week = (TextView) activity.findViewById(R.id.week_title);
        assertEquals("Week -.-", week.getText().toString());
        assertEquals("com.norrira.mybabysbeat.ui.DisclaimerActivity", nextStarted(activity).getComponent().getClassName());
        assertTrue(prefs().getInt("RunCount", 0) == 1);
    }
}
