// Stand-in for the outside library com.perfectcorp.model: one cached server response, by key.
package com.perfectcorp.model;

public class Cache {
    public String key;
    public String data;
    public long updateTime;

    public Cache() {
    }

    public Cache(String key, String data) {
        this.key = key;
        this.data = data;
        this.updateTime = System.currentTimeMillis();
    }
}
