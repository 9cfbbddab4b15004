package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

/**
 * The photo QR code page for screens held in landscape (the consultation counters); the manifest
 * fixes its orientation.
 */
public class LandscapePhotoQRCodeActivity extends PhotoQRCodeActivity {
}
