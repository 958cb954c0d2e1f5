/*
 * Shows a list of sharing targets, each with an icon, and passes the tapped one to ShareController
 * or to a feedback email, then closes. The SHARE_APP extra picks between sharing the app itself
 * (value "1") and sharing a recording whose link arrives in SHARE_LINK. In the app case the last
 * entry, the developers item, is dropped. A tap logs a Cortex event named for the mode and target
 * and calls the matching ShareController method. finish() follows every branch, so the screen is
 * dismissed whatever was chosen.
 */
package com.norrira.mybabysbeat.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrira.mybabysbeat.R;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.controllers.ShareController;
import com.norrira.mybabysbeat.cortex.Cortex;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ShareSelectionActivity extends ListActivity {

  /**
   * The labels are both the list text and the switch keys in the click handler, so changing one
   * changes what is shown and what is matched.
   */
  public static final String SHARE_FACEBOOK = "Facebook";
  public static final String SHARE_EMAIL = "Email";
  public static final String SHARE_TWITTER = "Twitter";
  public static final String SHARE_SMS = "Text Message";
  public static final String SHARE_WHATSAPP = "WhatsApp";
  
  public static final String SHARE_SEND_DEVELOPERS = "Send to developers";

  /**
   * True when the SHARE_APP extra equals "1", ignoring case; any other value selects recording
   * sharing.
   */
  public Boolean isShareApp = true;
	/**
	 * items and icons are parallel arrays, so entry i of one belongs to entry i of the other. The
	 * developers entry must stay last because onCreate removes the final element of each in app
	 * mode.
	 */
	String[] items = { SHARE_EMAIL, SHARE_FACEBOOK, SHARE_TWITTER, SHARE_SMS, SHARE_WHATSAPP, SHARE_SEND_DEVELOPERS };
	Integer[] icons = { R.drawable.androidmailicon, R.drawable.facebook_icon, R.drawable.twitter_bird_icon, R.drawable.text_message_icon, R.drawable.whatsapp_icon, R.drawable.feedback};

  private String shareUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    String shareAppStr = intent.getStringExtra("SHARE_APP");
    isShareApp = shareAppStr.equalsIgnoreCase("1");
    shareUrl = intent.getStringExtra("SHARE_LINK");

    // The copy into a LinkedList is needed because Arrays.asList gives a fixed-size list whose
    // remove would throw.
    List<String> itemsList = new LinkedList<String>(Arrays.asList(items));
    List<Integer> iconsList = new LinkedList<Integer>(Arrays.asList(icons));
    if (isShareApp) {
      // Removing index size-1 from both lists keeps labels and icons aligned; with six entries
      // this drops index 5, the developers item.
      itemsList.remove(itemsList.size()-1);
      iconsList.remove(iconsList.size()-1);
    }

		ArrayAdapter<String> adapter = new ArrayAdapterWithIcon(this, itemsList, iconsList);
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the full items array, not the displayed list. This still matches because only the
        // tail entry is ever removed, so positions 0 to 4 name the same targets in both.
        final String selectedItem = items[position];
        switch (selectedItem) {
        case SHARE_FACEBOOK:
          if (isShareApp) {
            Cortex.trackEvent("AppShare-FaceBook");
            ShareController.getImpl().shareAppOnFb(ShareSelectionActivity.this);
          } else {
            Cortex.trackEvent("RecShare-FB");
            ShareController.getImpl().shareRecOnFb(ShareSelectionActivity.this, shareUrl);
          }
          break;
        case SHARE_EMAIL:
          if (isShareApp) {
            Cortex.trackEvent("AppShare-Email");
            ShareController.getImpl().shareAppOnEmail(ShareSelectionActivity.this);
          } else {
            Cortex.trackEvent("RecShare-Email");
            ShareController.getImpl().shareRecOnEmail(ShareSelectionActivity.this, shareUrl);
          }
          break;
        case SHARE_TWITTER:
          if (isShareApp) {
            Cortex.trackEvent("AppShare-Twitter");
            ShareController.getImpl().shareAppOnTwitter(ShareSelectionActivity.this);
          } else {
            Cortex.trackEvent("RecShare-Twitter");
            ShareController.getImpl().shareRecOnTwitter(ShareSelectionActivity.this, shareUrl);
          }
          break;
        case SHARE_SMS:
          if (isShareApp) {
            Cortex.trackEvent("AppShare-SMS");
            ShareController.getImpl().shareAppOnSms(ShareSelectionActivity.this);
          } else {
            Cortex.trackEvent("RecShare-SMS");
            ShareController.getImpl().shareRecOnSms(ShareSelectionActivity.this, shareUrl);
          }
          break;
				case SHARE_WHATSAPP:
					if (isShareApp) {
            Cortex.trackEvent("AppShare-WhatsApp");
            ShareController.getImpl().shareAppOnWhatsApp(ShareSelectionActivity.this);
          } else {
            Cortex.trackEvent("RecShare-WhatsApp");
            ShareController.getImpl().shareRecOnWhatsApp(ShareSelectionActivity.this, shareUrl);
          }
					break;
        case SHARE_SEND_DEVELOPERS:
          // Builds a plain-text feedback email that carries the recording link and the support
          // signature from MainController.
          Intent email = new Intent(Intent.ACTION_SEND);
          email.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@company.example" });
          email.putExtra(Intent.EXTRA_SUBJECT, "feedback recording");
          email.putExtra(Intent.EXTRA_TEXT, "Please give us some feedback about this recording...\n\n\n\nRec:" + shareUrl + "\n" + MainController.getImpl().getSupportSignature());

          email.setType("text/plain");

          //Check if gmail is present
          final PackageManager manager = getPackageManager();
          // Lists every activity that can handle the email intent. An entry counts as Gmail when
          // its package ends in ".gm" or its class name contains "gmail", and the loop keeps the
          // last such match.
          List<ResolveInfo> vals = manager.queryIntentActivities(email, 0);
          ResolveInfo gmailInfo = null;
          for(ResolveInfo current : vals) {
            if(current.activityInfo.packageName.endsWith(".gm") || current.activityInfo.name.toLowerCase().contains("gmail")) {
              gmailInfo = current;
            }
          }

          //If gmail is not found, go to chooser
          if(gmailInfo != null){
            // Pinning the class sends the mail straight to Gmail with no chooser.
            email.setClassName(gmailInfo.activityInfo.packageName, gmailInfo.activityInfo.name);
            startActivity(email);
          } else {
            startActivity(Intent.createChooser(email, "Send mail"));
          }
        break;
        default:
          break;
        }
        // Runs after every case, including default, so the selection screen closes once a tap is
        // handled.
        finish();
			}
		});
    }

  /**
   * Adapter over the dialog item layout that puts the icon at the same position to the left of
   * each label; images must be at least as long as the item list.
   */
  public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    private List<Integer> images;

    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> imageIds) {
      super(context, android.R.layout.select_dialog_item, items);
      images = imageIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      TextView textView = (TextView) view.findViewById(android.R.id.text1);
      // put the image on the text view
      textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);

      // Spacing between icon and text is 12 dp converted to pixels for the current screen, e.g. 24
      // px at a density of 2.0.
      textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

      return view;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_share_selection, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    // noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // Consumes the settings item without doing anything; other items go to the default handling.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
