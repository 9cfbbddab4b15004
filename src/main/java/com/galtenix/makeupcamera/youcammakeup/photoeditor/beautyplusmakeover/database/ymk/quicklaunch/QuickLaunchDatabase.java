package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.quicklaunch;

import android.content.Context;

/**
 * What a quick launch brand session keeps: one database per brand code.
 */
public final class QuickLaunchDatabase {

    private QuickLaunchDatabase() {
    }

    static String databaseName(String brandCode) {
        return "QuickLaunch_" + brandCode + ".db";
    }

    /** Deletes everything the brand's sessions stored. */
    public static void clear(Context context, String brandCode) {
        context.deleteDatabase(databaseName(brandCode));
    }
}
