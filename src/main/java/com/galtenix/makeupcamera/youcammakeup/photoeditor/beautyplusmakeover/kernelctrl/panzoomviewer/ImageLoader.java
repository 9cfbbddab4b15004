package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer;

/**
 * Loads the viewer's buffers; observers are told which buffer changed by its name.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * The viewer's buffers: the one on screen, the one before editing, and the cached result.
     */
    /**
     * How a buffer is loaded into the viewer; forceReload reads it again even when the viewer
     * shows it already.
     */
    public static final class LoadOptions {
        public boolean forceReload;
    }

    public enum BufferName {
        curView,
        srcView,
        cachedImage
    }
}
