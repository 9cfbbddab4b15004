package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The AI beauty adviser's answer for a photo: the looks it suggests, each with its id and name,
 * and the prefix their names are shown with.
 */
@JsonModel
public class AibaResponse extends BaseResponse {
    public final String prefix;
    public final List<Look> looks;

    public AibaResponse() {
        prefix = "";
        looks = Collections.emptyList();
    }

    @JsonModel
    public static class Look {
        public final long id;
        public final String name;
        // Its picture, how well it matches the photo (percent) and where its download is.
        public final String thumbnail;
        public final int percent;
        public final String downloadUrl;

        public Look() {
            id = 0L;
            name = "";
            thumbnail = "";
            percent = 0;
            downloadUrl = "";
        }
    }
}
