// Stand-in for the outside library com.cyberlink.youcammakeup.jniproxy (native makeup engine): how the engine's shade finder matches colours.
package com.cyberlink.youcammakeup.jniproxy;

public enum ShadeFinderMode {
    SHADE_FINDER_WITHOUT_CALIBRATION_V4
}
