// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): server time and texts; without the server the time is the device's and no texts are served.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

import java.util.Collections;
import java.util.List;

public final class DoNetworkMisc {

    /** The texts the server can serve, by key. */
    public enum KeyOfServerTexts {
        CALL_PAGE_TITLE
    }

    public static class ServerTime {
        private final long time;

        public ServerTime(long time) {
            this.time = time;
        }

        /** Milliseconds since the epoch. */
        public long getTime() {
            return time;
        }
    }

    public static class ServerText {
        private final String key;
        private final String value;

        public ServerText(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getText() {
            return value;
        }
    }

    public static class ServerTexts {
        private final List<ServerText> texts;

        public ServerTexts(List<ServerText> texts) {
            this.texts = texts;
        }

        public List<ServerText> getTexts() {
            return texts;
        }
    }

    private DoNetworkMisc() {
    }

    public static PromisedTask<Void, Void, ServerTime> getServerTime() {
        return new PromisedTask<Void, Void, ServerTime>() {
            @Override
            protected ServerTime run(Void unused) {
                return new ServerTime(System.currentTimeMillis());
            }
        }.execute(null);
    }

    /** The texts of the keys in the locale; none without the server. */
    public static PromisedTask<Void, Void, ServerTexts> getServerTexts(List<KeyOfServerTexts> keys, String locale) {
        return new PromisedTask<Void, Void, ServerTexts>() {
            @Override
            protected ServerTexts run(Void unused) {
                return new ServerTexts(Collections.<ServerText>emptyList());
            }
        }.execute(null);
    }
}
