// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its entry points and settings.
package com.cyberlink.beautycircle;

import android.app.Activity;

import com.cyberlink.beautycircle.controller.fragment.BaseTabFragment;
import com.cyberlink.beautycircle.controller.fragment.DiscoverFragment;

public final class BcLib {
    private static final String[] SERVERS = {"Production", "Demo"};
    private static boolean showLongPressTutorial = true;
    private static volatile String serverName = SERVERS[0];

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

    /** The social service the library talks to. */
    public static String getServerName() {
        return serverName;
    }

    /** Lets the tester pick the social service; onChanged runs after a pick. */
    public static void showServerSelectDialog(Activity activity, final Runnable onChanged) {
        new android.app.AlertDialog.Builder(activity)
                .setSingleChoiceItems(SERVERS, java.util.Arrays.asList(SERVERS).indexOf(serverName), (dialog, which) -> {
                    serverName = SERVERS[which];
                    dialog.dismiss();
                    if (onChanged != null) {
                        onChanged.run();
                    }
                })
                .show();
    }

    /** Readies the sign-in screens; there is no sign-in service here, so there is nothing to ready. */
    public static void prepareSignIn() {
    }

    /** Messages between users need the social service, which isn't here. */
    public static boolean isMessagingEnabled() {
        return false;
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

    /** The library's version, which web pages read from the user agent. */
    public static String getVersion() {
        return "BeautyCircle/1.0";
    }
}
