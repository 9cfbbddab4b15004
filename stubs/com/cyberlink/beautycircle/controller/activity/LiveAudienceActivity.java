// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the viewer's screen of a live stream, a post of the stream (PostActivity's live mode) with the stream's info bar. No stream is played.
package com.cyberlink.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public class LiveAudienceActivity extends PostActivity {
    protected View liveInfoView;
    // The stream stays a floating window once a sponsored one made it so.
    protected boolean keepFloatingWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveInfoView = findViewById(R.id.liveInfoView);
    }
}
