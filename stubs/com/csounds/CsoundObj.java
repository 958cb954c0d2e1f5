/*
 * Stand-in for the Csound for Android engine (com.csounds.CsoundObj), which drives the microphone
 * and the audio output: a device, not rebuilt here. A performance opens an AudioTrack for its
 * output, tells the listeners when it starts and ends, and prints its lines to messagePoster. It
 * runs no script and records nothing.
 */
package com.csounds;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CsoundObj {

	/** The microphone sources the engine can read from; toString() is what the app stores. */
	public enum Audio_Source {
		AUDIO_SOURCE_MIC("MIC"),
		AUDIO_SOURCE_CAMCODER("CAMCODER"),
		AUDIO_SOURCE_VOICE_RECOGNITION("VOICE_RECOGNITION"),
		AUDIO_SOURCE_VOICE_COMMUNICATION("VOICE_COMMUNICATION");
		private final String value;

		private Audio_Source(String s) {
			value = s;
		}

		public String toString() {
			return value;
		}

		public static Audio_Source getEnum(String value) {
			for (Audio_Source source : values()) {
				if (source.value.equals(value)) {
					return source;
				}
			}
			throw new IllegalArgumentException("Unknown audio source: " + value);
		}
	}

	public interface MessagePoster {
		void postMessage(String message);

		void postMessageClear(String message);
	}

	private static final int SAMPLE_RATE = 44100;

	public MessagePoster messagePoster;
	private final List<CsoundObjListener> listeners = new ArrayList<CsoundObjListener>();
	private Audio_Source activeAudioSource = Audio_Source.AUDIO_SOURCE_MIC;
	private boolean audioInEnabled;
	private boolean messageLoggingEnabled;
	private AudioTrack audioTrack;

	public CsoundObj(boolean useAudioTrack) {
	}

	public void setAudioInEnabled(boolean enabled) {
		audioInEnabled = enabled;
	}

	public void setMessageLoggingEnabled(boolean enabled) {
		messageLoggingEnabled = enabled;
	}

	public void addListener(CsoundObjListener listener) {
		listeners.add(listener);
	}

	public void setActiveAudioSource(Audio_Source source) {
		activeAudioSource = source;
	}

	public void startCsound(File csdFile) {
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
		print("performing " + csdFile + " from " + (audioInEnabled ? activeAudioSource : "no input"));
		for (CsoundObjListener listener : new ArrayList<CsoundObjListener>(listeners)) {
			listener.csoundObjStarted(this);
		}
	}

	public void stop() {
		if (audioTrack == null) {
			return;
		}
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
		print("performance ended");
		for (CsoundObjListener listener : new ArrayList<CsoundObjListener>(listeners)) {
			listener.csoundObjCompleted(this);
		}
	}

	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	private void print(String line) {
		if (messageLoggingEnabled && messagePoster != null) {
			messagePoster.postMessage(line);
		} else {
			Log.d("CsoundObj", line);
		}
	}
}
