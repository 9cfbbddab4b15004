package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** The action button of a notice on the notice page was clicked. */
public class NoticeClickLogger extends BaseEvent {

    public NoticeClickLogger(long noticeId) {
        super("YMK_Notice_Click");
        put("notice_id", noticeId);
    }
}
