// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): the filter that mirrors the live preview; it keeps the flip mode it is given.
package com.cyberlink.clgpuimage;

public class CLMakeupLiveLeftRightFlipFilter extends CLMakeupLiveFilter {

    public enum FLIP_MODE {
        FOR_PORTRAIT_ORIENTATION, FOR_LANDSCAPE_ORIENTATION
    }

    private FLIP_MODE flipMode = FLIP_MODE.FOR_PORTRAIT_ORIENTATION;

    public void setFlipMode(FLIP_MODE flipMode) {
        this.flipMode = flipMode;
    }

    public FLIP_MODE getFlipMode() {
        return flipMode;
    }
}
