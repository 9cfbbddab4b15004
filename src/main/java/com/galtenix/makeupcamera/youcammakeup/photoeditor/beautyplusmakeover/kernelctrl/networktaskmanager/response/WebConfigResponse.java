package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

/**
 * Web settings the service gives the app (which pages and ads it may show).
 */
@JsonModel
public class WebConfigResponse extends BaseResponse {
}
