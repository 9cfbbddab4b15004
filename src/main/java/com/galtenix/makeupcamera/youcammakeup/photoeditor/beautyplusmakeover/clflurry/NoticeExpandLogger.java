package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** A notice on the notice page was expanded to show its details. */
public class NoticeExpandLogger extends BaseEvent {

    public NoticeExpandLogger(long noticeId) {
        super("YMK_Notice_Expand");
        put("notice_id", noticeId);
    }
}
