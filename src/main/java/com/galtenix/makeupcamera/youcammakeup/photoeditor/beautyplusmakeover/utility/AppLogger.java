/*
 * Sends a tagged message to both the debug log and a LogWriter that is created once, when the
 * class loads. log returns at once while the static enabled flag is false, which is its starting
 * value.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.cyberlink.beautycircle.utility.doserver.LogWriter;
import com.cyberlink.beautycircle.utility.doserver.Logger;
import com.pf.common.utility.Log;

public class AppLogger {
    private static LogWriter logger = createLogger();
    private static boolean enabled = false;

    private static LogWriter createLogger() {
        return Logger.create(com.pf.common.AppContext.get(), 3);
    }

    public static void log(String tag, String message) {
        if (!enabled) {
            return;
        }
        Log.d(tag, message);
        logger.write(tag, message);
    }
}
