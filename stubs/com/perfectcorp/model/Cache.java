// Stand-in for the outside library com.perfectcorp.model: one cached server response, by key.
package com.perfectcorp.model;

import java.util.Date;

public class Cache {
    public String key;
    public String data;
    public long updateTime;
    // When the row was last written.
    public Date lastModified = new Date();

    public Cache() {
    }

    public Cache(String key, String data) {
        this.key = key;
        this.data = data;
        this.updateTime = System.currentTimeMillis();
        this.lastModified = new Date(updateTime);
    }
}
