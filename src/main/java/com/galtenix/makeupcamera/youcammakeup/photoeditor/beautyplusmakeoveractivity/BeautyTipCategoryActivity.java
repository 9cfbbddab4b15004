package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;

/**
 * The beauty tips page. The film lists of its categories keep their viewed times, page state and
 * new badges under these keys.
 */
public class BeautyTipCategoryActivity extends BaseFragmentActivity {
    public static final String CATEGORY_TYPE = "BeautyTipCategory";
    public static final String PAGE_TYPE = "BeautyTipFilm";
    public static final String BADGE_CATEGORY = "BeautyTip";
}
