package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event;

import android.app.Activity;
import android.text.TextUtils;

import com.cyberlink.beautycircle.Intents;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;

/**
 * Hands a contest entry to the beauty community.
 */
public final class EventChecker {
    private EventChecker() {
    }

    // Posts the picture the activity's intent names (ImageURI) as the entry of its contest.
    public static void postToContest(Activity activity, String lookGuid, PanelDataCenter.LookType lookType) {
        String image = activity.getIntent().getStringExtra("ImageURI");
        if (!TextUtils.isEmpty(image)) {
            Intents.startPostWithImage(activity, image);
        }
    }
}
