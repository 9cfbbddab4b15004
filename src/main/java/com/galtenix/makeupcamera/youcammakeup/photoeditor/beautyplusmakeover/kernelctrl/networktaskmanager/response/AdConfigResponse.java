package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

/**
 * Gson reply whose only field callers read is the status.
 */
@JsonModel
public class AdConfigResponse extends WebConfigResponse {
}
