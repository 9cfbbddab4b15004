/*
 * Reuses the inherited post screen and hides its general bottom bar after the parent has built the
 * view.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.view.View;

import com.cyberlink.beautycircle.controller.activity.PostActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public final class AiBaPostActivity extends PostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.general_bottom_bar);
        // The null check lets layouts without the bar pass through untouched.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
