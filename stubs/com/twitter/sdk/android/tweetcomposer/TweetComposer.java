/*
 * Stand-in for Twitter's tweet composer (com.twitter.sdk.android.tweetcomposer.TweetComposer), an
 * account-based service that is not rebuilt: show() starts an ACTION_SEND intent carrying the
 * text and link the app handed it, so a run sees what would be shared.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text = "";
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            context.startActivity(intent);
        }
    }
}
