// Stand-in for the native engine's proxy com.cyberlink.youcammakeup.jniproxy: a growable list of strings.
package com.cyberlink.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

public class StringVector {
    private final List<String> values = new ArrayList<>();

    public StringVector() {
    }

    public long size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public String get(int index) {
        return values.get(index);
    }

    public void set(int index, String value) {
        values.set(index, value);
    }

    public void add(String value) {
        values.add(value);
    }

    public void clear() {
        values.clear();
    }
}
