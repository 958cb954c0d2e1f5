/*
 * Starts sharing of the app or of a recording link through Facebook's share dialog, email and SMS
 * intents, WhatsApp, Twitter's tweet composer, a custom chooser, or the in-app
 * ShareSelectionActivity. Each method builds its content from fixed text plus, for recordings, a
 * link from the caller, and launches it from an activity that the caller passes in. The one
 * exception, shareRecording(String), takes its activity from the MainController singleton, so that
 * controller must exist first. The constructor records the instance as a static singleton for
 * getImpl.
 */
package com.norrira.mybabysbeat.controllers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.norrira.mybabysbeat.cortex.Cortex;
import com.norrira.mybabysbeat.ui.ShareSelectionActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles sharing of the app and of recordings
 */
public class ShareController {
    /**
     * Set by each constructor call, so getImpl returns the last instance created (the one
     * MainController creates), or null before any.
     */
    static ShareController m_pShareController;
    private ShareDialog shareDialog;
    /**
     * Replaced on every Facebook share, together with shareDialog, so only the latest dialog's
     * callback manager is kept.
     */
    private CallbackManager callbackManager;

    public ShareController() {
        m_pShareController = this;
    }

    static public ShareController getImpl() {
        return  m_pShareController;
    }


    public void shareAppOnFb(Activity callingActivity) {
        Cortex.trackEvent("ShareAppOnFb");

        // A new dialog is bound to the calling activity each time rather than reusing the field
        // across activities.
        shareDialog = new ShareDialog(callingActivity);
        callbackManager = CallbackManager.Factory.create();
        // All three outcomes are only logged; nothing is returned to the caller.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Cortex.LogInfo("Facebooko registerCallback OnSuccess:"+result);
            }

            @Override
            public void onCancel() {
                Cortex.LogInfo("Facebooko registerCallback onCancel:");
            }

