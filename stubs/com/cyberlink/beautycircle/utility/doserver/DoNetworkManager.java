// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): the client, its log of
// call events kept in memory, and the server's settings once loaded (see DoServer).
package com.cyberlink.beautycircle.utility.doserver;

import android.util.Log;

import com.pf.common.utility.PromisedTask;

import java.util.ArrayDeque;
import java.util.Deque;

import io.reactivex.Single;

public final class DoNetworkManager {

    private static final int MAX_LINES = 300;
    private static final DoNetworkManager INSTANCE = new DoNetworkManager();

    private final Deque<String> lines = new ArrayDeque<>();

    /** The server's settings; null until loaded. */
    public volatile InitResponse response;
    public volatile InitResponse initResponse;

    /** The gift kinds the app hands out, each by its trigger. */
    public enum GiftType {
        POU_ENTER_CONSULTATION("POU", "enterConsultation");

        private final String type;
        private final String on;

        GiftType(String type, String on) {
            this.type = type;
            this.on = on;
        }

        public String getType() {
            return type;
        }

        public String getOn() {
            return on;
        }
    }

    public static class InitResponse {
        public boolean enableConsult;
        public boolean enableGuestCall;
        public Misc misc;
    }

    public static class Misc {
        public AppVer appVer;
        public String introCover;
        public String introVideo;
        public int minAge;
        public String balanceUrl;
    }

    public static class AppVer {
        public String minimum;
    }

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

    /** The client, once the server's settings are loaded. */
    public static PromisedTask<Void, Void, DoNetworkManager> load() {
        return new PromisedTask<Void, Void, DoNetworkManager>() {
            @Override
            protected DoNetworkManager run(Void unused) throws TaskError {
                InitResponse init = DoServer.read("init", InitResponse.class);
                INSTANCE.response = init;
                INSTANCE.initResponse = init;
                return INSTANCE;
            }
        }.execute(null);
    }

    /** The client with its settings, loading them first when they are not yet. */
    public Single<DoNetworkManager> whenReady() {
        return response != null ? Single.just(this) : load().toSingle();
    }
}
