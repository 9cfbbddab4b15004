/*
 * Exposes the inherited entry activity unchanged under this app's own package path.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.wxapi;

public class WXEntryActivity extends com.perfectcorp.beautycircle.wxapi.WXEntryActivity {
}
