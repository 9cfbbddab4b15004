// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class BrushPoint extends Point {
    public BrushPoint() {
    }

    public BrushPoint(float x, float y) {
        super(x, y);
    }
}
