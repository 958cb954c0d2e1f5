/*
 * Covers the disclaimer, the settings tab's due date and email, and the settings screen on first
 * activation. The helpers work on the latest dialog Robolectric records: touch opens the due-date
 * picker, pickDate sets and confirms a date in it, and latestMessage reads the newest alert's
 * text. Due dates for today, too far out and the past are refused. An accepted date reaches
 * preferences, the text view, the week title and the Parse installation.
 */
package com.norrira.mybabysbeat.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrira.mybabysbeat.AppTestBase;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.controllers.MainController;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Returns today's date moved by the given number of days; negative values give past dates.
     */
    static Calendar inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return date;
    }

    static void touch(TextView view) {
        // The due-date field is opened by touch, so only a touch-down event is sent before idling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /** Picks a date in the open due-date picker and confirms it, as the user does. */
    static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePicker's are, so the month passes through
        // unchanged.
        picker.getDatePicker().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String latestMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void disclaimerDeclineAndBackStayAcceptOpensSettings() {
        // With no disclaimer accepted, launching starts DisclaimerActivity.
        Intent disclaimerIntent = nextStarted(launch(null).get());
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
        disclaimer.findViewById(R.id.decline_btn).performClick();
        assertEquals("You must accept the license agreement to use this app", latestMessage());
        // Back does not close the disclaimer; it stays open until accepted.
        disclaimer.onBackPressed();
        assertFalse(disclaimer.isFinishing());
        // Accepting moves on to settings and closes the disclaimer.
        disclaimer.findViewById(R.id.accept_btn).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(disclaimer).getComponent().getClassName());
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void dueDateIsCheckedStoredAndShownAndEmailStored() throws Exception {
        acceptDisclaimer();
        RootActivity activity = launch(null).get();
        activity.findViewById(R.id.settings_button).performClick();
        idle();
        TextView dueDate = (TextView) activity.findViewById(R.id.duedate_textview);
        touch(dueDate);
        // A date twenty weeks ahead is accepted and kept in the same text form that dueDateInDays
        // builds.
        pickDate(inDays(20 * 7));
        String stored = dueDateInDays(20 * 7);
        assertEquals(stored, prefs().getString("DueDate", null));
        assertEquals(stored, dueDate.getText().toString());
        // Today, 41 weeks ahead and three weeks back are each refused with their own message,
        // leaving the stored and shown date at the twenty-week value.
        Object[][] refused = {
                {0, "The expected due date cannot be today."},
                {41 * 7, "Invalid Expected Due date."},
                {-3 * 7, "Invalid Expected Due date. Due date cannot be in the past"}};
        for (Object[] date : refused) {
            touch(dueDate);
            pickDate(inDays((Integer) date[0]));
            assertEquals(date[1], latestMessage());
            assertEquals(stored, dueDate.getText().toString());
            assertEquals(stored, prefs().getString("DueDate", null));
        }

        EditText email = (EditText) activity.findViewById(R.id.email_edittext);
        email.setText("mom@mail.example");
        // The email is stored when the keyboard's done action fires.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("mom@mail.example", prefs().getString("UserEmail", null));

        activity.findViewById(R.id.main_button).performClick();
        idle();
        // A due date twenty weeks ahead shows as week 20.0 on the main tab.
        assertEquals("Week 20.0", ((TextView) activity.findViewById(R.id.week_title)).getText().toString());

        // Leaving the tab sends the email and due date to the Parse installation.
        String installation = awaitParseObjects("installations", "{\"installationId\":\""
                + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}", "\"email\":\"mom@mail.example\"");
        // The installation's due_date must equal the app's own Parse form of the accepted date.
        String accepted = MainController.getImpl().getDueDateParse(inDays(20 * 7).getTime());
        assertTrue(installation, installation.contains("\"due_date\":\"" + accepted + "\""));
    }

    @Test
    public void firstActivationStaysOpenUntilADateIsSet() {
        launch(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // With no due date yet, settings opens the date picker as soon as it is set up.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the picker and pressing done is refused with a message; the screen closes
        // only once a date is picked.
        settings.findViewById(R.id.settings_done_button).performClick();
        assertEquals("Due Date cannot be empty", latestMessage());
        assertFalse(settings.isFinishing());
        touch((TextView) settings.findViewById(R.id.duedate_textview));
        pickDate(inDays(100));
        settings.findViewById(R.id.settings_done_button).performClick();
        assertTrue(settings.isFinishing());
    }
}
