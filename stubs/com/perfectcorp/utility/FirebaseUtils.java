// Stand-in for the outside library com.perfectcorp.utility (Firebase remote config helper): no remote service, so the config is the app's bundled defaults.
package com.perfectcorp.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseUtils {
    private static final Map<String, String> config = Collections.synchronizedMap(new HashMap<String, String>());

    private FirebaseUtils() {
    }

    /** Loads the key/value defaults from the app's remote-config XML. */
    public static void fetchConfig(Context context, int defaultsXmlId) {
        Map<String, String> loaded = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(defaultsXmlId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag) && key != null) {
                        loaded.put(key, parser.getText());
                        key = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            return;
        }
        config.putAll(loaded);
    }

    public static String getString(String key, String fallback) {
        String value = config.get(key);
        return value != null ? value : fallback;
    }
}
