package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.util.List;

/**
 * The features that only a brand counter (consultation mode) or a video consultation turns on.
 * Every answer is read from the stored consultation settings at the moment it is asked, so it
 * follows the mode as it changes. In the consumer app they are all off, but the hair panel.
 */
public final class ConsultationFlags {
    /** The key of the consultation's SKU set guids in the quick-launch preferences. */
    static final String KEY_SKU_SET_GUIDS = "ConsultationSkuSetGuids";

    public static final Flag CONSULTATION_MODE = ConsultationFlags::isConsultation;
    public static final Flag CONSULTATION = CONSULTATION_MODE;
    /** The counter and the customer edit one look together. */
    public static final Flag SHARED_EDIT = CONSULTATION_MODE;
    /** The counter may override the colours of a product. */
    public static final Flag COLOR_OVERRIDE = CONSULTATION_MODE;
    /** The hair colour panel is offered everywhere. */
    public static final Flag HAIR_PANEL = () -> true;
    /** A brand previews its content before it is published. */
    public static final Flag previewMode = () -> QuickLaunchPreferenceHelper.QuickLaunchSettings.isPreviewMode();

    public static final Current current = new Current();
    public static final Current c = current;
    public static final VideoConsult videoConsult = new VideoConsult();
    public static final Flags flags = new Flags();
    public static final Consultation INSTANCE = new Consultation();

    private ConsultationFlags() {
    }

    public interface Flag {
        boolean isEnabled();
    }

    /** Which server the consultation content goes to. */
    public enum Environment {
        PRODUCTION,
        TESTBED
    }

    static boolean isConsultation() {
        return QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode()
                || VideoConsultationUtility.isVideoConsultationMode();
    }

    static Environment environment() {
        return QuickLaunchPreferenceHelper.QuickLaunchSettings.isPreviewMode() ? Environment.TESTBED : Environment.PRODUCTION;
    }

    /** The error's own message, else a general one. */
    public static String getErrorMessage(Throwable error) {
        return getErrorMessage(error, R.string.shell_general_error);
    }

    public static String getErrorMessage(Throwable error, int fallbackResId) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        return Globals.getInstance().getString(fallbackResId);
    }

    /** The colour picker of the counter, which exists only in consultation mode. */
    public static final class Current {
        public boolean isEnabled() {
            return isConsultation();
        }

        public boolean isColorPickerMode() {
            return isConsultation();
        }

        public boolean isColorPickerAvailable() {
            return isConsultation();
        }

        /** The picker that edits the look shared with the customer. */
        public boolean isNewColorPicker() {
            return isConsultation() && VideoConsultationUtility.isVideoConsultationMode();
        }

        // Short names some callers use: both choose the consultation's own colours.
        public boolean j() {
            return isConsultation();
        }

        public boolean d() {
            return isConsultation();
        }
    }

    public static final class VideoConsult {
        /** A video call takes its colours from the shared look. */
        public boolean isNewFlow() {
            return VideoConsultationUtility.isVideoConsultationMode();
        }

        /** A video call loads the products' colours before they are asked for. */
        public boolean isPrefetch() {
            return VideoConsultationUtility.isVideoConsultationMode();
        }
    }

    public static final class Flags {
        public Environment getEnvironment() {
            return environment();
        }

        /** Counter screens leave out margins to fit more. */
        public boolean isCompactLayout() {
            return QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode();
        }

        public boolean isConsultationMode() {
            return isConsultation();
        }
    }

    public static final class Consultation {
        public boolean isActive() {
            return isConsultation();
        }

        public Environment getMode() {
            return environment();
        }

        public List<String> getSkuSetGuids() {
            return QuickLaunchPreferenceHelper.getList(KEY_SKU_SET_GUIDS);
        }
    }
}
