package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.pf.common.AppContext;

import java.util.Collection;
import java.util.Map;

/**
 * Which content is new to the user: the service says when each kind last changed, and the app
 * remembers when the user last looked at it. A kind changed after it was seen shows a badge.
 */
public final class NewBadgeState {

    /** Kinds of content that can carry a "new" badge. */
    public enum BadgeItemType {
        MakeupItem,
        ExtrasItem,
        NoticeItem,
        FilmItem
    }

    /** Screens whose last visit is remembered. */
    public enum BadgeViewType {
        NoticeView,
        ExtrasView,
        FilmView
    }

    /** Kinds of data whose version the status reply carries. */
    public enum BadgeDataType {
        BeautyTip,
        Extra
    }

    private static final String PREFS = "new_badge_state";

    private SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps when the service last changed the content, from its status reply. */
    public void updateFromStatus(FilmResponse response) {
        SharedPreferences prefs = prefs();
        if (prefs == null || response == null) {
            return;
        }
        prefs.edit().putLong("changed_" + BadgeItemType.MakeupItem, response.getLastModified())
                .putLong("changed_" + BadgeItemType.ExtrasItem, response.getLastModified())
                .putLong("changed_" + BadgeItemType.NoticeItem, response.getStatusTimestamp())
                .putLong("changed_" + BadgeItemType.FilmItem, response.getLastModified())
                .apply();
    }

    public void markSeen(Collection<BadgeItemType> types) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (BadgeItemType type : types) {
            editor.putLong("seen_" + type, System.currentTimeMillis());
        }
        editor.apply();
    }

    public boolean isNew(BadgeItemType type) {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getLong("changed_" + type, 0L) > prefs.getLong("seen_" + type, 0L);
    }

    public void markViewed(BadgeViewType type) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong("viewed_" + type, System.currentTimeMillis()).apply();
        }
    }

    /** 0 when the screen was never visited. */
    public long getLastSeen(BadgeViewType type) {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0L : prefs.getLong("viewed_" + type, 0L);
    }

    /**
     * Keeps the data kind's version, and the badge time of each id of a category (e.g. the
     * beauty tip categories), as the status reply gave them.
     */
    public void updateBadges(BadgeDataType type, long version, String category, Map<Long, Long> badgeTimes) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().putLong("version_" + type, version);
        for (Map.Entry<Long, Long> entry : badgeTimes.entrySet()) {
            editor.putLong("badge_" + category + "_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public void updateVersion(BadgeDataType type, long version) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong("version_" + type, version).apply();
        }
    }
}
