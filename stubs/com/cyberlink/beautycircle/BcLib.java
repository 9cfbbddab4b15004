// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its entry points and settings.
package com.cyberlink.beautycircle;

import com.cyberlink.beautycircle.controller.fragment.BaseTabFragment;
import com.cyberlink.beautycircle.controller.fragment.DiscoverFragment;

public final class BcLib {
    private static boolean showLongPressTutorial = true;

    private BcLib() {
    }

    public static Class<? extends BaseTabFragment> getDiscoverPageClass() {
        return DiscoverFragment.class;
    }

    public static Class<? extends BaseTabFragment> getSearchPageClass() {
        return SearchPage.class;
    }

    public static Class<? extends BaseTabFragment> getShopPageClass() {
        return ShopPage.class;
    }

    public static Class<? extends BaseTabFragment> getNotificationPageClass() {
        return NotificationPage.class;
    }

    public static Class<? extends BaseTabFragment> getMePageClass() {
        return MePage.class;
    }

    public static boolean shouldShowLongPressTutorial() {
        return showLongPressTutorial;
    }

    public static void setShowLongPressTutorial(boolean show) {
        showLongPressTutorial = show;
    }

    // The social tabs have no content here; each is its own class so callers can tell them apart.
    public static class SearchPage extends BaseTabFragment {
    }

    public static class ShopPage extends BaseTabFragment {
    }

    public static class NotificationPage extends BaseTabFragment {
    }

    public static class MePage extends BaseTabFragment {
    }
}
