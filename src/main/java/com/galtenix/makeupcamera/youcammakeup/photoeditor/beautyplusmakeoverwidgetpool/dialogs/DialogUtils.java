package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;
import android.widget.Toast;

import com.pf.common.utility.ActivityUtils;

/**
 * Small messages the panels show.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * A warning that shows for a while and goes away by itself.
     */
    public static final class WarningDialog {
        private final int messageResId;

        public WarningDialog(int messageResId) {
            this.messageResId = messageResId;
        }

        // Shown only on an active screen; a duration over two seconds shows it long.
        public void show(Activity activity, int durationMillis, boolean cancelable) {
            if (!ActivityUtils.isActive(activity)) {
                return;
            }
            Toast.makeText(activity, messageResId, durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
