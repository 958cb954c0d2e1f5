/*
 * Plays the tutorial video kept among the app's raw resources in its own layout, starting as soon
 * as the screen is created.
 */
package com.norrira.mybabysbeat;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.VideoView;

/**
 * Plays the tutorial clip.
 */
public class VideoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // The resource URI is built from the package name and the raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorial_video));
        videoView.start();
    }
}
