// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): the engine's own record of a detected face, which the app only hands on.
package com.cyberlink.youcammakeup.jniproxy;

public class NativeFaceInfo {
}
