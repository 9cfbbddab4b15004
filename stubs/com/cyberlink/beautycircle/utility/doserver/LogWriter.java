// Stand-in for the outside library com.cyberlink.beautycircle (the social library): writes log lines to a file of its own.
package com.cyberlink.beautycircle.utility.doserver;

public interface LogWriter {
    void write(String tag, String message);
}
