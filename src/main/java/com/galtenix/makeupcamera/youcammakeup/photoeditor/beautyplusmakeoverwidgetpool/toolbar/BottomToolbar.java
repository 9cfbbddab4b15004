package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.pf.ymk.model.MakeupMode;

/**
 * A toolbar at the bottom of the editor: a fragment showing its layout, which hears when the
 * makeup mode (looks, mouth, eyes...) changes.
 */
public abstract class BottomToolbar extends Fragment {
    private final StatusManager.MakeupModeObserver makeupModeObserver = this::onMakeupModeChanged;
    private final Tooltip tooltip = new Tooltip();

    protected abstract int getLayoutId();

    // The makeup mode changed; nothing to do by default.
    protected void onMakeupModeChanged(MakeupMode makeupMode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusManager.getInstance().addMakeupModeObserver(makeupModeObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        StatusManager.getInstance().removeMakeupModeObserver(makeupModeObserver);
        super.onDestroy();
    }

    // The hint over the menu; this build shows none, so it stays dismissed.
    public Tooltip getTooltip() {
        return tooltip;
    }

    // Throws once the toolbar has left its editor page.
    public TopToolBar requireTopToolBar() {
        if (!(getActivity() instanceof EditViewActivity) || !isAdded()) {
            throw new IllegalStateException("The toolbar is not in an editor page.");
        }
        return new TopToolBar((EditViewActivity) getActivity());
    }

    public BusySession openBusySession() {
        EditViewActivity editView = getEditViewActivity();
        return editView != null ? editView.openBusySession() : BusySession.EMPTY;
    }

    // A try-look link (a look, or a SKU to try) opens the editor in that feature rather than the default one.
    public static boolean needSwitchFeatureRoom(Activity activity) {
        return activity != null && activity.getIntent() != null && !TextUtils.isEmpty(activity.getIntent().getStringExtra("Guid"));
    }

    // Null when the toolbar is not in an editor page.
    public EditViewActivity getEditViewActivity() {
        return getActivity() instanceof EditViewActivity ? (EditViewActivity) getActivity() : null;
    }

    /** The hint over the menu; none shows in this build. */
    public static final class Tooltip {
        private boolean dismissed = true;

        public void dismiss() {
            dismissed = true;
        }

        public boolean isDismissed() {
            return dismissed;
        }
    }
}
