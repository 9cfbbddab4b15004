package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import org.json.JSONObject;

/**
 * Service replies kept between runs that are served from storage while they are fresh.
 */
public enum CacheEntries {
    /** The beauty-circle post to look mapping, saved by GetBCPostMappingToLookResponse. */
    POST_MAPPING;

    public boolean isExpired() {
        return PreferenceStore.PostLookMapping.isExpired();
    }

    /** Null when nothing was saved. */
    public JSONObject getContent() {
        return PreferenceStore.PostLookMapping.get();
    }
}
