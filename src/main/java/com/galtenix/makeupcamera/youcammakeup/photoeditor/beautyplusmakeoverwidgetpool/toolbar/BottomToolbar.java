package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.pf.ymk.model.MakeupMode;

/**
 * A toolbar at the bottom of the editor: a fragment showing its layout, which hears when the
 * makeup mode (looks, mouth, eyes...) changes.
 */
public abstract class BottomToolbar extends Fragment {
    private final StatusManager.MakeupModeObserver makeupModeObserver = this::onMakeupModeChanged;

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

    // Null when the toolbar is not in an editor page.
    public EditViewActivity getEditViewActivity() {
        return getActivity() instanceof EditViewActivity ? (EditViewActivity) getActivity() : null;
    }
}
