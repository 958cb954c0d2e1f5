/*
 * Date picker dialog that opens on today's date, asks for the expected due date and passes the
 * chosen day to the SettingsFragment given through setSettingsFragment; if none was set, the
 * choice is dropped.
 */
package com.norrira.mybabysbeat.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.norrira.mybabysbeat.cortex.Cortex;

import java.util.Calendar;

public class StartDatePicker  extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

  SettingsFragment settingsFragment;
  public void setSettingsFragment(SettingsFragment settingsFragment){
    this.settingsFragment = settingsFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    final Calendar c = Calendar.getInstance();
    int startYear = c.get(Calendar.YEAR);
    int startMonth = c.get(Calendar.MONTH);
    int startDay = c.get(Calendar.DAY_OF_MONTH);

    DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, startYear, startMonth, startDay);
    dialog.setMessage("Enter expected due date");

    return dialog;

  }

  /**
   * Acts only while the picker view is shown. monthOfYear is 0-based as in Calendar, so picking
   * March gives 2, and the Calendar keeps the current time of day.
   */
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    if (view.isShown()) {
      Cortex.LogDebug("User selected:%d/%d/%d", year, monthOfYear, dayOfMonth);
      final Calendar c = Calendar.getInstance();
      c.set(year, monthOfYear, dayOfMonth);
      if (this.settingsFragment != null) {
        this.settingsFragment.checkAndSetDate(c);
      }
    }
  }
}
