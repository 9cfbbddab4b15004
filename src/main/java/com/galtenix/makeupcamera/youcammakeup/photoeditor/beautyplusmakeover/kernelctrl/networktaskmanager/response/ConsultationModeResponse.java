/*
 * Parses a reply and, only when its status is OK, fills a list with the brand settings that
 * ConsultationModeUnit.BrandSetting.parseBrandSettings reads from the parsed JSON.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ConsultationModeResponse extends BaseResponse2 {

    private final List<ConsultationModeUnit.BrandSetting> consultationModeUnits = new LinkedList<>();

    public ConsultationModeResponse(String json) throws IOException, JSONException {
        super(json);
        // A non-OK reply returns early and leaves the list empty, because the list is created
        // where the field is declared. So the getter never returns null.
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }
        consultationModeUnits.addAll(ConsultationModeUnit.BrandSetting.parseBrandSettings(this.json));
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in this response.
     */
    public List<ConsultationModeUnit.BrandSetting> getConsultationModeUnits() {
        return consultationModeUnits;
    }
}
