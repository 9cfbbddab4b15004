package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event;

import android.app.Activity;
import android.text.TextUtils;

import com.cyberlink.beautycircle.Intents;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;

/**
 * Hands a contest entry to the beauty community, and tells the looks of brand events
 * (campaigns) from the others: the service lists them with the type "event".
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

    public static boolean isEventLook(String lookGuid) {
        MakeupItemMetadata item = lookGuid == null ? null : MakeupItemDao.getByGuid(AppContext.getReadableDatabase(), lookGuid);
        return item != null && "event".equalsIgnoreCase(item.getType());
    }
}
