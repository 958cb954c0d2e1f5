package com.norrira.mybabysbeat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.controllers.MainController;

/**
 * The settings of the first activation, opened once the disclaimer is accepted: the due-date
 * picker opens at once, and the screen closes only when the settings are valid.
 */
public class SettingsActivity extends ActionBarActivity {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingsFragment = SettingsFragment.newInstance("yes", "param2");
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment_holder, settingsFragment).commit();

        Button doneButton = (Button) findViewById(R.id.settings_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Both the done button and back close the screen only when isValid() finds nothing missing;
     * otherwise its message is shown.
     */
    @Override
    public void onBackPressed() {
        String validationMessage = settingsFragment.isValid();
        if (validationMessage.isEmpty()) {
            finish();
        } else {
            MainController.getImpl().showMessage(validationMessage, this);
        }
    }
}
