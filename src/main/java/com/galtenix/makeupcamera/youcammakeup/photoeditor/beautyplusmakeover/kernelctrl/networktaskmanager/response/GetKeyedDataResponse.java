package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

/**
 * A reply the cache keeps by key as Gson text.
 */
public class GetKeyedDataResponse extends BaseResponse {
}
