// Stand-in for the outside library w (the maker's widget library): the texts its busy dialog can show.
package w.dialogs;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public final class BusyIndicatorDialog {
    private BusyIndicatorDialog() {
    }

    public enum Text {
        PROCESSING(R.string.w_busy_processing),
        ACCESSORY(R.string.w_busy_accessory),
        KAI_EYEBROW(R.string.w_busy_eyebrow),
        NO_CHANGE(R.string.w_busy_no_change);

        public final int stringResId;

        Text(int stringResId) {
            this.stringResId = stringResId;
        }
    }
}
