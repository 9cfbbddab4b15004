package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user did inside a feature's editing room (switched tab, fine-tuned). Events wait
 * until the room is left, then {@link #flush()} sends them together.
 */
public class YMKFeatureRoomOperationEvent extends BaseEvent {
    public enum Operation {
        CHANGE_TAB("change_tab"),
        FINETUNE("finetune");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    private static final List<YMKFeatureRoomOperationEvent> pending = new ArrayList<>();
    private static volatile String currentFeature = "";

    YMKFeatureRoomOperationEvent(Operation operation, String feature, String tab) {
        super("YMK_Feature_Room_Operation");
        put("operation", operation.value);
        put("feature", feature);
        put("tab", tab);
    }

    /** The feature whose room is open; events without their own feature name report it. */
    public static void setCurrentFeature(String feature) {
        currentFeature = feature == null ? "" : feature;
    }

    /** Sends the events kept since the last flush. */
    public static void flush() {
        List<YMKFeatureRoomOperationEvent> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (YMKFeatureRoomOperationEvent event : events) {
            event.sendNow();
        }
    }

    /** Keeps the event until the room is left. */
    @Override
    public void send() {
        synchronized (pending) {
            pending.add(this);
        }
    }

    private void sendNow() {
        super.send();
    }

    public static class Builder {
        private final Operation operation;
        private String feature;
        private String tab = "";

        public Builder(Operation operation) {
            this.operation = operation;
        }

        public Builder setFeature(String feature) {
            this.feature = feature;
            return this;
        }

        public Builder withTab(String tab) {
            this.tab = tab == null ? "" : tab;
            return this;
        }

        public void send() {
            new YMKFeatureRoomOperationEvent(operation, feature != null ? feature : currentFeature, tab).send();
        }
    }

    public static class EventBuilder extends Builder {
        public EventBuilder(Operation operation) {
            super(operation);
        }

        @Override
        public EventBuilder withTab(String tab) {
            super.withTab(tab);
            return this;
        }
    }
}
