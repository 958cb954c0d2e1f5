/*
 * Stand-in for the Facebook share dialog (com.facebook.share.widget.ShareDialog), an account-based
 * service that is not rebuilt: show() starts an ACTION_SEND intent carrying the text and link the
 * app handed it, so a run sees what would be shared.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.contentTitle);
        intent.putExtra(Intent.EXTRA_TEXT, content.contentDescription + " " + content.contentUrl);
        activity.startActivity(intent);
    }
}
