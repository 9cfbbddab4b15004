package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;

/**
 * Tells the looks of brand events (campaigns) from the others: the service lists them with the
 * type "event".
 */
public final class EventChecker {
    private EventChecker() {
    }

    public static boolean isEventLook(String lookGuid) {
        MakeupItemMetadata item = lookGuid == null ? null : MakeupItemDao.getByGuid(AppContext.getReadableDatabase(), lookGuid);
        return item != null && "event".equalsIgnoreCase(item.getType());
    }
}
