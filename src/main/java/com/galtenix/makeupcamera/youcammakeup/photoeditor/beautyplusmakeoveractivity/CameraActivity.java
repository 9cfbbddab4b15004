package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * The live makeup camera screen. Deep links and editor panels open it; how it was opened is read
 * from the intent's extras (see CameraCtrl).
 */
public class CameraActivity extends BaseFragmentActivity {
    public static final String EXTRA_LOOK_MODE = "LookMode";

    private boolean lookMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        lookMode = intent != null && intent.getBooleanExtra(EXTRA_LOOK_MODE, false);
    }

    /**
     * Whether the camera shows looks rather than single makeup features.
     */
    public boolean isLookMode() {
        return lookMode;
    }
}
