package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.pf.common.network.Keys;
import com.pf.common.network.task.NetworkTask;

import java.io.File;

/**
 * Builds download tasks for makeup items: each item goes to its category's folder under the
 * download folder, in a folder named after the item.
 */
public final class DownloadTaskFactories {

    public static final Factory downloadTaskFactory = new Factory();

    private DownloadTaskFactories() {
    }

    public static final class Factory {
        private Factory() {
        }

        public Builder builder(MakeupItemMetadata metadata) {
            return new Builder(metadata);
        }
    }

    public static final class Builder {
        private final MakeupItemMetadata metadata;
        private String category = "";
        private boolean unzip;
        private Keys.Key key;

        Builder(MakeupItemMetadata metadata) {
            this.metadata = metadata;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder unzip(boolean unzip) {
            this.unzip = unzip;
            return this;
        }

        public Builder key(Keys.Key key) {
            this.key = key;
            return this;
        }

        public NetworkTask build() {
            final File folder = new File(new File(DownloadFolderHelper.getDownloadFolder(), category), metadata.getGuid());
            return new NetworkTask(metadata.getDownloadUri(), folder, unzip, key);
        }
    }
}
