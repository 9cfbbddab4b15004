package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

/**
 * The ad units the service has for the asked unit ids.
 */
@JsonModel
public class AdUnitListResponse extends BaseResponse {
}
