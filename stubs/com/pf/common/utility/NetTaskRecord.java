// Stand-in for the outside library com.pf.common: one network request as recorded for the debug history.
package com.pf.common.utility;

import java.io.Serializable;

public class NetTaskRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String url;
    public final long startTime;
    public long durationMs;
    public int responseCode;
    public String error;

    public NetTaskRecord(String url, long startTime) {
        this.url = url;
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return url + " " + responseCode + " " + durationMs + "ms" + (error != null ? " " + error : "");
    }
}
