package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

/**
 * The live camera's categories: the tabs (looks, makeup) and the feature categories under them.
 */
public class LiveCategoryCtrl {

    public enum TabCategory {
        NONE, LOOKS, MAKEUP
    }

    public enum LiveCategory {
        NONE(TabCategory.NONE),
        // Every makeup category at once, listed first when a configuration names several.
        ALL(TabCategory.MAKEUP),
        LOOKS(TabCategory.LOOKS),
        EFFECTS(TabCategory.LOOKS),
        LIP_COLOR(TabCategory.MAKEUP),
        EYE_SHADOW(TabCategory.MAKEUP),
        BLUSH(TabCategory.MAKEUP),
        CONTOUR(TabCategory.MAKEUP),
        HIGHLIGHT(TabCategory.MAKEUP),
        FOUNDATION(TabCategory.MAKEUP),
        EYE_LINER(TabCategory.MAKEUP),
        EYELASHES(TabCategory.MAKEUP),
        MASCARA(TabCategory.MAKEUP),
        EYE_BROW(TabCategory.MAKEUP),
        EYE_CONTACT(TabCategory.MAKEUP),
        HAIR_COLOR(TabCategory.MAKEUP);

        private final TabCategory tab;

        LiveCategory(TabCategory tab) {
            this.tab = tab;
        }

        /**
         * The tab this category is listed under.
         */
        public TabCategory a() {
            return tab;
        }
    }

    public interface CategoryListener {
        void a(LiveCategory category);
    }
}
