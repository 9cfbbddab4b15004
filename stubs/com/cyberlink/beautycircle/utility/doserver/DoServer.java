// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): how the stand-ins reach
// that server. The content service replacement stands in for it: its "videoConsultation" answer holds the server's
// settings (init), the brands advisors call for and the gifts it offers.
package com.cyberlink.beautycircle.utility.doserver;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pf.common.utility.PromisedTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class DoServer {
    static final Gson GSON = new Gson();

    private DoServer() {
    }

    /** The server's answer; a failed or refused request is a task error. */
    static JsonObject fetch() throws PromisedTask.TaskError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(YMKNetworkAPI.getServerUrl() + "/service/V2/videoConsultation").openConnection();
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new PromisedTask.TaskError(code);
                }
                try (InputStream in = connection.getInputStream()) {
                    JsonObject reply = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!"OK".equals(reply.has("status") ? reply.get("status").getAsString() : "")) {
                        throw new PromisedTask.TaskError().withMessage("doserver: " + reply);
                    }
                    return reply;
                }
            } finally {
                connection.disconnect();
            }
        } catch (PromisedTask.TaskError e) {
            throw e;
        } catch (Exception e) {
            throw new PromisedTask.TaskError(e);
        }
    }

    static <T> T read(String key, Class<T> type) throws PromisedTask.TaskError {
        JsonObject reply = fetch();
        return reply.has(key) ? GSON.fromJson(reply.get(key), type) : null;
    }
}
