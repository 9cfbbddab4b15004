/*
 * Sends the YMK_Heartbeat event through a Builder that holds the operation and a session id. The
 * event's constructor copies both fields from the builder, then the base class sends the event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** A periodic sign of life of a consultation session. */
public class YMKHeartbeatEvent extends BaseEvent {
    public enum Operation {
        FLUSH("flush");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    YMKHeartbeatEvent(Builder builder) {
        super("YMK_Heartbeat");
        put("operation", builder.operation.value);
        put("heartbeat_session_id", builder.sessionId);
    }

    public static final class Builder {
        private final Operation operation;
        /**
         * Defaults to empty, so an event sent without setSessionId still has the parameter. A null
         * passed to setSessionId is stored as it is.
         */
        private String sessionId = "";

        public Builder(Operation operation) {
            this.operation = operation;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public void send() {
            new YMKHeartbeatEvent(this).send();
        }
    }
}
