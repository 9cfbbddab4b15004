// Stand-in for the outside library w (the maker's widget library): the full-screen ad offered when leaving the app; no ad network here, so it only shows an empty dialog.
package w.dialogs;

import android.app.Activity;
import android.app.Dialog;

public class LeaveAdDialog extends Dialog {
    private boolean released;

    public LeaveAdDialog(Activity activity) {
        super(activity);
    }

    /** Frees the ad; a released dialog no longer shows. */
    public void release() {
        released = true;
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        if (!released) {
            super.show();
        }
    }

    public boolean isReleased() {
        return released;
    }
}
