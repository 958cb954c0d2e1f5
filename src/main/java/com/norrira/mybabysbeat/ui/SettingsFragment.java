/*
 * Lets the user enter an email address and pick an expected due date, storing both in shared
 * preferences and copying them to the Parse installation. onCreateView builds the view through
 * initView, which restores the saved email and the due-date string and parses that string into
 * dueDateTime with a short, locale-based date format. A date chosen on the inline calendar goes
 * through checkAndSetDate, which rejects today and any date whose week count from MainController
 * is below 0 or above 42 before saving it. When the first-activation argument is "yes", the date
 * picker dialog opens at once and the version block stays hidden until a valid date is set.
 */
package com.norrira.mybabysbeat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.cortex.CortexFragment;
import com.parse.ParseInstallation;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingsFragment extends CortexFragment {
    /**
     * The argument key is "0"; its value is read by isFirstActivation.
     */
    private static final String ARG_PARAM1 = "0";
    final String TAG = "SettingsFragment";
    private static final String ARG_PARAM2 = "param2";
    private EditText userEmailEditText;
    private TextView duedate;
    private CalendarView calendarView;
    private String mParam1;
    private String mParam2;
    private Button matisButton;
    private LinearLayout versionBlock;
    private TextView versionLabel;
    private View rootView;
    /**
     * The epoch (Date(0)) stands for no date. Set by initView and checkAndSetDate, and read by
     * onPause.
     */
    protected Date dueDateTime;
    /**
     * A short date style in the configured locale, used both to format the saved string and to
     * parse it back. A string the format cannot parse falls back to the epoch.
     */
    DateFormat dateFormat;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the first-activation flag that isFirstActivation reads.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires mParam1 to be non-null, which means the arguments must come from newInstance. The
     * comparison ignores case, so "YES" also counts.
     */
    protected Boolean isFirstActivation() {
        return mParam1.equalsIgnoreCase("yes");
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
    public void onPause() {
        super.onPause();
        // Each pause pushes the current email and due date to the Parse installation without
        // waiting for the save. dueDateTime is the epoch when no date is stored.
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.put("email",userEmailEditText.getText().toString());
        parseInstallation.put("due_date",MainController.getImpl().getDueDateParse(dueDateTime));
        parseInstallation.saveInBackground();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Errors during setup are logged rather than rethrown, so a partly built view is still
        // returned.
        try {
            initView();
            Cortex.tracker.setScreenName("SettingFragment");
            Cortex.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (isFirstActivation()){
                // On first activation the picker opens straight away, and this fragment is passed
                // to the dialog.
                StartDatePicker dialogFragment = new StartDatePicker();
                dialogFragment.setSettingsFragment(this);
                dialogFragment.show(getActivity().getFragmentManager(),"start_date_picker");
            }
        }catch (Exception e){
            Cortex.LogError(e,"Exception on settingFragmentInit:"+e.getMessage());
        }
        return rootView;
    }

    private void initView() {
        // The locale is taken from the resources' current configuration.
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getResources().getConfiguration().locale );
        userEmailEditText = (EditText)rootView.findViewById(R.id.email_edittext);
        // On any editor action the keyboard is hidden, the email is saved with a synchronous
        // commit and then pushed to the installation in the background. Returning false leaves the
        // widget's default handling in place.
        userEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                SharedPreferences.Editor e = Cortex.GetImpl().getSharedPref().edit();
                e.putString("UserEmail", userEmailEditText.getText().toString());
                e.commit();
                ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                parseInstallation.put("email",userEmailEditText.getText().toString());
                parseInstallation.saveInBackground();
                return false;
            }
        });
        userEmailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.setVisibility(View.INVISIBLE);
            }
        });
        // The cursor is shown only while the field has focus, and gaining focus also hides the
        // calendar.
        userEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    calendarView.setVisibility(View.INVISIBLE);
                    userEmailEditText.setCursorVisible(true);
                }else{
                    userEmailEditText.setCursorVisible(false);
                }
            }
        });
        SharedPreferences prefs = Cortex.GetImpl().getSharedPref();
        if (prefs!=null){
            // Defaults to an empty string, so the field stays blank when no email has been saved.
            String userEmail = Cortex.GetImpl().getSharedPref().getString("UserEmail", "");
            if (userEmail!=null) {
                userEmailEditText.setText(userEmail);
            }
        }
        duedate =(TextView)rootView.findViewById(R.id.duedate_textview);
        // Fires for every touch event on the due-date text; returning false lets the view's own
        // touch handling continue.
        duedate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                StartDatePicker dialogFragment = new StartDatePicker();
                dialogFragment.setSettingsFragment(SettingsFragment.this);
                dialogFragment.show(getActivity().getFragmentManager(), "start_date_picker");
                return false;
            }
        });
        if (prefs!=null){
            // The string "null" marks a missing date. In that case dueDateTime becomes the epoch
            // and the label is left untouched.
            String DueDateStr = prefs.getString("DueDate", "null");
            if (DueDateStr.equalsIgnoreCase("null")){
                dueDateTime = new Date(0);
            }
            else {
                duedate.setText(DueDateStr);
                try{
                    dueDateTime = dateFormat.parse(DueDateStr);
                }catch (Exception e){
                    Log.e(TAG,"Exception parsing Due date:" + DueDateStr);
                    dueDateTime = new Date(0);
                }
            }
        }
        versionBlock = (LinearLayout) rootView.findViewById(R.id.settings_version_block);
        // Stays hidden until a date passes checkAndSetDate.
        if (isFirstActivation()){
            versionBlock.setVisibility(View.INVISIBLE);
        }
        calendarView = (CalendarView)rootView.findViewById(R.id.duedate_calender);
        // The calendar starts hidden; tapping or focusing the email field hides it again.
        calendarView.setVisibility(View.INVISIBLE);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Log.d(TAG, String.format("year: %d Month:%d day:%d", year,month,dayOfMonth));
                Calendar cal = Calendar.getInstance();
                // month arrives zero-based from CalendarView, which matches Calendar.set. The hour
                // and minute fields keep their current values.
                cal.set(year,month, dayOfMonth);
                checkAndSetDate(cal);
            }
        });
        matisButton = (Button) rootView.findViewById(R.id.matis_apps_button);
        matisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.vendor-site.example"));
                startActivity(i);      }
        });
        versionLabel=(TextView)rootView.findViewById(R.id.ver_label);
        // The label shows versionName from MainController's package info.
        PackageInfo pInfo = MainController.getImpl().getPackageInfo();
        String version = pInfo.versionName;
        versionLabel.setText(String.format("My Baby's Beat version %s",version));
    }

    /**
     * Checks run in order: today (same day of year and same year), then a week count below 0, then
     * above 42. For example, -0.5 is rejected as invalid, 42 is accepted and 42.1 is rejected as
     * past. A date that passes updates dueDateTime and the label even if preferences are null;
     * saving and pushing happen only when preferences exist.
     */
    public void checkAndSetDate(Calendar cal) {
        if ((cal.get(Calendar.DAY_OF_YEAR)==Calendar.getInstance().get(Calendar.DAY_OF_YEAR))&&
            (cal.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR))){
            MainController.getImpl().showMessage("The expected due date cannot be today.", getActivity());
            return;
        }
        double weekCount = MainController.getImpl().extractWeekFromDueDate(cal.getTime());
        if (weekCount<0){
            MainController.getImpl().showMessage("Invalid Expected Due date.",getActivity());
            return;
        }
        if (weekCount>42){
            MainController.getImpl().showMessage("Invalid Expected Due date. Due date cannot be in the past",getActivity());
            return;
        }
        dueDateTime = cal.getTime();
        // format is given the millisecond count; DateFormat accepts a Number as well as a Date.
        String curDate = dateFormat.format(dueDateTime.getTime());
        calendarView.setVisibility(View.INVISIBLE);
        Log.d(TAG, "Date selected:"+curDate);
        duedate.setText(curDate);
        SharedPreferences sharedPref = Cortex.GetImpl().getSharedPref();
        if (sharedPref!=null) {
            SharedPreferences.Editor e = sharedPref.edit();
            e.putString("DueDate", curDate);
            e.commit();
            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
            parseInstallation.put("due_date",MainController.getImpl().getDueDateParse(dueDateTime));
            parseInstallation.saveInBackground();
        }
        // A valid date on first activation reveals the version block.
        if (isFirstActivation()) {
            versionBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the email field's window token, which is the fragment's window, so it works whichever
     * view triggered it.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userEmailEditText.getWindowToken(), 0);
    }

    /**
     * Returns an empty string when the input is valid, otherwise an error message. Only the
     * due-date label is checked, and initView fills it only when a saved date exists.
     */
    public String isValid(){
        String retVal = "";
        if (duedate.getText().toString().equalsIgnoreCase("")){
            retVal+= "Due Date cannot be empty";
        }
        return retVal;
    }
    /**
     * Empty; RootFragment calls it when leaving the settings tab, and there is nothing here to
     * reset.
     */
    public void resetView() {
    }
}
