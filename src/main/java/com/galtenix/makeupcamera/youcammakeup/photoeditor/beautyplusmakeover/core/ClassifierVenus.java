package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core;

import java.io.File;

/**
 * An engine that brings its own face classifier model instead of copying one from the assets.
 */
public class ClassifierVenus extends BaseVenus {
    private final File modelFolder;

    public ClassifierVenus(File modelFolder) {
        this.modelFolder = modelFolder;
    }

    // The classifier file of the given version; empty when the engine has none of that version.
    public String getClassifierModelPath(String version) {
        File model = new File(modelFolder, "classifier_" + version + ".bin");
        return model.isFile() ? model.getPath() : "";
    }
}
