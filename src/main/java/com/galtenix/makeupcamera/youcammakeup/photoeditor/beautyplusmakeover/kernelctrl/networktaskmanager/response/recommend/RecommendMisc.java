package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend;

import com.pf.common.annotation.JsonModel;

/**
 * Extra settings that come with an AI recommendation; callers only keep it with the reply.
 */
@JsonModel
public class RecommendMisc {
}
