/*
 * Shows one recording's details with a pager of five image pages, and uploads the recording with
 * those images when the share button is pressed. With airplane mode on, a tap only shows a
 * message. Otherwise each page's resized image is written to a JPEG in the cache directory, the
 * files go to CommManager.uploadRec, and a progress dialog opens. shareCompletedSuccess and
 * shareCompletedFailed dismiss that dialog, so they rely on showProgressDialog having run first;
 * success also closes the screen.
 */
package com.norrira.mybabysbeat.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.Recording;
import com.norrira.mybabysbeat.controllers.CommManager;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.cortex.Cortex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class SharingActivity extends ActionBarActivity {

  public enum ShareType {
    SHARE_TYPE_NONE, SHARE_TYPE_FACEBOOK, SHARE_TYPE_EMAIL, SHARE_TYPE_WHATSAPP, SHARE_TYPE_TWITTER
  };

  ImageButton facebookShareButton;
  ImageButton emailShareButton;
  ImageButton whatsAppShareButton;
  ImageButton shareNowButton;

  Recording activeRecording;
  ShareType activeShareType = ShareType.SHARE_TYPE_NONE;
  private AlertDialog alertDialog;
  private ViewPager viewPager;
  private ImageButton shareButton;
  private SharePagerAdapter pagerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sharing);

    initView();

    Cortex.tracker.setScreenName("MainFragment");
    Cortex.tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  private void initView() {

    // The index selects from MainController's recording list and defaults to 0 when the extra is
    // missing; it must lie within that list's range.
    int recordingIndex = getIntent().getIntExtra("SELECTED_RECORDING_INDEX", 0);
    activeRecording = MainController.getImpl().getAllRecordings().get(recordingIndex);

    shareNowButton = (ImageButton)findViewById(R.id.shareNowButton);
    shareNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any exception from the airplane check or from preparing the upload is logged instead of
        // escaping the click handler.
        try {
          if (Cortex.isAirplaneModeOn(SharingActivity.this)) {
            MainController.getImpl().showMessage("Airplane mode is enabled!\nYou must disable airplane mode to allow sharing", SharingActivity.this);
          } else {
            generateShareUrl();
          }
          return;
        } catch (Exception ex) {
          Cortex.LogError(ex, "Failed to load Share record:" + ex.getLocalizedMessage());
        }

      }
    });

    final TextView recNumber = (TextView)findViewById(R.id.rec_number);
    recNumber.setText(activeRecording.getRecFileName());

    final TextView recDuration = (TextView)findViewById(R.id.rec_duration);
    recDuration.setText(activeRecording.getRecDuration());

    final TextView recWeek = (TextView)findViewById(R.id.rec_week);
    recWeek.setText("Week " + activeRecording.getRecWeek());

    final TextView recDate = (TextView)findViewById(R.id.rec_date);
    recDate.setText(activeRecording.getRecDate());

    this.viewPager = (ViewPager)this.findViewById(R.id.sharing_pager);
    // Five image pages; generateShareUrl walks the adapter's page list, so this count also caps
    // how many images can be uploaded.
    this.pagerAdapter = new SharePagerAdapter(
        getSupportFragmentManager(), 5);
    this.viewPager.setAdapter(this.pagerAdapter);
    Cortex.trackEvent("RecordShare_Start");

  }

  private void generateShareUrl() {
    List<File> allImages = new LinkedList<File>();
    // Pages with no resizedImage are skipped, and a page whose JPEG write fails adds nothing, so
    // the list may hold fewer than five files or none. Passing i keeps each file name tied to its
    // page.
    for (int i=0; i<this.pagerAdapter.allSketches.size(); i++) {
      ShareImageFragment curImageFrag = this.pagerAdapter.allSketches.get(i);
      if (curImageFrag.resizedImage != null) {
        File imgFile = compressBitmap(curImageFrag.resizedImage, i);
        if (imgFile != null) {
          allImages.add(imgFile);
        }
      }
    }

    Cortex.trackEvent("RecordShare_Submit");
    CommManager.uploadRec(this.activeRecording, allImages, this);
    // The completion callbacks dismiss alertDialog, which is assigned only here.
    showProgressDialog();
  }

  private void showProgressDialog() {
    // Indeterminate dialog; setCancelable lets the user dismiss it with back.
    alertDialog = ProgressDialog.show(this, "Please wait ...", "Sharing in progress...", true);
    alertDialog.setCancelable(true);
  }

  /**
   * Encodes the bitmap as JPEG at quality 50 and writes it to a file in the app cache directory,
   * named by its page and the time.
   */
  private File compressBitmap(Bitmap bitmap, int imageIndex) {

    File f = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Quality 50 of 100 gives up detail for a smaller upload.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
      byte[] bitmapdata = bos.toByteArray();

      final SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy-HH_mm_ss");
      Calendar cal = Calendar.getInstance();
      // For page 2 the name is share_image_2_ followed by day, month, year, hour, minute and
      // second, then .jpg. Pages written in the same second share the timestamp, so the index
      // keeps their names apart.
      String fullFileName = "share_image_" + imageIndex + "_" + sdf.format(cal.getTime()) + ".jpg";
      f =  new File(getApplicationContext().getCacheDir(), fullFileName);
      f.createNewFile();

      // try-with-resources closes the stream even when the write throws.
      try (FileOutputStream fos = new FileOutputStream(f)) {
        fos.write(bitmapdata);
        fos.flush();
      }
    } catch (IOException ioe) {
      f = null; // a partly written image is not uploaded
      ioe.printStackTrace();
      Cortex.LogError(ioe, "Failed to convert bitmap to JPEG:" + ioe.getLocalizedMessage());
    } finally {
      return f;
    }
  }

  private void resetButtonState() {
    facebookShareButton.setActivated(false);
    emailShareButton.setActivated(false);
    whatsAppShareButton.setActivated(false);
  }

  /**
   * Tells the user to retry and leaves the screen open so the share button can be pressed again.
   */
  public void shareCompletedFailed() {
    alertDialog.dismiss();
    MainController.getImpl().showMessage("Loading failed\nPlease try again", this);
  }

  /**
   * Closes the screen once the upload has succeeded.
   */
  public void shareCompletedSuccess() {
    alertDialog.dismiss();
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_sharing, menu);
    return true;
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
   * Builds all sketchCount ShareImageFragment pages up front and returns those instances, so the
   * activity can read every page's image from allSketches, not only the pages on screen.
   */
  public static class SharePagerAdapter extends FragmentStatePagerAdapter {
    int sketchCount;
    List<ShareImageFragment> allSketches;
    FragmentManager fm;

    public SharePagerAdapter(FragmentManager fm, int sketchCount) {
      super(fm);
      this.sketchCount = sketchCount;
      this.fm = fm;
      allSketches = new LinkedList<ShareImageFragment>();
      for (int i = 0; i < sketchCount; i++) {
        // Each page gets its index as the first argument; the second argument is the same for all
        // pages.
        allSketches.add(ShareImageFragment.newInstance(String.valueOf(i), "param2"));
      }
    }

    @Override
    public Fragment getItem(int position) {
      Log.d("ShareFragment", "Pager get item:" + position);
      return allSketches.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // A recreated screen shows the pages restored with it, so those are the ones uploaded.
      ShareImageFragment page = (ShareImageFragment) super.instantiateItem(container, position);
      allSketches.set(position, page);
      return page;
    }

    @Override
    public int getCount() {
      // Equals allSketches.size(), because the constructor adds exactly sketchCount pages.
      return sketchCount;
    }
  }
}
