// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

// Where the engine puts an accessory on the face; here its size, 1 being the accessory's own.
public class AccessoryPosition {
    private float scale = 1f;

    public AccessoryPosition() {
    }

    public AccessoryPosition(AccessoryPosition other) {
        this.scale = other.scale;
    }

    public float getScale() {
        return this.scale;
    }
}
