// Stand-in for the outside library ycl.livecore (live streaming): the viewer's page of a stream. No stream is played; it keeps the state its host sets (controls shown, camera opened, window mode).
package ycl.livecore.pages.live.fragment;

import android.support.v4.app.Fragment;

public class AudienceFragment extends Fragment {
    /** How the stream is shown: full screen, or as a small floating window. */
    public enum UIMode {
        LIVE,
        LIVE_FLOATING_WINDOW
    }

    private UIMode uiMode = UIMode.LIVE;
    private boolean controlsVisible = true;
    private boolean cameraOpened;
    private boolean panelAnimating;

    public void setUIMode(UIMode uiMode) {
        this.uiMode = uiMode;
    }

    public UIMode getUIMode() {
        return uiMode;
    }

    public boolean isFloatingWindow() {
        return uiMode == UIMode.LIVE_FLOATING_WINDOW;
    }

    public void setControlsVisible(boolean visible) {
        this.controlsVisible = visible;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setCameraOpened(boolean opened) {
        this.cameraOpened = opened;
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void onPanelAnimationStart() {
        panelAnimating = true;
    }

    public void onPanelAnimationEnd() {
        panelAnimating = false;
    }

    // Lays the page out again for its window mode.
    public void refreshLayout() {
        if (getView() != null) {
            getView().requestLayout();
        }
    }
}
