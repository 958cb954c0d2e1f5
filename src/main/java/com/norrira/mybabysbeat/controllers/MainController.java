/*
 * Keeps the app's central state: the saved recordings list, the active audio source and
 * calibration flag, and usage counters kept in shared preferences and copied to the Parse
 * installation. The constructor registers the instance as the static singleton, applies or looks
 * up the audio source, then loads the recordings from JSON. Audio and recording calls pass through
 * to AudioController, and each successful start or stop also bumps a counter. Pregnancy-week
 * values are derived from a stored due date. Shared preferences come from Cortex.GetImpl(), so
 * Cortex must be ready before construction.
 */
package com.norrira.mybabysbeat.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.csounds.CsoundObj;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainController {
    final String TAG = "MainController";
    AudioController _audioController = new AudioController();
    ShareController _shareController = new ShareController();
   /**
    * Static singleton set in the constructor; getImpl returns the most recently constructed
    * instance, or null before the first one.
    */
   static MainController m_pMainController;
    /**
     * Holds every saved recording in insertion order; it is rebuilt by loadRecordingList and
     * written back whole by saveRecordingList.
     */
    List<Recording> RecordingList ;

    Activity rootActivity;
    CommManager _commManager = new CommManager();
    public Recording lastRecording = null;

    private boolean audioModeRegular=true;
    /**
     * False until an audio source is applied from preferences or from the Parse lookup, and reset
     * to false on every failed lookup path.
     */
    private boolean isCalibrated = false;

    public MainController(Activity callingActivity) {
        //Determine the audio source by device:
        rootActivity = callingActivity;
        // Assigned before the lookup and load so that code reached through them can already use
        // getImpl.
        m_pMainController = this;
        queryAudioSourceInBg();
        loadRecordingList();
    }

    private void loadRecordingList() {
        // An empty string (no saved list) makes Gson return null, which leaves RecordingList
        // empty.
        String allRecordingsStr = Cortex.GetImpl().getSharedPref().getString("AllRecordingsList", "");
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        List<Map<String,String>> AllRecHashes = new LinkedList<Map<String, String>>();
        // The runtime class LinkedList is passed as the target type, so Gson fills a LinkedList
        // with its default map objects for each JSON object.
        Type TypeListOfHashMaps = AllRecHashes.getClass();

        List<Map<String,String>> storedRecHashes = gson.fromJson(allRecordingsStr, TypeListOfHashMaps);
        RecordingList = new LinkedList<Recording>();
        if (storedRecHashes != null) {
            for (int i = 0; i < storedRecHashes.size(); i++) {
                Map<String, String> CurRecHash = storedRecHashes.get(i);
                Recording newRec = new Recording(CurRecHash);
                RecordingList.add(newRec);
            }
        }
    }

    /**
     * The whole list is rewritten on every add, and the new item becomes lastRecording only after
     * the save has been committed.
     */
    public void addRecording(Recording newRec) {
        RecordingList.add(newRec);
        saveRecordingList();
        lastRecording = newRec;
    }

    public List<Recording> getAllRecordings() {
        return RecordingList;
    }

    public void removeRecording(Recording recToDelete) {
        Cortex.notImplemented();
    }

    public void saveRecordingList() {
        int CurNumRecordings = RecordingList.size();
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        // An array of maps serializes to a JSON array of objects, the same shape loadRecordingList
        // reads back from "AllRecordingsList".
        HashMap<String,String> allRecHashes[] = new HashMap[CurNumRecordings];

        for (int i=0; i<RecordingList.size(); i++) {
            allRecHashes[i]=RecordingList.get(i).getDictionary();
        }
        String AllRecStr = gson.toJson(allRecHashes);
        SharedPreferences.Editor  e = Cortex.GetImpl().getSharedPref().edit();
        e.putString("AllRecordingsList", AllRecStr);
        // commit writes synchronously, so the list is on disk when this method returns.
        e.commit();
    }

    public static MainController getImpl() {
        return m_pMainController;
    }

    public Activity getRootActivity() {
        return rootActivity ;
    }

    /**
     * With a stored source it is applied locally and no network query runs; otherwise the Parse
     * "devices" table is queried by this device's manufacturer and model, and the answer arrives
     * later in the callback.
     */
    protected void queryAudioSourceInBg() {
            String defaultAudioSource = Cortex.GetImpl().getSharedPref().getString("defaultAudioSource", "");
            if (!defaultAudioSource.isEmpty())
            {
                CsoundObj.Audio_Source activeAudioSource = CsoundObj.Audio_Source.getEnum(defaultAudioSource);
                _audioController.setCurrentAudioSource(activeAudioSource);
                // A stored source counts as calibrated without any server check.
                isCalibrated = true;
                //Set the parse installation
                ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                parseInstallation.put("Audio_Source", defaultAudioSource);
                parseInstallation.saveInBackground();
                return;
            }

        Cortex.LogDebug("Location device specifications Current device:%s.%s", Build.MANUFACTURER, Build.MODEL);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.whereEqualTo("make", Build.MANUFACTURER);
        query.whereEqualTo("model", Build.MODEL);



        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                try {
                    if (e != null) {
                        isCalibrated = false;
                        // An unknown-host cause means no network and is only logged; any other
                        // ParseException is rethrown into the catch below, which logs it and
                        // clears the flag.
                        if (e.getCause().getClass() == UnknownHostException.class) {
                            Cortex.LogError(null,"Communication error while extracting device properties");
                        }
                        else
                        throw e;
                        return;
                    }
                    if (resultList.size() < 1) {
                        isCalibrated = false;
                        return;
                    }
                    // Only the first matching row is used when several rows share the same make
                    // and model.
                    String audioSourceName = resultList.get(0).getString("default_audio_source");
                    if (audioSourceName == null) {
                        isCalibrated = false;
                        return;
                    }
                    CsoundObj.Audio_Source defaultSource =  CsoundObj.Audio_Source.getEnum(audioSourceName);
                    // Goes through setActiveAudioSource so that the found source is also persisted
                    // for later runs.
                    setActiveAudioSource(defaultSource);

                } catch (Exception exception) {
                    exception.printStackTrace();
                    Cortex.LogError(exception,"Failed to extract default filter type:"+exception.getMessage());
                    isCalibrated = false;
                }

            }
        });
    }

    public AudioController.FilterType getDefaultFilterType() {
        // 0 maps to regular and 1 to amplify; a missing key (-1) or any other value falls back to
        // regular.
        int defaultFilterType = Cortex.GetImpl().getSharedPref().getInt("DefaultFilterType", -1);
        if (defaultFilterType == 0) {
            return AudioController.FilterType.FILTER_TYPE_REGULAR;
        }
        if (defaultFilterType == 1) {
            return AudioController.FilterType.FILTER_TYPE_AMPLIFY;
        }
        return AudioController.FilterType.FILTER_TYPE_REGULAR;
    }

    public Boolean startAudio() {
        Boolean bRetVal = _audioController.startAudio();
        if (bRetVal) {
            // The counter only grows when the audio controller reports a successful start.
            int audioRunCount = Cortex.GetImpl().getSharedPref().getInt("AudioRunCount", 0);
            audioRunCount++;
            SharedPreferences.Editor e = Cortex.GetImpl().getSharedPref().edit();
            e.putInt("AudioRunCount", audioRunCount);
            e.commit();
            //Update the Parse installations object:
            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
            parseInstallation.put("Audio_count", audioRunCount);
            parseInstallation.saveInBackground();
        }
        return bRetVal;
    }

    public void stopAudio() {
         _audioController.stopAudio();
    }

    public void stopAudioFromOutside() {
        if (_audioController.isAudioRunning()) {
            Cortex.LogDebug("Stopping Audio from outside");
            RootActivity.getRootFragment().resetView();
        }
    }

    public void startRecording() {
         _audioController.startRecording();
    }
    public void stopRecording() {
         _audioController.stopRecording();
        int recCount = Cortex.GetImpl().getSharedPref().getInt( "RecordCount", 0);
        recCount++;
        SharedPreferences.Editor editor = Cortex.GetImpl().getSharedPref().edit();
        editor.putInt("RecordCount", recCount);
        Cortex.LogInfo("Record count:%d", recCount);
        // apply writes asynchronously, unlike the commit calls used elsewhere in this class.
        editor.apply();
        //Update the Parse installations object:
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        parseInstallation.put("Record_count", recCount);
        parseInstallation.saveInBackground();
    }

    public AudioController getAudioController() {
        return _audioController;
    }

    public Date lastPeriodFromDueDate(Date dueDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(dueDate);
        // Subtracts the 280-day term, so a due date gives the first day of the last period.
        c.add(Calendar.DATE, -280);
        return c.getTime();
    }

    public String getWeekNumber() {
        //This method returns the 'Week Text'
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, rootActivity.getResources().getConfiguration().locale);
        // "null" is both the default and the stored sentinel for an unset due date; the stored
        // text must match the locale's short date format used for parsing.
        String DueDateStr = Cortex.GetImpl().getSharedPref().getString("DueDate", "null");
        String weekText;

        if (DueDateStr.equalsIgnoreCase("null")) {
            weekText = "-.-";
        }
        else {
            Date dueDateTime;
            try {
                dueDateTime = dateFormat.parse(DueDateStr);
            } catch (Exception e) {
                Log.e(TAG, "Exception parsing Due date:" + DueDateStr);
                return "-.-";
            }
            double weekDbl = extractWeekFromDueDate(dueDateTime);
            // Formatted with the default locale, so the decimal separator may be a comma.
            weekText = String.format("%.1f", weekDbl);
        }
        return weekText;
    }


    public double extractWeekFromDueDate(Date dueDateTime)  {
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.setTime(lastPeriodFromDueDate(dueDateTime));
        long lastPeriodMili = lastPeriod.getTimeInMillis();
        Calendar today = Calendar.getInstance();
        long todayMilli = today.getTimeInMillis();
        // Whole days between the derived last-period date and now, truncated toward zero.
        long daysSinceLastPeriod = (todayMilli - lastPeriodMili) / (1000 * 60 * 60 * 24);
        // Both divisions are on a long, so week is whole weeks and days is the remainder 0..6; for
        // example 180 days gives 25 and 5, returned as 25.5, where the digit after the point
        // counts days and is not a fraction of a week.
        double week = daysSinceLastPeriod / 7;
        double days = daysSinceLastPeriod % 7;
        return week + (days / 10);
    }

    public void showMessage(String errMsg, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(errMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    public String getSupportSignature() {
        String sRetVal;
        PackageInfo pInfo = getPackageInfo();
        String version = pInfo.versionName;
        String osVersion = Build.VERSION.RELEASE;
        String deviceModel = Build.MANUFACTURER+"."+Build.MODEL;
        // RC, AC and REC are followed by the "RunCount", "AudioRunCount" and "RecordCount"
        // preference values respectively.
        sRetVal = String.format("Android app information:\nPregnancy week:%s\nApp Version:%s\ndevice model:%s\nAndroid version:%s\nRC:%d,AC:%d,REC:%d",
                getWeekNumber(),version,deviceModel,osVersion,
                Cortex.GetImpl().getSharedPref().getInt("RunCount", 0),
                Cortex.GetImpl().getSharedPref().getInt("AudioRunCount", 0),
                Cortex.GetImpl().getSharedPref().getInt("RecordCount", 0));

        return sRetVal;
    }

    public PackageInfo getPackageInfo()  {
        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for the basic package data, which is enough for versionName.
            pInfo = rootActivity.getPackageManager().getPackageInfo(rootActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Cortex.LogError(e,"Failed to extract PackageInfo:"+e.getLocalizedMessage());
            e.printStackTrace();
        }
        return pInfo;
    }

    public boolean isFirstAudioRun() {
        // True only while the counter is exactly 1, i.e. after the first successful startAudio;
        // writing 2 makes every later call return false.
        Boolean bRes = Cortex.GetImpl().getSharedPref().getInt("AudioRunCount", 0)==1;
        if (bRes) {
            //Only do this once:
            SharedPreferences.Editor e = Cortex.GetImpl().getSharedPref().edit();
            e.putInt("AudioRunCount", 2);
            e.commit();
        }
        return bRes;
    }

    public String getDueDateParse(Date dueDate) {
        // "D" is day of year, so the 32nd day of a year is formatted as "32." followed by the
        // four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("D.yyyy");
        return formatter.format(dueDate);
    }

    public int getUserScore() {
        return 0;
    }

    public void setHeadphoneStatus(boolean isConnected) {
    }

    public boolean isAudioModeRegular() {
        return audioModeRegular;
    }
    public void setAudioModeRegular(boolean bIsRegular) {
        audioModeRegular =bIsRegular;
    }

    public void setActiveAudioSource(CsoundObj.Audio_Source maxAs) {
        // Persisted before being applied, so the next constructor run takes the stored-source
        // branch of queryAudioSourceInBg.
        isCalibrated = true;
        //Save the value to shared prefernces
        SharedPreferences.Editor editor = Cortex.GetImpl().getSharedPref().edit();
        editor.putString("defaultAudioSource",maxAs.toString());
        editor.commit();
        _audioController.setCurrentAudioSource(maxAs);
    }

    public boolean isCalibrated() {
        return isCalibrated;
    }
}
