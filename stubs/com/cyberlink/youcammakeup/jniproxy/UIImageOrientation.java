// Stand-in for the outside library com.cyberlink.youcammakeup.jniproxy (native makeup engine): the orientation the engine exports an image in.
package com.cyberlink.youcammakeup.jniproxy;

public enum UIImageOrientation {
    ImageRotate0
}
