/*
 * Builds a full-screen VideoView in code and attaches the standard playback controls. It starts
 * playing the path from the "url" extra as soon as the activity is created.
 */
package com.norribex.amos.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the recording whose path comes in the "url" extra.
 */
public class PlayBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        videoView.start();
    }
}
