/*
 * Plays one of two bundled audio samples, mother or baby, on button taps, but only while a wired
 * headset is plugged in. headsetConnected is read at start and then updated by
 * HeadsetBroadcastReceiver, which also stops playback on unplug. Both buttons share the single
 * MediaPlayer mp. A tap on the active button stops it, and a tap on the other releases the old
 * player and creates a new one, so at most one sample plays. The buttons' activated state mirrors
 * playback and is cleared on completion, pause, toggle-off and unplug.
 */
package com.norrira.mybabysbeat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.cortex.Cortex;

public class SoundSamplesActivity extends ActionBarActivity {

  /**
   * The one player for both samples. It is null until the first successful tap, replaced on every
   * new start and released in onDestroy.
   */
  private MediaPlayer mp;
  private ImageButton motherSampleButton;
  private ImageButton babySampleButton;

  /**
   * Gates every play tap; when false, taps only show the headphone prompt.
   */
  private boolean headsetConnected;
  private HeadsetBroadcastReceiver headsetBroadcastReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sound_samples);

    IntentFilter iFilter=new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
    headsetBroadcastReceiver=new HeadsetBroadcastReceiver();
    try {
      // The receiver is registered on the root activity. The headset state is read once here and
      // then kept current by HeadsetBroadcastReceiver. If registration throws, headsetConnected
      // stays false and taps only prompt for headphones.
      MainController.getImpl().getRootActivity().registerReceiver(headsetBroadcastReceiver,iFilter);
      headsetConnected = MainController.getImpl().getAudioController().getAudioManager().isWiredHeadsetOn();
    } catch (Exception e) {
      Cortex.LogError(e, "Exception on register handler");
    }

    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_sound_samples, menu);
    return true;
  }

  void initViews() {

    motherSampleButton = (ImageButton) findViewById(R.id.mom_sample_btn);
    motherSampleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View V) {
        // An activated button always has a non-null mp behind it, because activation happens only
        // after create succeeds, so this is the toggle-off path.
        if (motherSampleButton.isActivated()) {
          resetButtonState();
          mp.stop();
        } else {
          if (headsetConnected) {
            if (mp != null && mp.isPlaying()) {
              resetButtonState();
              mp.stop();
            }
            // The old player is released before a new one is created, so two players never hold
            // the audio at once.
            if (mp != null) {
              mp.release();
            }
            // MediaPlayer.create returns null on failure; then the error is logged and the button
            // stays inactive.
            mp = MediaPlayer.create(SoundSamplesActivity.this, R.raw.mother_sample);
            if (mp == null) {
              Cortex.LogError(new Exception("Failed to start Mother sample"), "Failed to start Media Player");
            } else {
              motherSampleButton.setActivated(true);
              mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                  Cortex.LogDebug("Media Player Completed");
                  mp.stop();
                  resetButtonState();
                }
              });
              // The mother sample goes to the earpiece when the audio controller reports
              // headphones and to normal mode otherwise, and it plays on the music stream. The
              // baby sample below always uses normal mode and sets no stream type.
              if (MainController.getImpl().getAudioController().isHeadphonesConnected()) {
                MainController.getImpl().getAudioController().setOutputToEarPiece(true);
              } else {
                MainController.getImpl().getAudioController().setAudioModeNormal();
              }

              mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
              mp.start();
              Cortex.trackEvent("MotherSoundSample");
            }
          } else {
            // headphone is not connected, prompt
            MainController.getImpl().showMessage("Please connect headphone", SoundSamplesActivity.this);
          }
        }
      }
    });

    babySampleButton = (ImageButton)findViewById(R.id.baby_sample_btn);
    babySampleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View V) {
        if (babySampleButton.isActivated()) {
          resetButtonState();
          mp.stop();
        } else {
          if (headsetConnected) {
            if (mp != null && mp.isPlaying()) {
              resetButtonState();
              mp.stop();
            }
            if (mp != null) {
              mp.release();
            }
            mp = MediaPlayer.create(SoundSamplesActivity.this, R.raw.baby_sample);
            if (mp == null) {
              Cortex.LogError(new Exception("Failed to start Baby sample"), "Failed to start Media Player");
            } else {
              mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                  Cortex.LogDebug("Media Player Completed");
                  mp.stop();
                  resetButtonState();
                }
              });
              // The button is activated before start, as in the mother branch, so the completion
              // listener always has an active button to reset.
              babySampleButton.setActivated(true);
              MainController.getImpl().getAudioController().setAudioModeNormal();

              mp.start();
              Cortex.trackEvent("BabySoundSample");
            }
          } else {
            MainController.getImpl().showMessage("Please connect headphone", SoundSamplesActivity.this);
          }
        }
      }
    });

  }

  /**
   * Clears both buttons, because only one sample can be playing and callers may not know which.
   */
  private void resetButtonState() {
    motherSampleButton.setActivated(false);
    babySampleButton.setActivated(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops but keeps the player, so the next tap releases it before creating a new one; the
    // buttons are reset to match.
    if (mp != null) {
      mp.stop();
    }
    resetButtonState();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      // Unregisters from the same root activity used in onCreate; any failure, such as a receiver
      // that was never registered, is only logged.
      MainController.getImpl().getRootActivity().unregisterReceiver(headsetBroadcastReceiver);
    } catch (Exception e) {
      Cortex.LogError(e, "Exception on unregister handler");
    }
    if (mp != null) {
      mp.release();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();
    if (id == R.id.action_settings) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Applies ACTION_HEADSET_PLUG broadcasts, whose state extra is 1 when a headset is plugged in
   * and 0 when it is unplugged; broadcasts without that extra are ignored.
   */
  public class HeadsetBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, final Intent intent) {
      // checking the state which is bundled in intent
      if(intent.hasExtra("state")) {
        final Activity curActivity = SoundSamplesActivity.this;

        if(curActivity!=null){
          //On the main UI thread
          curActivity.runOnUiThread(new Runnable() {
            public void run() {

              // Only a real change is acted on. A 0 while connected marks the headset disconnected
              // and stops any playing sample, resetting the buttons. A 1 while disconnected marks
              // it connected. A repeat of the current state does nothing, and a missing state
              // reads as 0.
              if ((headsetConnected) && (intent.getIntExtra("state", 0) == 0)) {
                Cortex.LogInfo("Headset Status Changed:Disconnected");
                headsetConnected = false;
                if (mp != null && mp.isPlaying()) {
                  resetButtonState();
                  mp.stop();
                }
              } else if ((!headsetConnected) && (intent.getIntExtra("state", 0) == 1)) {
                headsetConnected = true;
                Cortex.LogInfo("Headset Status Changed:connected");
              }
            }
          });
        }
      }

    }

  }
}
