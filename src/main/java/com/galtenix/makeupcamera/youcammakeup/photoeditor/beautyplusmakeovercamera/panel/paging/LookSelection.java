package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging;

/**
 * The look a paging panel shows as chosen: its guid, where it came from (its download address
 * or its collection) and whether it still has to join the list.
 */
public final class LookSelection {
    private final String lookGuid;
    private final String source;
    private final boolean pending;

    public LookSelection(String lookGuid, String source, boolean pending) {
        this.lookGuid = lookGuid;
        this.source = source;
        this.pending = pending;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public String getSource() {
        return source;
    }

    public boolean isPending() {
        return pending;
    }
}
