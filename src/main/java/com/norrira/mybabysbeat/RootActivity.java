/*
 * Hosts the app's main screen: it sets up crash logging, records the install with Parse and
 * AppsFlyer, lays out a left-side sliding panel of action buttons and places the root fragment in
 * the activity frame. onCreate builds the Cortex and MainController helpers before initView wires
 * the buttons, and onResume then uses that same Cortex to count runs, show the disclaimer on first
 * activation and act on any Parse push payload in the launch intent. The latest instance and its
 * fragment are kept in static fields so other classes can reach them through getImpl and
 * getRootFragment.
 */
package com.norrira.mybabysbeat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrira.mybabysbeat.controllers.MainController;
import com.norrira.mybabysbeat.controllers.ShareController;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.ui.DisclaimerActivity;
import com.norrira.mybabysbeat.ui.RateUsActivity;
import com.norrira.mybabysbeat.ui.RootFragment;
import com.norrira.mybabysbeat.ui.WebActivity;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.slidinglayer.SlidingLayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RootActivity extends ActionBarActivity
{
	
	private FrameLayout rootFrame;
	private Cortex cortex;
	MainController mainController;
	private SlidingLayer mSlidingLayer;
	protected ImageButton moreAppsButton;
	protected ImageButton contactUsButton;
	protected ImageButton shareAppButton;
	protected ImageButton moreInfoButton;
	protected ImageButton rateUsButton;
	/**
	 * Static, so it outlives this instance; it is replaced on each initView and read both by the
	 * panel toggle and by getRootFragment.
	 */
	private static RootFragment rootFragment;
	private ParseInstallation parseInstallation;
	
	/**
	 * Set at the start of every onCreate, so it points at the most recently created instance and
	 * is never cleared here.
	 */
	static RootActivity m_pRootActivity;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_pRootActivity = this;
		
		// The earlier default handler is captured before being replaced, so the new handler can
		// pass the crash on after logging it.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				Cortex.LogError(ex, "Root Uncaught Exception:" + ex.getLocalizedMessage() + "\nStackStrace:"
						+ Cortex.getStackTrace(ex));
				
				// The activity is finished before delegating, because the delegated handler may
				// not return.
				finish();
				// the system's handler ends the process, so no thread is left dead in a live app
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, ex);

			}
			
		});
		setContentView(R.layout.activity_root);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Created here and kept in a field because onResume, which always runs after onCreate,
		// needs the same instance.
		cortex = new Cortex();
		cortex.setup(this);
		
		mainController = new MainController(this);

		ParseAnalytics.trackAppOpenedInBackground(getIntent());
		
		parseInstallation = ParseInstallation.getCurrentInstallation();
		// Locale is stored in its string form, for example "en_US".
		parseInstallation.put("locale", this.getResources().getConfiguration().locale.toString());
		
		// The values are put first and sent together by the single background save that follows.
		parseInstallation.put("run_count", Cortex.GetImpl().runCount());
		parseInstallation.put("last_run", getLastRun());
		parseInstallation.saveInBackground();
		AppsFlyerLib.sendTracking(getApplicationContext());
		
		initView();
	}
	
	
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return (super.dispatchKeyEvent(event));
	}
	
	/**
	 * Counts whole days: the current UTC time with only the hour set to zero is turned into
	 * seconds, a fixed offset is subtracted and the result is integer-divided by 86400. For
	 * example, if the difference is 175800 seconds, 175800 / 86400 gives 2, and the leftover
	 * minutes are dropped.
	 */
	private long getLastRun()
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		long epoch = calendar.getTimeInMillis() / 1000;
		long secondsPerDay = 60 * 60 * 24;
		return (epoch - 1262304000L) / secondsPerDay;
	}
	
	private void initView()
	{
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		
		
		// Put SwipeView on the left side
		final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		// Pins the panel to the parent's left edge, and the params are set back onto the layer so
		// the rule takes effect.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		
		mSlidingLayer.setLayoutParams(rlp);
		
		ImageButton SwipeOpen = (ImageButton) findViewById(R.id.buttonOpen);
		
		SwipeOpen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles the panel; the root fragment is reset only when opening, and it was
				// assigned in initView before this listener could fire.
				if (mSlidingLayer.isOpened())
				{
					mSlidingLayer.closeLayer(true);
				}
				else
				{
					mSlidingLayer.openLayer(true);
					rootFragment.resetView(); // reset the main view when the slide panel opens
					
				}
			}
		});
		
		rootFrame = (FrameLayout) findViewById(R.id.root_activity_frame);
		rootFragment = RootFragment.newInstance("Param1", "Param2");
		FragmentManager fm = getSupportFragmentManager();
		
		// replace, so a root fragment restored with the activity's state is not left under the new one
		fm.beginTransaction().replace(R.id.root_activity_frame, rootFragment).commit();
		
		// view more apps
		moreAppsButton = (ImageButton) findViewById(R.id.more_apps_button);
		moreAppsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pro")));
			}
		});
		
		// contact us
		contactUsButton = (ImageButton) findViewById(R.id.contact_us_button);
		contactUsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Cortex.trackEvent("ContactUsButton");
				
				Intent i = new Intent(Intent.ACTION_SEND);
				String[] recipients = new String[] { "support@babyapp.example" };
				i.putExtra(Intent.EXTRA_EMAIL, recipients);
				i.putExtra(Intent.EXTRA_SUBJECT, "My Baby's Beat\" app on Android");
				
				// empty lines for the user's text, followed by the support signature
				String cMailInfo = "\n\n\n\n";
				// The signature comes from the MainController singleton and follows the blank
				// lines.
				cMailInfo = cMailInfo + MainController.getImpl().getSupportSignature();
				i.putExtra(Intent.EXTRA_TEXT, cMailInfo);
				
				i.setType("text/plain");
				
				// prefer Gmail if it is installed, otherwise let the user choose
				PackageManager pm = RootActivity.this.getPackageManager();
				// Every match is checked and the last Gmail-like entry is kept; setting an
				// explicit class name then sends the mail straight to that app and skips the
				// chooser.
				List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
				ResolveInfo best = null;
				for (final ResolveInfo info : matches)
				{
					if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
						best = info;
				}
				if (best != null)
				{
					i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
					startActivity(i);
				}
				else
				{
					startActivity(Intent.createChooser(i, "Send mail"));
				}
				
			}
		});
		
		// share the app
		shareAppButton = (ImageButton) findViewById(R.id.share_app_button);
		shareAppButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShareController.getImpl().shareApp(RootActivity.this);
				
				Cortex.trackEvent("ShareAppButton");
				
			}
		});
		
		moreInfoButton = (ImageButton) findViewById(R.id.more_info_button);
		moreInfoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent;
				
				intent = new Intent(RootActivity.this, VideoActivity.class);
				

				RootActivity.this.startActivity(intent);
				
				// The event's parameter map is filled by an instance initializer in an anonymous
				// HashMap subclass.
				Cortex.trackEvent("MovieStart", new HashMap<String, String>()
				{
					{
						put("source", "SideView");
						
					}
				});
				
			}
		});
		
		rateUsButton = (ImageButton) findViewById(R.id.rate_us_button);
		rateUsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				Cortex.trackEvent("RateUsButton");
				
				Intent intent = new Intent(RootActivity.this, RateUsActivity.class);
				
				RootActivity.this.startActivity(intent);
				
			}
		});
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, not only on launch, so returning from another screen also raises
		// the count.
		cortex.addRunCount(); // keep track of how many times they've run the app
		// The flag is cleared right after the disclaimer is started, so it is shown on the first
		// activation only.
		if (cortex.isFirstTimeActivation() == true)
		{
			runFirstActivation();
			cortex.disableFirstTimeActivation();
		}
		// Checked on every resume; the extra is removed once handled, so the push is acted on only
		// once.
		checkPushNotification();
	}
	
	private void testWebView()
	{
		// Uses the same "url" extra that WebActivity receives from push commands.
		Intent intent = new Intent(RootActivity.this, WebActivity.class);
		intent.putExtra("url", "http://www.babyapp.example/mobile/app/android_push.html");
		RootActivity.this.startActivity(intent);
		
	}
	
	/**
	 * check which operation we need to do, based on the information acquired from the incoming push
	 * notification
	 */
	private void checkPushNotification()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// Parse places the push's JSON payload under this extra key.
				String payLoad = extras.getString("com.parse.Data");
				if (payLoad != null)
				{
					// The JSON object is turned into a map by Gson; the anonymous TypeToken
					// subclass keeps the generic type at runtime.
					Map<String, String> data = new Gson().fromJson(payLoad, new TypeToken<HashMap<String, Object>>()
					{
					}.getType());
					
					Cortex.LogInfo("Got Push notification with payLoad:" + payLoad.toString() + "Data:" + data.toString());
					
					respondToPush(data);
					// Handled once: coming back to this screen must not open the push's screen again.
					intent.removeExtra("com.parse.Data");
				}
			}
		}
	}
	
	/**
	 * P is the command - url - jumps to url in webview, rate - jumps to rate activity, AD - opens the market page.
	 * example:
	 * 
	 * {"p":"rate"}
	 * 
	 * @param data
	 */
	
	private void respondToPush(Map<String, String> data)
	{
		// Payloads without "p" are ignored, and so are unknown commands. The match ignores case,
		// so {"p":"URL","url":"..."} opens the page in WebActivity.
		if (data.containsKey("p"))
		{
			String payLoadType = data.get("p");
			if (payLoadType.compareToIgnoreCase("url") == 0)
			{
				String url = data.get("url");
				Intent intent = new Intent(RootActivity.this, WebActivity.class);
				intent.putExtra("url", url);
				RootActivity.this.startActivity(intent);
				
			}
			else if (payLoadType.compareToIgnoreCase("rate") == 0)
			{
				Intent intent = new Intent(RootActivity.this, RateUsActivity.class);
				RootActivity.this.startActivity(intent);
			}
			else if (payLoadType.compareToIgnoreCase("AD") == 0)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pro")));
			}
			
		}
	}
	
	private void runFirstActivation()
	{
		Intent intent = new Intent(RootActivity.this, DisclaimerActivity.class);
		RootActivity.this.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_root, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings)
		{
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public static RootFragment getRootFragment()
	{
		// Returns null until an instance has run initView.
		return rootFragment;
	}
	
	public static RootActivity getImpl()
	{
		// Returns null until the first onCreate has run.
		return m_pRootActivity;
	}
	
	public void startFeedbackForm()
	{
		// Opens a fixed feedback page through WebActivity with the "url" extra, just as a "url"
		// push does.
		String url = "http://www.babyapp.example/android_beta/android_feedback2.html";
		Intent intent = new Intent(RootActivity.this, WebActivity.class);
		intent.putExtra("url", url);
		RootActivity.this.startActivity(intent);
	}
	
}
