package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

/**
 * Maps between the progress of the editor's centred sliders (0..200) and the value they edit
 * (-100..100), so the middle of the slider is 0. For example, progress 150 is value 50.
 */
public final class ProgressConverter {
    private static final int CENTER = 100;

    private ProgressConverter() {
    }

    public static int fromProgress(int progress) {
        return progress - CENTER;
    }

    public static int toValue(int progress) {
        return fromProgress(progress);
    }

    public static int toProgress(int value) {
        return value + CENTER;
    }
}
