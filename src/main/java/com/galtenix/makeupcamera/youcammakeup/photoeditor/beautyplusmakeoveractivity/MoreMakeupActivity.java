package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

/**
 * The "more makeup" page's content versions and shared-data keys. Requests send the versions
 * so the service answers in a format this page understands.
 */
public final class MoreMakeupActivity {

    /** Version of the category list format. */
    public static float categoryVersion = 1.0F;
    /** Version of the categories' content (the looks in them). */
    public static float categoryContentVersion = 1.0F;
    /** Key of the makeup item tree in NetworkTaskManager2's cache. */
    public static final String TREE_CACHE_KEY = "MoreMakeupActivity.tree";
    /** Key of the item download mapping in the shared data. */
    public static final String DOWNLOAD_MAPPING_KEY = "MoreMakeupActivity.downloadMapping";

    private MoreMakeupActivity() {
    }
}
