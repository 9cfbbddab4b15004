package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

/**
 * The photo's QR page for the sideways camera (the manifest holds it in landscape).
 */
public class LandscapePhotoQRCodeActivity extends PhotoQRCodeActivity {
}
