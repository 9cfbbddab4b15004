// Stand-in for the outside library com.cyberlink.clgpuimage (GPU camera renderer): how the camera frame is turned before it is drawn.
package com.cyberlink.clgpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
