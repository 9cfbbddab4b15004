/*
 * A named subclass of BaseResponse that adds no fields or methods.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

public class MakeupCollectionResponse extends BaseResponse {
}
