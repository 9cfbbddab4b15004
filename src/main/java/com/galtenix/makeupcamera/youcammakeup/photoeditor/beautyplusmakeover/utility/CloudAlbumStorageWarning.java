/*
 * Shows a toast when cloud album backup is enabled and the storage is full. The check runs only
 * when an instance is constructed, and the object keeps no state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.cyberlink.beautycircle.service.CloudAlbumService;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.AppContext;
import com.pf.common.utility.ToastUtils;

public class CloudAlbumStorageWarning {

    public CloudAlbumStorageWarning() {
        if (CloudAlbumService.isBackupEnabled() && CloudAlbumService.isStorageFull())
            new ToastUtils.Builder().withDefaults()
                    .message(AppContext.get().getResources().getText(R.string.cloud_album_back_up_storage_full))
                    .show();
    }
}
