package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.pf.common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's favourite looks: their guids, and the folder their pictures are saved in.
 */
public final class LookFavorites {
    private static final String FILE = "look_favorites";
    private static final String KEY_GUIDS = "guids";

    private LookFavorites() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // Marks the look as a favourite; adding it twice keeps one entry.
    public static synchronized void add(String guid) {
        // A copy is written back, since the set getStringSet returns must not be changed.
        final Set<String> guids = new LinkedHashSet<>(prefs().getStringSet(KEY_GUIDS, new LinkedHashSet<String>()));
        if (guids.add(guid)) {
            prefs().edit().putStringSet(KEY_GUIDS, guids).apply();
        }
    }

    // Takes the look off the favourites; false when it wasn't one.
    public static synchronized boolean remove(String guid) {
        final Set<String> guids = new LinkedHashSet<>(getGuids());
        if (!guids.remove(guid)) {
            return false;
        }
        prefs().edit().putStringSet(KEY_GUIDS, guids).apply();
        return true;
    }

    // The favourite looks' guids (in no fixed order, as preferences keep sets).
    public static synchronized Set<String> getGuids() {
        return new LinkedHashSet<>(prefs().getStringSet(KEY_GUIDS, new LinkedHashSet<String>()));
    }

    public static File getFavoritesDir() {
        return new File(AppContext.get().getFilesDir(), "favorites");
    }

    // Creates the favourites folder if it is missing.
    public static void init() {
        final File dir = getFavoritesDir();
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Saves the look's picture into the favourites folder and returns its path, or null when it
     * can't be written.
     */
    public static String saveLook(String lookId, Bitmap bitmap) {
        init();
        final File file = new File(getFavoritesDir(), lookId + "_template.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}
