// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): the client's log of call events, kept in memory.
package com.cyberlink.beautycircle.utility.doserver;

import android.util.Log;

import com.pf.common.utility.PromisedTask;

import java.util.ArrayDeque;
import java.util.Deque;

public final class DoNetworkManager {

    private static final int MAX_LINES = 300;
    private static final DoNetworkManager INSTANCE = new DoNetworkManager();

    private final Deque<String> lines = new ArrayDeque<>();

    private DoNetworkManager() {
    }

    public static DoNetworkManager getInstance() {
        return INSTANCE;
    }

    public static DoNetworkManager logger() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        d(tag, message);
    }

    public void logError(String tag, String message) {
        e(tag, message);
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
        keep("D/" + tag + ": " + message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
        keep("E/" + tag + ": " + message);
    }

    private void keep(String line) {
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(line);
        }
    }

    /** The client, once its server settings are loaded; without the server there are none to load. */
    public static PromisedTask<Void, Void, DoNetworkManager> load() {
        return new PromisedTask<Void, Void, DoNetworkManager>() {
            @Override
            protected DoNetworkManager run(Void unused) {
                return INSTANCE;
            }
        }.execute(null);
    }
}