            @Override
            public void onError(FacebookException exception) {
                Cortex.LogError(exception,"Facebooko registerCallback OnSuccess:"+exception.getLocalizedMessage());
            }
        });
        // When the Facebook share dialog cannot show link content, the method returns without
        // showing anything and without notifying the caller.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("My Baby's Beat")
                    .setContentDescription(
                            "I can use my iPhone to hear baby's heartbeat sound with 'My Babys Beat' app")
                    .setImageUrl(Uri.parse("http://www.sharelink.example/AppIcon144x144.png"))
                    .setContentUrl(Uri.parse("http://sharelink.example/mobile/mbb-3.php"))
                    .build();
            shareDialog.show(linkContent);
        }

    }

    public void shareRecOnFb(Activity callingActivity, String shareUrl) {
        // Same flow as shareAppOnFb, but the shared link is the caller's recording URL, and no
        // tracking event is sent.
        shareDialog = new ShareDialog(callingActivity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Cortex.LogInfo("Facebooko registerCallback OnSuccess:" + result);
            }

            @Override
            public void onCancel() {
                Cortex.LogInfo("Facebooko registerCallback onCancel:");
            }

            @Override
            public void onError(FacebookException exception) {
                Cortex.LogError(exception, "Facebooko registerCallback OnSuccess:" + exception.getLocalizedMessage());
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("My Baby's Beat")
                    .setContentDescription(
                            "I can hear my baby's heart beat with my phone!")
                    .setImageUrl(Uri.parse("http://www.sharelink.example/AppIcon144x144.png"))
                    .setContentUrl(Uri.parse(shareUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public void shareAppOnEmail(Activity callingActivity) {
        // create email intent
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        String shareMsg = "I can use my phone to hear baby's heartbeat sound with 'My Babys Beat' app"+
                          " \n\n Check it out: http://sharelink.example/mobile/mbb-3.php";

        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this phone \"Doppler\" app...");
        // The message/rfc822 type limits the system's choice to apps that handle email-style
        // messages.
        emailIntent.setType("message/rfc822");
        Cortex.trackEvent("ShareAppOnEmail");
        // Sent with no chooser wrapper, so the platform's default or resolver picks the handling
        // app.
        callingActivity.startActivity(emailIntent);

    }

    public void shareRecOnEmail(Activity callingActivity,String linkToShare){
        // create email intent
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        String shareMsg = "Check out this link:\n "+linkToShare ;

        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this phone \"Doppler\" app...");
        emailIntent.setType("message/rfc822");
        callingActivity.startActivity(emailIntent);

    }

    public void shareAppOnSms(Activity callingActivity){
        Cortex.trackEvent("ShareAppOnSms");
        // An smsto: URI with no number opens the messaging app with the recipient left empty, and
        // "sms_body" fills in the text.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", "\"My Baby's Beat\" - An app for hearing Baby's Heartbeat sound during pregnancy without any accessory :-). Check it out : http://sharelink.example/mobile/mbb-3.php");
        callingActivity.startActivity(it);
    }

    public void shareRecOnSms(Activity callingActivity,String linkToShare) {
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", "I can hear my baby's heart beat with my phone! " + linkToShare);
        callingActivity.startActivity(it);
    }

    public void shareApp(Activity callingActivity) {
        Intent intent = new Intent(callingActivity, ShareSelectionActivity.class);
        // The flag is passed as the string "1" or "0", not a boolean, so the receiving activity
        // must read it as a string.
        intent.putExtra("SHARE_APP","1");
        callingActivity.startActivity(intent);
    }

    public void shareRecording(Activity callingActivity,String linkToShare) {
        Intent intent = new Intent(callingActivity, ShareSelectionActivity.class);
        intent.putExtra("SHARE_APP","0");
        // Only the recording variant sends SHARE_LINK; shareApp leaves it out.
        intent.putExtra("SHARE_LINK",linkToShare);
        callingActivity.startActivity(intent);
    }

    /**
     * Builds its own chooser: an email intent is the main entry, and each installed ACTION_SEND
     * text handler whose package name matches a known substring is added as a labeled extra entry
     * with text chosen for that app.
     */
    public void shareRecording(String linkToShare) {
        MainController mainController = MainController.getImpl();
        Activity callingActivity = mainController.getRootActivity();

        // create email intent

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);

        String shareMsg = "Check out this link:\n "+linkToShare ;

        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this phone \"Doppler\" app...");
        emailIntent.setType("message/rfc822");



        PackageManager pm = callingActivity.getPackageManager();
        // Used only as a query template to list the installed plain-text share targets; it is
        // never started.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, "Share using...");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Package names are matched by substring and tested in this order, so a package
            // matching more than one pattern takes the first branch it fits; packages matching
            // none are left out of the chooser.
            if(packageName.contains("android.email")) {
                // Pins the chooser's main email intent to this package; if several packages match,
                // the last one found wins.
                emailIntent.setPackage(packageName);
            } else if(packageName.contains("twitter") || packageName.contains("facebook") ||
                    packageName.contains("mms") || packageName.contains("android.gm") ||
                    packageName.contains("com.whatsapp")) {
                Intent shareIntent = new Intent();
                // An explicit component makes each extra entry open exactly the resolved activity,
                // so an app with several share activities gives several entries.
                ComponentName cn = new ComponentName(packageName, ri.activityInfo.name);
                shareIntent.setComponent(cn);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                if(packageName.contains("twitter")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I can hear my baby's heart beat with my phone! "+linkToShare);
                } else if(packageName.contains("facebook")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, linkToShare);
                } else if(packageName.contains("mms")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT,  "I can hear my baby's heart beat with my phone! "+linkToShare);
                } else if(packageName.contains("android.gm")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this link:\n "+linkToShare);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this phone \"Doppler\" app...");
                    // For the Gmail entry the type is switched to message/rfc822 and a subject is
                    // added, matching the main email intent.
                    shareIntent.setType("message/rfc822");
                } else if(packageName.contains("com.whatsapp")) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Recorded my baby's heart beat with my phone's microphone \n "+linkToShare);
                }
                // The resolved app's label and icon are used so the entry looks like a normal
                // chooser item.
                intentList.add(new LabeledIntent(shareIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // Extra intents are listed in the chooser ahead of the targets resolved for the main email
        // intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        callingActivity.startActivity(openInChooser);

    }

    public void showShareSelectionDialog() {
    }

    public void shareRecOnWhatsApp(Activity rootActivity, String linkToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Recorded my baby's heart beat with my phone's microphone \n "+linkToShare);
        sendIntent.setType("text/plain");
        // setPackage limits resolution to WhatsApp; if it is not installed, startActivity throws
        // ActivityNotFoundException, and nothing here catches it.
        sendIntent.setPackage("com.whatsapp");
        rootActivity.startActivity(sendIntent);
    }

    public void shareAppOnWhatsApp(Activity rootActivity) {
        Cortex.trackEvent("ShareAppOnWhatsApp");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        rootActivity.startActivity(sendIntent);
    }

    public void shareRecOnTwitter(Activity rootActivity, String shareUrl) {
        try {
            // new URL throws MalformedURLException for a malformed shareUrl; it and any composer
            // error are caught below and only logged.
            new TweetComposer.Builder(rootActivity)
                    .text("#MyBabysBeat - I can hear my baby's heart beat with my iPhone!")
                    .url(new URL(shareUrl))
                    .image(Uri.parse("http://www.sharelink.example/AppIcon144x144.png"))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Cortex.LogError(e, "Exception on Twitter Share:"+e.getMessage());
        }
    }

    public void shareAppOnTwitter(Activity rootActivity) {
        try {
            Cortex.trackEvent("ShareAppOnTwitter");
            // The tracking event is sent before the composer is built, so it is recorded even when
            // building or showing it throws.
            new TweetComposer.Builder(rootActivity).
                    text("#MyBabysBeat - an App to hear #Baby's Heartbeat sound via phone mic")
                    .url(new URL("http://sharelink.example/mobile/mbb-3.php"))
                    .image(Uri.parse("drawable://2130837706"))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Cortex.LogError(e, "Exception on Twitter Share:" + e.getMessage());
        }
    }
}
