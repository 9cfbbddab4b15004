// Stand-in for the outside library w (the maker's widget library): window set-up for full-screen call screens and the
// dialogs over them.
package w.utility;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public final class WindowHelper {
    private WindowHelper() {
    }

    /** A call screen stays on and covers the status bar. */
    public static void setup(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** A dialog over such a screen keeps it full screen and spans its width. */
    public static void setupWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
