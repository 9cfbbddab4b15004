// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

import java.util.ArrayList;

// Pairs of traced lip points (upper, lower).
public class LipTracePairList extends ArrayList<Point[]> {
}
