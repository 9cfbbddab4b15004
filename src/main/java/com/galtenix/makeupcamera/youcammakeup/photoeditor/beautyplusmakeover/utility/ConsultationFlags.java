package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper.QuickLaunchSettings;

/**
 * Consultation switches that code checks before taking a consultation-only path. Each flag reads
 * the stored quick-launch settings when asked, so it follows mode changes without a refresh.
 */
public final class ConsultationFlags {

    /** On while the app runs in the brand consultation mode. */
    public static final Flag current = new Flag() {
        @Override
        public boolean isEnabled() {
            return QuickLaunchSettings.isConsultationMode();
        }
    };

    /** On while the consultation previews content that is not yet published. */
    public static final Flag previewMode = new Flag() {
        @Override
        public boolean isEnabled() {
            return QuickLaunchSettings.isPreviewMode();
        }
    };

    private ConsultationFlags() {
    }

    public interface Flag {
        boolean isEnabled();
    }
}
