/*
 * Shows a one-time splash layout whose only action is its close button, which finishes the
 * activity and returns to the screen that started it.
 */
package com.norrira.mybabysbeat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.norrira.mybabysbeat.R;

/**
 * Shown once, in place of the second start of listening; closes on its button.
 */
public class FirstActivationSplashActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_activation_splash);
        Button closeButton = (Button) findViewById(R.id.splash_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the starting screen gets nothing back from this one.
                finish();
            }
        });
    }
}
