package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup;

/**
 * MakeupItemDao under the name the clean-up code uses.
 */
public final class MakeupItemDAO extends MakeupItemDao {
    private MakeupItemDAO() {
    }
}
