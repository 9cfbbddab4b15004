// Stand-in for the outside library com.pf.heartbeat (periodic heartbeat work): sends heartbeat parameters to the maker's
// collection server. The content service replacement stands in for that server: each heartbeat is posted to its
// "heartbeat" endpoint, which keeps what it receives.
package com.pf.heartbeat;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import io.reactivex.Completable;

public final class HeartbeatSender {
    private HeartbeatSender() {
    }

    /** Posts the parameters when subscribed; fails when the service does not take them. */
    public static Completable send(final Map<String, String> params) {
        final String body = encode(params);
        return Completable.fromAction(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(YMKNetworkAPI.getServerUrl() + "/service/V2/heartbeat").openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (code >= 400) {
                        throw new IOException("heartbeat refused: HTTP " + code);
                    }
                }
            } finally {
                connection.disconnect();
            }
        });
    }

    private static String encode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return body.toString();
    }
}
