/*
 * Reports launcher tile actions as YMK_Launcher events. A Builder holds the tile type and the
 * operation, and its send creates the event, which puts each enum's lowercase value. The event
 * constructor is package-private, so code outside the package has to go through a builder.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** A tap on the launcher: which tile and what was done with it. */
public class YMKLauncherEvent extends BaseEvent {
    public enum TileType {
        PAGE("page"),
        BACK("back"),
        ONE_TO_ONE("one_to_one");

        final String value;

        TileType(String value) {
            this.value = value;
        }
    }

    public enum Operation {
        SHOW("show"),
        CLICK("click");

        final String value;

        Operation(String value) {
            this.value = value;
        }
    }

    YMKLauncherEvent(TileType tileType, Operation operation) {
        super("YMK_Launcher");
        put("tile_type", tileType.value);
        put("operation", operation.value);
    }

    public static class Builder {
        private final TileType tileType;
        private final Operation operation;

        public Builder(TileType tileType, Operation operation) {
            this.tileType = tileType;
            this.operation = operation;
        }

        public void send() {
            new YMKLauncherEvent(tileType, operation).send();
        }
    }

    /**
     * Adds nothing to Builder: it builds and sends the same event.
     */
    public static class LauncherEventBuilder extends Builder {
        public LauncherEventBuilder(TileType tileType, Operation operation) {
            super(tileType, operation);
        }
    }
}
