package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.toolbar;

/**
 * The editor's top toolbar and which of its buttons a panel shows.
 */
public final class ToolbarController {
    private ToolbarController() {
    }

    public static final class ToolbarOptions {
        public boolean showBack;
        public boolean showCompare;
        public boolean showUndo;
        public boolean showApply;
    }
}
