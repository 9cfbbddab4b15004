/*
 * Collects the details of an email-receive request in a Builder, freezes them into an immutable
 * Params, and turns that into a lazily built query. The required values are always sent. Optional
 * values are added only when present and non-empty, and the reply is returned as a raw string.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Objects;

import org.json.JSONArray;

public final class ReceiveEmailRequest {

    /**
     * Holds three required values fixed at construction and optional values set through chained
     * calls. Each setter returns this so calls can be strung together before build().
     */
    public final static class Builder {
        private final String email;
        private final String brandId;
        private final String photoURL;

        private String userName;
        private String type;
        private boolean receiveFlag;
        private JSONArray skus;

        private String smtpServer;


        public Builder(final String email,
                       final String brandId,
                       final String photoURL) {
            // A null email, brand id or photo URL fails here with NullPointerException, before any
            // request exists.
            this.email = Objects.requireNonNull(email);
            this.brandId = Objects.requireNonNull(brandId);
            this.photoURL = Objects.requireNonNull(photoURL);
        }

        public Builder receiveFlag(boolean receiveFlag) {
            this.receiveFlag = receiveFlag;
            return this;
        }

        /**
         * The array is kept by reference, not copied.
         */
        public Builder skus(final JSONArray skus) {
            this.skus = skus;
            return this;
        }

        public Builder smtpServer(final String smtpServer) {
            this.smtpServer = smtpServer;
            return this;
        }

        /**
         * Each call makes a new Params from the builder's current state. Later setter calls do not
         * affect Params objects built earlier.
         */
        public Params build() {
            return new Params(this);
        }
    }

    /**
     * A snapshot of the builder's fields. skus is package-private and is read only by request in
     * this class.
     */
    public static final class Params {
        public final String email;
        public final String brandId;
        public final String photoURL;

        public final String userName;
        public final String type;
        public final boolean receiveFlag;
        final JSONArray skus;
        public final String smtpServer;

        private Params(Builder builder) {
            this.email = builder.email;
            this.brandId = builder.brandId;
            this.photoURL = builder.photoURL;

            this.userName = builder.userName;
            this.type = builder.type;
            this.receiveFlag = builder.receiveFlag;
            // The JSONArray is shared with the builder, so later edits to that array show up in
            // the built request.
            this.skus = builder.skus;
            this.smtpServer = builder.smtpServer;
        }
    }

    static RequestBuilder request(final ReceiveEmailRequest.Params params) {

        return new RequestBuilder() {
            @Override
            public TextParser get() {
                final TextParser textParser = new TextParser(YMKNetworkAPI.getReceiveEmailUrl());
                YMKNetworkAPI.appendBaseParams(textParser);

                textParser.addParam("brandId", params.brandId);
                textParser.addParam("email", params.email);
                textParser.addParam("photoURL", params.photoURL);

                // A null or empty userName is left out entirely rather than sent as a blank value.
                if (!TextUtils.isEmpty(params.userName)) {
                    textParser.addParam("userName", params.userName);
                }

                // receiveFlag is always sent. If the builder never set it, its value is false.
                textParser.addParam("receiveFlag", params.receiveFlag);

                if (!TextUtils.isEmpty(params.type)) {
                    textParser.addParam("type", params.type);
                }

                // The skus parameter is skipped both for null and for an empty array, so the
                // server never sees an empty skus entry.
                if (null != params.skus && params.skus.length() > 0) {
                    textParser.addParam("skus", params.skus);
                }

                if (!TextUtils.isEmpty(params.smtpServer)) {
                    textParser.addParam("smtpServer", params.smtpServer);
                }

                return textParser;
            }
        };
    }

    /**
     * The response body is handed back unparsed.
     */
    static ResponseConverter<String> parser() {
        return new ResponseConverter.StringConverter();
    }
}
