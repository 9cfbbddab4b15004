package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The state of a one-on-one video consultation: which call the app is in, and what the beauty
 * advisor has shared in it (look details, cart items and teaching info, each under the live code
 * of the feature it belongs to).
 */
public final class VideoConsultationUtility {

    private static final String CALL_ACTIVITY =
            "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.VideoConsultationActivity";

    /** Consultation log lines go to logcat and to the consultation debug log. */
    public static final class VideoConsultationLogger {
        private static final String PREFIX = "[VideoConsultation] ";

        private VideoConsultationLogger() {
        }

        public static void debug(String tag, String message) {
            Log.d(tag, message);
            DebugLogger.log(tag, PREFIX + message);
        }

        public static void d(String tag, String message) {
            debug(tag, message);
        }

        public static void info(String tag, String message) {
            Log.i(tag, message);
            DebugLogger.log(tag, PREFIX + message);
        }

        public static void i(String tag, String message) {
            info(tag, message);
        }

        public static void error(String tag, String message) {
            Log.e(tag, message);
            DebugLogger.logError(tag, PREFIX + message, null);
        }

        public static void e(String tag, String message) {
            error(tag, message);
        }
    }

    private static volatile MeetingInfo meeting;
    private static volatile VideoConsultationUtility instance;

    private final Map<String, String> lookDetails = new ConcurrentHashMap<>();
    private final Map<String, String> cartItems = new ConcurrentHashMap<>();
    private final Map<String, String> teachingInfos = new ConcurrentHashMap<>();

    private VideoConsultationUtility() {
    }

    public static synchronized VideoConsultationUtility getInstance() {
        if (instance == null) {
            instance = new VideoConsultationUtility();
        }
        return instance;
    }

    /** Clears what an earlier consultation left behind before a new one starts. */
    public static void init() {
        getInstance().release();
    }

    /** Video calling needs the camera and the network stack, which every supported device has. */
    public static boolean isAvailable() {
        return true;
    }

    /** Whether the app is in a video consultation: a call has been started and not released. */
    public static boolean isEnabled() {
        return meeting != null;
    }

    public static boolean isVideoConsultationMode() {
        return isEnabled();
    }

    public static boolean isVideoConsultation() {
        return isEnabled();
    }

    public static boolean isConsultationMode() {
        return isEnabled();
    }

    /** Whether the started call is still running. */
    public static boolean isActive() {
        final MeetingInfo m = meeting;
        return m != null && m.active;
    }

    public static boolean isInConsultation() {
        return isActive();
    }

    public static boolean isInVideoConsultation() {
        return isActive();
    }

    /**
     * Asks the video calling server whether the user is a beauty advisor; the answer carries the
     * advisor record, or none.
     */
    public static Future<DoNetworkBA.Result<DoNetworkBA.IsBAResult>> checkConsultation(long userId, boolean refresh) {
        VideoConsultationLogger.debug("VideoConsultationUtility", "check consultation for " + userId + (refresh ? " (refresh)" : ""));
        return DoNetworkBA.isBA(userId);
    }

    public static void log(String tag, String message) {
        VideoConsultationLogger.d(tag, message);
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long durationMs) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, durationMs));
        final long h = seconds / 3600;
        final long m = seconds % 3600 / 60;
        final long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static void startCall(Activity activity, MeetingInfo meetingInfo, boolean showTeachModeIndicator) {
        startMeeting(activity, meetingInfo, showTeachModeIndicator);
    }

    /**
     * Opens the call screen for the meeting; from then on the app is in video consultation until
     * release().
     */
    public static void startMeeting(Activity activity, MeetingInfo meetingInfo, boolean showTeachModeIndicator) {
        meeting = meetingInfo;
        VideoConsultationLogger.info("VideoConsultationUtility", "start meeting " + meetingInfo.getMeetingId());
        activity.startActivity(new Intent()
                .setClassName(activity, CALL_ACTIVITY)
                .putExtra("MEETING_INFO", meetingInfo)
                .putExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR", showTeachModeIndicator));
    }

    /** Drops what the advisor shared (looks, cart items, teaching info); the call itself goes on. */
    public static void clearVideoConsultationProducts() {
        final VideoConsultationUtility utility = getInstance();
        utility.lookDetails.clear();
        utility.cartItems.clear();
        utility.teachingInfos.clear();
    }

    /** Ends the consultation: the meeting and everything shared in it are dropped. */
    public void release() {
        meeting = null;
        lookDetails.clear();
        cartItems.clear();
        teachingInfos.clear();
    }

    public String findLookDetails(String liveCode) {
        return liveCode == null ? null : lookDetails.get(liveCode);
    }

    public String findCartItem(String liveCode) {
        return liveCode == null ? null : cartItems.get(liveCode);
    }

    public String findTeachingInfo(String liveCode) {
        return liveCode == null ? null : teachingInfos.get(liveCode);
    }
}
