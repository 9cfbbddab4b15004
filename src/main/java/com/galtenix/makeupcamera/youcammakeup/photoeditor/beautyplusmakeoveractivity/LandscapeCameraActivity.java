package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

/**
 * The live camera held sideways; the result page it shows opens its QR page sideways too.
 */
public class LandscapeCameraActivity extends CameraActivity {
}
