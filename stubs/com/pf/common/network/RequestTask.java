// Stand-in for the outside library com.pf.common: sends one HTTP request and parses its reply.
package com.pf.common.network;

import android.util.Log;

import com.pf.common.utility.TextParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public class RequestTask<T> {

    private static final String TAG = "RequestTask";
    private static final int TIMEOUT_MS = 30000;

    public enum RequestMethod {
        GET,
        POST
    }

    /** Looks at a reply before it is parsed; may throw to reject it. */
    public interface ResponseValidator {
        void validate(String url, String response);
    }

    private final Single<T> single;

    public RequestTask(Request<T> request) {
        this.single = request.toSingle();
    }

    /** A task over work that is already described as a Single (e.g. a cached request). */
    public RequestTask(Single<T> single) {
        this.single = single;
    }

    public Single<T> toSingle() {
        return single;
    }

    /** Runs the work on the calling thread. */
    public T call() {
        return single.blockingGet();
    }

    /** What to send and how to read the reply. Nothing is sent until call() or a Single runs. */
    public static class Request<T> {
        final UrlProvider urlProvider;
        final ResponseParser<T> parser;
        RequestMethod method = RequestMethod.POST;
        ResponseValidator validator;
        NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        Object options;

        public Request(UrlProvider urlProvider, ResponseParser<T> parser) {
            if (urlProvider == null || parser == null) {
                throw new NullPointerException("urlProvider and parser must not be null");
            }
            this.urlProvider = urlProvider;
            this.parser = parser;
        }

        public UrlProvider getUrlProvider() {
            return urlProvider;
        }

        public ResponseParser<T> getParser() {
            return parser;
        }

        public RequestMethod getRequestMethod() {
            return method;
        }

        public NetworkTaskManager.TaskPriority getPriority() {
            return priority;
        }

        /** The address with its parameters, as sent by GET; also a cache key. */
        public String getUrl() {
            return urlProvider.get().build();
        }

        /** Sends the request on the calling thread and parses the reply. */
        public T call() throws IOException {
            TextParser params = urlProvider.get();
            String body = send(params, method);
            if (validator != null) {
                validator.validate(params.getBaseUrl(), body);
            }
            return parser.convert(body);
        }

        public Single<T> toSingle() {
            return Single.fromCallable(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    return Request.this.call();
                }
            });
        }

        public Request<T> priority(NetworkTaskManager.TaskPriority priority) {
            if (priority != null) {
                this.priority = priority;
            }
            return this;
        }

        /** The request does not depend on the screen; kept so callers can say who asked. */
        public Request<T> withActivity(android.app.Activity activity) {
            return this;
        }

        /** Sends on subscribeOn and delivers on observeOn, once subscribed. */
        public Single<T> build(Scheduler subscribeOn, Scheduler observeOn) {
            return toSingle().subscribeOn(subscribeOn).observeOn(observeOn);
        }

        public Single<T> buildOn(Scheduler subscribeOn, Scheduler observeOn) {
            return build(subscribeOn, observeOn);
        }

        public Single<T> create(Scheduler subscribeOn, Scheduler observeOn) {
            return build(subscribeOn, observeOn);
        }

        public Single<T> schedule(Scheduler subscribeOn, Scheduler observeOn) {
            return build(subscribeOn, observeOn);
        }
    }

    /** A Request whose settings can still be changed. */
    public static class Builder<T> extends Request<T> {

        public Builder(UrlProvider urlProvider, ResponseParser<T> parser) {
            super(urlProvider, parser);
        }

        public Builder<T> setResponseValidator(ResponseValidator validator) {
            this.validator = validator;
            return this;
        }

        public Builder<T> setRequestMethod(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder<T> setPriority(NetworkTaskManager.TaskPriority priority) {
            if (priority != null) {
                this.priority = priority;
            }
            return this;
        }

        public Builder<T> setOptions(Object options) {
            this.options = options;
            return this;
        }

        public RequestTask<T> build() {
            return new RequestTask<>(this);
        }

        public Single<T> execute(Scheduler subscribeOn, Scheduler observeOn) {
            return build(subscribeOn, observeOn);
        }
    }

    static String send(TextParser params, RequestMethod method) throws IOException {
        boolean get = method == RequestMethod.GET && !params.isMultipart();
        String address = get ? params.getUrl() : params.getBaseUrl();
        if (NetworkTaskManager.isRequestLoggingEnabled()) {
            Log.d(TAG, method + " " + params.getUrl());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                byte[] body;
                if (params.isMultipart()) {
                    String boundary = "----pf" + UUID.randomUUID().toString().replace("-", "");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(params, boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = params.getQuery().getBytes(StandardCharsets.UTF_8);
                }
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + address + ": " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] multipart(TextParser params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.getParamList()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
            write(out, e.getValue() + "\r\n");
        }
        for (TextParser.FilePart f : params.getFiles()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name + "\"; filename=\""
                    + (f.fileName == null ? f.name : f.fileName) + "\"\r\nContent-Type: "
                    + (f.mimeType == null ? "application/octet-stream" : f.mimeType) + "\r\n\r\n");
            out.write(f.data == null ? new byte[0] : f.data);
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
