/*
 * Exposes the entries of a @JsonModel reply as a read-only list. Each entry has guid, type and
 * lastModified, defaulting to empty strings and 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

@JsonModel
public final class ListGuidResponse extends BaseResponse {

    private final List<GuidEntry> result = Collections.emptyList();

    /**
     * Returns an unmodifiable view, so callers cannot add or remove entries.
     */
    public List<GuidEntry> getGuidEntries() {
        return Collections.unmodifiableList(result);
    }

    @JsonModel
    public static final class GuidEntry {
        public final String guid;
        public final String type;
        public final long lastModified;

        public GuidEntry() {
            guid = "";
            type = "";
            lastModified = 0L;
        }
    }
}
