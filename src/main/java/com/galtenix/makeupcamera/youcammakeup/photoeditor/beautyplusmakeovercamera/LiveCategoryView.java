/*
 * Lets a controller read the available live categories and select one of them on the screen.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import java.util.List;

public interface LiveCategoryView {
    void selectLiveCategory(LiveCategoryCtrl.LiveCategory liveCategory);

    List<LiveCategoryCtrl.LiveCategory> getLiveCategories();
}
