// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class BrushColor {
    private int argb;

    public BrushColor() {
    }

    public BrushColor(int argb) {
        this.argb = argb;
    }

    public int getArgb() {
        return this.argb;
    }
}
