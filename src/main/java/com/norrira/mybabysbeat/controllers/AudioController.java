/*
 * Drives live audio monitoring and recording through a Csound engine that is fed by the
 * microphone. Starting audio needs a wired headset. It picks one of two raw resources by mode,
 * decrypts it into Csound source text, fills in the recording placeholder and the gain, writes the
 * result to a temporary file in the cache directory and starts Csound with that file. Recording
 * stops the engine and restarts it with the same resource, but with file-output lines inserted;
 * stopping a recording hands a new Recording to the main controller. While audio runs, a
 * headset-plug receiver tracks the connection state and asks the main controller to stop audio
 * when the headset is unplugged. currentAudioStatus, currentFilterType, activeCsd and
 * RecordingName carry state between these steps.
 */
package com.norrira.mybabysbeat.controllers;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;

import com.csounds.CsoundObj;
import com.csounds.CsoundObjListener;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.RootActivity;
import com.norrira.mybabysbeat.cortex.Cortex;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AudioController implements CsoundObjListener {


	/**
	 * State read by isAudioRunning and isRecording; each constant carries a short label that
	 * toString returns and equalsName compares.
	 */
	public enum AudioStatus {
		AUDIO_STATUS_OFF("OFF"), 
		AUDIO_STATUS_LISTENING("LISTEN"), 
		AUDIO_STATUS_RECORDING("RECORD");
		private final String value;

		private AudioStatus(String s) {
			value = s;
		}

		/**
		 * Compares against the short label (for example "LISTEN"), not the constant name, and
		 * gives false for null.
		 */
		public boolean equalsName(String otherName) {
			return (otherName == null) ? false : value.equals(otherName);
		}

		public String toString() {
			return value;
		}
	}
	
	/**
	 * Set in startAudio from the main controller's mode; AMPLIFY also lowers the gain in
	 * manipulateCsd, and the type is stored with each Recording.
	 */
	public enum FilterType {
		FILTER_TYPE_REGULAR("REGULAR"), 
		FILTER_TYPE_AMPLIFY("AMPLIFY");
		private final String value;

		private FilterType(String s) {
			value = s;
		}

		public boolean equalsName(String otherName) {
			return (otherName == null) ? false : value.equals(otherName);
		}

		public String toString() {
			return value;
		}
	}

	public final boolean USER_AUDIO_TRACK=true;
	protected CsoundObj csoundObj;

	protected Thread thread;
	
	private AudioManager audioManager;
	private CsoundObj.Audio_Source currentAudioSource;
	
	/**
	 * Raw resource id chosen by startAudio and reused by startRecording, so a recording uses
	 * whichever script the last start picked.
	 */
	int activeCsd = R.raw.cleveland3_5;

	private static final String RECORDINGS_PATH = "MyBabysBeat";

	protected FilterType currentFilterType =FilterType.FILTER_TYPE_REGULAR;

	protected AudioStatus currentAudioStatus = AudioStatus.AUDIO_STATUS_OFF;

	private HeadsetBroadcastReceiver headsetBroadcastReceiver;

	/**
	 * Starts from AudioManager at construction and is then changed only by the receiver on a real
	 * transition, so repeated broadcasts with the same state do nothing.
	 */
	private boolean headsetConnected;
	String key="<DECRYPTION_KEY>";
	/**
	 * Full path of the current processed .wav. It is written by startRecording and read by
	 * manipulateCsd, stopRecording and the rename dialog; it is empty until the first recording.
	 */
	String RecordingName="";
	
	/**
	 * Handles ACTION_HEADSET_PLUG, whose "state" extra is 0 for unplugged and 1 for plugged; it
	 * acts only when that differs from headsetConnected.
	 */
	public class HeadsetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Cortex.LogDebug("HeadSetPlugInTest microphone: " + intent.getIntExtra("microphone", -1));
			if (intent.hasExtra("state")) {
				if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
					Cortex.LogInfo("Headset Status Changed:Disconnected");
					headsetConnected = false;
					MainController.getImpl().setHeadphoneStatus(false);
					// Stops through MainController rather than calling stopAudio here, so the main
					// controller also sees the stop.
					if (isAudioRunning()) {
						MainController.getImpl().stopAudioFromOutside();
					}
				} else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
					headsetConnected = true;
					Cortex.LogInfo("Headset Status Changed:connected");
					MainController.getImpl().setHeadphoneStatus(true);
				}
			}
		}
	}

	/**
	 * Needs RootActivity to be available already, because it looks up the audio service here.
	 */
	public AudioController() {
		csoundObj=new CsoundObj(true);
		// Start processing audio from the microphone. 
		csoundObj.setAudioInEnabled(true);

		// Enable message logging so we can see any errors during compilation.
		csoundObj.setMessageLoggingEnabled(true);

		// Receive Csound events through the listener interface.
		csoundObj.addListener(this);
		
		// Get the AudioManager
		audioManager = (AudioManager) RootActivity.getImpl().getSystemService(Context.AUDIO_SERVICE);
		this.headsetConnected = audioManager.isWiredHeadsetOn();
	}

	public void setVolumeUp() {

	}

	public void setVolumeDown() {

	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	/**
	 * Returns true only when a wired headset is on and Csound was started. It returns false, after
	 * showing a message, when there is no headset or when any step throws. Events are registered
	 * first so an unplug during start is still seen.
	 */
	public Boolean startAudio() {
		try {
			
			registerEvents();
			if (audioManager.isWiredHeadsetOn()) {
				Map<String, String> eventParams = new HashMap<String, String>();

				if (MainController.getImpl().isAudioModeRegular()) {
					activeCsd = R.raw.cleveland3_5;
					setCurrentFilterType(FilterType.FILTER_TYPE_REGULAR);
					csoundObj.setActiveAudioSource(currentAudioSource);
					eventParams.put("filter", "Regular");
				} else {
					activeCsd = R.raw.cleveland_diff;
					setCurrentFilterType(FilterType.FILTER_TYPE_AMPLIFY);
					csoundObj.setActiveAudioSource(currentAudioSource);
					eventParams.put("filter", "Amplify");
				}
				// Both routing calls leave the mode normal and the speakerphone off, so output
				// goes to the headset.
				setOutputToEarPiece(false);
				audioManager.setSpeakerphoneOn(false);

				
				Cortex.LogInfo("Audio Started");
				// Order matters: decrypt the resource, then fill the placeholder with a Csound
				// comment (no recording), then write the temp file that startCsound reads.
				String csd=decrypt2(activeCsd);
				csd=manipulateCsd(csd,false);
				File csdFile=createTempFile(csd);
				csoundObj.startCsound(csdFile);
				// Status moves to LISTENING only after startCsound has returned without throwing.
				currentAudioStatus = AudioStatus.AUDIO_STATUS_LISTENING;
				Cortex.trackEvent("AudioStart", eventParams);

				return true;
			} else {
				MainController.getImpl().showMessage("Headphones not plugged", MainController.getImpl().getRootActivity());

				return false;
			}
		} catch (Exception e) {
			Cortex.LogError(e, "startAudio:InterruptedException"+e.getMessage());
			MainController.getImpl().showMessage("Failed to start audio", MainController.getImpl().getRootActivity());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unregisters the receiver first so no headset event reaches a stopped controller; exceptions
	 * are only logged and may leave the status unchanged.
	 */
	public void stopAudio() {
		try {
			unRegisterEvents();
			Cortex.LogInfo("Audio Stopped");
			csoundObj.stop();
			
			currentAudioStatus = AudioStatus.AUDIO_STATUS_OFF;
			
			Cortex.trackEvent("AudioStop");
			setOutputToEarPiece(false);
			
		} catch (Exception e) {
			Cortex.LogError(e, "stopAudio:InterruptedException"+e.getMessage());
			e.printStackTrace();
		}
	}
	

	/**
	 * Restart csound processing with recording to a new file
	 */
	public void startRecording() {
		// Builds a timestamped path, then restarts the engine, because the recording lines are
		// part of the compiled script and cannot be added to a running one.
		Cortex.trackEvent("RecordStart");
		Calendar cal = Calendar.getInstance();
		// Produces day_month_year-hour_minute_second, so two recordings started within the same
		// second get the same file name.
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy-HH_mm_ss");
		
		String recordingsFolder = Environment.getExternalStorageDirectory().getPath()+ "/" + RECORDINGS_PATH;
		File folder = new File(recordingsFolder);
		boolean success = true;
		// mkdir creates only the last folder level; if it fails, the failure is logged and the
		// path is still used.
		if (!folder.exists()) {
		    success = folder.mkdir();
		}
		if (success) {
		    Cortex.LogDebug("Folder created successfully");
		} else {
		    Cortex.LogError(null, "Folder Not created !!!!");
		}	
		RecordingName= recordingsFolder
				+ "/"
				+ sdf.format(cal.getTime()) + ".wav";
		Cortex.LogInfo("Audio recording created at:"+RecordingName);
		
		// The placeholder becomes two fout lines: the processed aout goes to RecordingName and the
		// raw ain goes to RecordingName + "_orig.wav", both with the format code 14 as given.
		csoundObj.stop();
		String csd=decrypt2(activeCsd);
		csd=manipulateCsd(csd,true);
		File csdFile=createTempFile(csd);
		csoundObj.startCsound(csdFile);
         
		currentAudioStatus = AudioStatus.AUDIO_STATUS_RECORDING;
		

	}

	// create recording:
	protected void stopRecording() {
		// The engine is stopped, not restarted for listening, so the status goes straight to OFF;
		// the headset receiver stays registered.
		csoundObj.stop();
		currentAudioStatus = AudioStatus.AUDIO_STATUS_OFF;
		
		String[] recName={RecordingName};
		// Only the processed file is passed to the media scanner, not its _orig companion.
		MediaScannerConnection.scanFile(MainController.getImpl().getRootActivity().getApplicationContext(), recName, null, null);
		// The Recording takes the current filter type and the main controller's week number at
		// stop time.
		Recording newRec=new Recording(RecordingName,new Date(),currentFilterType,MainController.getImpl().getWeekNumber(),Recording.RecCounter);
		MainController.getImpl().addRecording(newRec);
		
		
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("Duration", newRec.getRecDuration());
		eventParams.put("Week", newRec.getRecWeek());
		Cortex.trackEvent("RecordStop", eventParams);

		
		
	}
	public AudioTrack getAudioTrack() {
		return this.csoundObj.getAudioTrack();
	}

	/**
	 * Copies the current recording and its _orig companion under a name the user types plus a
	 * timestamp; the source files stay where they are. For example, the name "kick" gives
	 * kick_<timestamp>.wav and kick_<timestamp>.wav_orig.wav.
	 */
	protected void showRecordDialog() {
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(MainController.getImpl().getRootActivity());

			alert.setTitle("Recording");
			alert.setMessage("Set recording name");

			// Set an EditText view to get user input
			final EditText input = new EditText(MainController.getImpl().getRootActivity());
			alert.setView(input);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy-HH_mm_ss");	
					Calendar cal = Calendar.getInstance();

					String fileName=value+"_"+sdf.format(cal.getTime())+".wav";
					String recordingsFolder = Environment.getExternalStorageDirectory().getPath()+ "/" + RECORDINGS_PATH;
					String targetFilePath=recordingsFolder+ "/"+fileName;
					try {
						copy(new File(RecordingName),new File(targetFilePath));
						// The companion name adds "_orig.wav" after the full target path, keeping
						// the same pattern as the recorded pair.
						copy(new File(RecordingName+"_orig.wav"),new File(targetFilePath+"_orig.wav"));

					} catch (Exception e) {
						e.printStackTrace();
						Cortex.LogError(e, "IO Exception on showRecordDialog:"+e.getMessage());
					}


				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});
			alert.show();
		}
		catch(Exception e){
			Cortex.LogError(e, "Exception on showRecordDialog:"+e.getMessage());
		}

	}

	/**
	 * Creates or overwrites dst and copies with a single transferTo call covering the source size;
	 * both streams close even when it throws.
	 */
	public void copy(File src, File dst) throws IOException {
		try (FileInputStream inStream = new FileInputStream(src);
				FileOutputStream outStream = new FileOutputStream(dst)) {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}

	}

	/**
	 * Reads the raw resource line by line and applies manipulateCsd to each line, ending every
	 * line with "\n". On an exception it logs and returns whatever was read so far.
	 */
	protected String getResourceFileAsString(int resourceName,Boolean shouldRecord) {

		StringBuilder result = new StringBuilder();
		InputStream is = MainController.getImpl().getRootActivity().getResources().openRawResource(resourceName);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			String line = reader.readLine();
			while (line != null) {
                line=manipulateCsd(line, shouldRecord);
				result.append(line).append("\n");

				line = reader.readLine();

			}
		}
		catch (Exception e) {
			Cortex.LogError(e,"Exception on GetResourceFile:"+e.getMessage());
		}

		return result.toString();
	}
	
	/**
	 * Pure text substitution: only exact matches change. With shouldRecord the placeholder becomes
	 * the two fout lines; otherwise it becomes a Csound comment.
	 */
	protected String manipulateCsd(String input,Boolean shouldRecord){
		String output="";
		if (shouldRecord) {
	        output = input.replace("****RECORDING_HERE****",String.format("fout \"%s\", 14, aout\nfout \"%s_orig.wav\", 14, ain",RecordingName,RecordingName));
	    }
	    else{
	        output = input.replace("****RECORDING_HERE****", ";No recording");
	    }
		
        // In AMPLIFY mode "kFinalGain=65;" becomes "kFinalGain=50;"; text written with any other
        // spacing is left as it is.
        output = (currentFilterType == FilterType.FILTER_TYPE_AMPLIFY)?output.replace("kFinalGain=65;", "kFinalGain=50;"):output;
		return output;
	}
    /**
     * Each call makes a new temp*.csd file in the cache directory and returns null if creating or
     * writing it fails.
     */
    protected File createTempFile(String csd){
    	File tempFile=null;
    	try{
    		tempFile=File.createTempFile("temp", ".csd", MainController.getImpl().getRootActivity().getCacheDir());
    		try (FileOutputStream fos = new FileOutputStream(tempFile)) {
    			// getBytes uses the platform default charset.
    			fos.write(csd.getBytes());
    		}
        }
        catch(Exception e){
        	e.printStackTrace();
        	Cortex.LogError(e,"createTempFile:"+e.getMessage());
        }
    	return tempFile;

    }

	
	/**
	 * Both listener callbacks only log; the status fields are changed by the start and stop
	 * methods, not here.
	 */
	@Override
	public void csoundObjStarted(CsoundObj csoundObj) {
		Cortex.LogInfo("Audio Start completed");
	}

	@Override
	public void csoundObjCompleted(CsoundObj csoundObj) {
		Cortex.LogInfo("Audio Stop Completed");

	}
	
	/**
	 * True for both LISTENING and RECORDING.
	 */
	public boolean isAudioRunning() {
		return currentAudioStatus != AudioStatus.AUDIO_STATUS_OFF;
	}
	
	public boolean isRecording() {
		return currentAudioStatus == AudioStatus.AUDIO_STATUS_RECORDING;
	}

	public void setCurrentAudioSource(CsoundObj.Audio_Source currentAudioSource) {
		this.currentAudioSource = currentAudioSource;
	}

	public CsoundObj.Audio_Source getAudioSource() {
		return currentAudioSource;
	}

	public void setCurrentFilterType(FilterType currentFilterType) {
		this.currentFilterType = currentFilterType;
	}
	
	/**
	 * Registers on the root activity. Because ACTION_HEADSET_PLUG is a sticky broadcast, the
	 * current state is delivered right away and is ignored when it matches headsetConnected.
	 */
	public void registerEvents() {
		unRegisterEvents(); // a start without a stop between leaves the earlier receiver registered
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetBroadcastReceiver = new HeadsetBroadcastReceiver();
		MainController.getImpl().getRootActivity().registerReceiver(headsetBroadcastReceiver, iFilter);
	}
	
	/**
	 * Does nothing when nothing is registered. The field is cleared only after a successful
	 * unregister, so after a failure the next call tries again.
	 */
	public void unRegisterEvents() {
		if (headsetBroadcastReceiver == null)
			return;
		try {
			MainController.getImpl().getRootActivity().unregisterReceiver(headsetBroadcastReceiver);
			headsetBroadcastReceiver = null;
		} catch (Exception e) {
			Cortex.LogInfo("Error unregistering audio routing event:"+e.getLocalizedMessage());
		}
	}

	public Boolean isHeadphonesConnected() {
		return headsetConnected;
	}

	public void setAudioModeNormal() {
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);		
	}

	/**
	 * true selects in-call mode, false selects normal mode; the speakerphone ends up off in both.
	 * The short-lived MediaPlayer is released before returning, and a null AudioManager or any
	 * exception leaves the routing as it was.
	 */
	public void setOutputToEarPiece(Boolean toEarPiece) {

		try{

			if(audioManager != null) {
				
				MediaPlayer mPlayer=new MediaPlayer();
				
				if(toEarPiece) {
					mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setSpeakerphoneOn(false);
				} else {
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					setAudioModeNormal();
				}
				mPlayer.release();
				
			}
		}catch (Exception e) {
			Cortex.LogError(e,"Exception on setOutputToEarPiece"+e.getLocalizedMessage());
		}

	}
	
	/**
	 * Reports the system stream volume, not the music stream that playback uses.
	 */
	public int getDeviceAudioVolume() {
		
		return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}



	/**
	 * Expects a salted layout: an 8-byte header, an 8-byte salt at offset 8, and ciphertext from
	 * offset 16. The AES key comes from the key field through the OpenSSL-style MD5 derivation
	 * with 100 iterations, and the "BC" provider is required. Any failure, including input shorter
	 * than 16 bytes, returns "FAILED".
	 */
	public String decrypt2(int resourceName){
        String decrypted = "";
        InputStream is=null;
        try {
        	is=encryptedStream(resourceName);
            byte[] encrypted = read(is);
            String password = key;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding","BC");

            byte[] salt = new byte[8];
            System.arraycopy(encrypted, 8, salt, 0, 8);
            SecretKeyFactory fact = SecretKeyFactory.getInstance("PBEWITHMD5AND128BITAES-CBC-OPENSSL", "BC");
            cipher.init(Cipher.DECRYPT_MODE, fact.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100)));

            byte[] data = cipher.doFinal(encrypted, 16, encrypted.length - 16);

            // Uses the platform default charset.
            decrypted = new String(data);
        }
        catch (Exception e) {
            Log.e("TAG", "Decrypt Exception: " + e.getLocalizedMessage());
            decrypted="FAILED";
        }
		return decrypted;
    }
	
	// Read an InputStream a return a byte array  
	public static byte[] read(InputStream file) throws Exception 
	{  
	    // Reads to the end in 4096-byte chunks and closes the given stream, so callers must not
	    // reuse it; read errors propagate after both streams are closed.
	    ByteArrayOutputStream ous = null;  
	    InputStream ios = null;  
	    try 
	    {  
	        //this dynamically extends to take the bytes you read  
	        ous = new ByteArrayOutputStream();  

	        //this is storage overwritten on each iteration with bytes  
	        byte[] buffer = new byte[4096];  
	        ios = file;  
	        //we need to know how may bytes were read to write them to the byteBuffer  
	        int len = 0;  
	        while ((len = ios.read(buffer)) != -1)  
	        {  
	            ous.write(buffer, 0, len);  
	        }  
	    } 
	    finally 
	    {  
	        try 
	        {  
	            if (ous != null) ous.close();  
	        } 
	        catch (IOException e) {}  

	        try 
	        {  
	            if (ios != null) ios.close();  
	        }
	        catch (IOException e) {}  
	    }   
	    // Still works after close, since closing a ByteArrayOutputStream has no effect on its
	    // contents.
	    return ous.toByteArray();
    } 
	/**
	 * Opens a new stream on each call; read closes it.
	 */
	private InputStream encryptedStream(int resourceName) {
		return MainController.getImpl().getRootActivity().getResources().openRawResource(resourceName);
	}
}
