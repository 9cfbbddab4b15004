package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * Where a photo can be shared to, each with the package of the app that receives it (none for the
 * system's own targets and the in-app community).
 */
public final class ShareActionProvider {
    private ShareActionProvider() {
    }

    public enum ShareActionType {
        BEAUTY_CIRCLE(null),
        FACEBOOK("com.facebook.katana"),
        WHATS_APP("com.whatsapp"),
        INSTAGRAM("com.instagram.android"),
        INSTAGRAM_STORIES("com.instagram.android"),
        EMAIL(null),
        WECHAT("com.tencent.mm"),
        WECHAT_MOMENT("com.tencent.mm"),
        LINE("jp.naver.line.android"),
        U("com.cyberlink.U"),
        TWITTER("com.twitter.android"),
        MESSAGES(null),
        WEIBO("com.sina.weibo");

        private final String packageName;

        ShareActionType(String packageName) {
            this.packageName = packageName;
        }

        // Null when no other app is needed.
        public String getPackageName() {
            return this.packageName;
        }
    }
}
