package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.UriUtils;

import java.util.ArrayList;
import java.util.List;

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
        WEIBO("com.sina.weibo"),
        // Any other app, picked by the user.
        OTHERS(null);

        private final String packageName;

        ShareActionType(String packageName) {
            this.packageName = packageName;
        }

        // Null when no other app is needed.
        public String getPackageName() {
            return this.packageName;
        }

        /** The action url opened instead of sharing to this target; empty when none is set. */
        public String getActionUrl() {
            return PreferenceHelper.getString("SHARE_ACTION_URL_" + name(), "");
        }

        public void share(ShareHandler handler, List<Uri> imageUris) {
            handler.share(this, imageUris);
        }
    }

    /** Sends images to a share target. */
    public abstract static class ShareHandler {
        final Activity activity;

        ShareHandler(Activity activity) {
            this.activity = activity;
        }

        abstract void share(ShareActionType type, List<Uri> imageUris);

        // One image goes as ACTION_SEND, several as ACTION_SEND_MULTIPLE; readers get a grant.
        static Intent sendIntent(List<Uri> imageUris) {
            ArrayList<Uri> streams = new ArrayList<>();
            for (Uri uri : imageUris) {
                streams.add(UriUtils.toContentUri(uri));
            }
            Intent intent = new Intent(streams.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            if (streams.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            } else {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            }
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
    }

    /**
     * E-mail and text messages: the subject and text ride on the first image's Uri as its
     * EMAIL_SUBJECT and EMAIL_CONTENT query parameters.
     */
    public static class MessageShareHandler extends ShareHandler {
        public MessageShareHandler(Activity activity) {
            super(activity);
        }

        @Override
        void share(ShareActionType type, List<Uri> imageUris) {
            if (imageUris.isEmpty()) {
                return;
            }
            Uri first = imageUris.get(0);
            String subject = first.getQueryParameter("EMAIL_SUBJECT");
            String content = first.getQueryParameter("EMAIL_CONTENT");
            List<Uri> images = new ArrayList<>();
            for (Uri uri : imageUris) {
                images.add(uri.buildUpon().clearQuery().build());
            }
            Intent intent = sendIntent(images);
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (content != null) {
                intent.putExtra(Intent.EXTRA_TEXT, content);
            }
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    /** Apps named by the target's package (Facebook, WeChat, ...). */
    public static class AppShareHandler extends ShareHandler {
        public AppShareHandler(Activity activity) {
            super(activity);
        }

        @Override
        void share(ShareActionType type, List<Uri> imageUris) {
            if (imageUris.isEmpty()) {
                return;
            }
            Intent intent = sendIntent(imageUris);
            if (type.getPackageName() != null) {
                intent.setPackage(type.getPackageName());
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The named app is not installed; let the user pick another one.
                    intent.setPackage(null);
                    activity.startActivity(Intent.createChooser(intent, null));
                }
            } else {
                activity.startActivity(Intent.createChooser(intent, null));
            }
        }
    }
}
