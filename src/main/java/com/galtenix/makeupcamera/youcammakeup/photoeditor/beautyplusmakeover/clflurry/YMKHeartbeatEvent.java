package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/**
 * Sent periodically by a consultation device, so the analytics side sees it is alive.
 */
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
        put("consultation_session_id", builder.sessionId);
    }

    public static class Builder {
        private final Operation operation;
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
