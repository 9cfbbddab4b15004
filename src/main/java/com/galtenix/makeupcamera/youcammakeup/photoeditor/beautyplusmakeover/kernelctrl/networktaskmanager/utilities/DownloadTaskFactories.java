package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.Keys;
import com.pf.common.network.task.NetworkTask;

import java.io.File;

/**
 * Makes the download tasks of makeup items (looks and the like): each item is downloaded into
 * its category's folder under the download folder, in a folder named after its guid.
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

        private Builder(MakeupItemMetadata metadata) {
            this.metadata = metadata;
        }

        /** The category key names the folder the item goes in. */
        public Builder category(String category) {
            this.category = category == null ? "" : category;
            return this;
        }

        /** As {@link #category}, for the category of this id. */
        public Builder categoryId(long categoryId) {
            return category(CategoryType.toKey(categoryId));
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
            File folder = new File(new File(DownloadFolderHelper.getDownloadFolder(), category), metadata.getGuid());
            return new NetworkTask(metadata.getDownloadUri(), folder, unzip,
                    key != null ? key : DownloadKey.Key.of(metadata.getId()));
        }
    }
}
