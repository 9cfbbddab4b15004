package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

import android.support.v4.app.Fragment;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.BasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * The editor's top toolbar (back, undo, redo, compare, save), over the feature panel shown below.
 */
public class TopToolBar {
    private final EditViewActivity editView;

    public TopToolBar(EditViewActivity editView) {
        this.editView = editView;
    }

    // The feature panel shown; null when none is.
    public BasePanel getCurrentPanel() {
        Fragment panel = editView.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
        return panel instanceof BasePanel ? (BasePanel) panel : null;
    }

    // Puts the shown panel's choice on the photo before something else uses the photo.
    public ListenableFuture<BeautifierTaskInfo> applyCurrentPanel() {
        Fragment panel = editView.getSupportFragmentManager().findFragmentById(R.id.editViewPanelBottom);
        return panel instanceof EditingSessionPanel ? ((EditingSessionPanel) panel).applyCurrentStyle() : Futures.<BeautifierTaskInfo>immediateFuture(null);
    }

    public void refresh() {
        editView.refreshToolbar();
    }
}
