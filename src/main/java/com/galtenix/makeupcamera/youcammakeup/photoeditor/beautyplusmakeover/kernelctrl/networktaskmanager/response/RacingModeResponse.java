/*
 * Extends BaseResponse without adding any fields or methods.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

public class RacingModeResponse extends BaseResponse {
}
