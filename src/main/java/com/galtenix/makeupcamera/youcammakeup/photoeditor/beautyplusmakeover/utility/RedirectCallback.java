package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

/**
 * Told how a redirect the user was asked about (sign-in, a policy page) ended.
 */
public interface RedirectCallback {
    void onAccept();

    void onReject();

    void onCancel();
}
