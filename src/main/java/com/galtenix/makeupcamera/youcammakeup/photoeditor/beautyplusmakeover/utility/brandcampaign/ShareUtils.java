/*
 * Shares an image, with optional subject and text, to one chosen destination app. Callers map a
 * ShareActionType to a Target with targetOf, build a ShareData, and call share, which routes by
 * target. Most targets go through ShareActionProvider handlers; three are launched with a direct
 * ACTION_SEND intent, and email and messages carry subject and content as query parameters on the
 * image Uri. Before app-based sharing, findTargetApp checks that a matching app is installed, and
 * openStore sends the user to the store listing when none is.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.brandcampaign;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider.ShareActionType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShareUtils {
    /**
     * Action types with no entry here fall back to NONE in targetOf; OTHERS maps to NONE
     * explicitly.
     */
    private static final Map<ShareActionType, Target> TARGETS =
            ImmutableMap.<ShareActionType, Target>builder()
                    .put(ShareActionType.FACEBOOK, Target.FACEBOOK_ME)
                    .put(ShareActionType.TWITTER, Target.TWITTER)
                    .put(ShareActionType.INSTAGRAM, Target.INSTAGRAM)
                    .put(ShareActionType.INSTAGRAM_STORIES, Target.INSTAGRAM_STORIES)
                    .put(ShareActionType.WECHAT, Target.WECHAT)
                    .put(ShareActionType.WECHAT_MOMENT, Target.WECHAT_MOMENT)
                    .put(ShareActionType.EMAIL, Target.EMAIL)
                    .put(ShareActionType.MESSAGES, Target.MESSAGES)
                    .put(ShareActionType.WEIBO, Target.WEIBO)
                    .put(ShareActionType.U, Target.U)
                    .put(ShareActionType.OTHERS, Target.NONE)
                    .build();

    public static Target targetOf(final ShareActionType shareActionType) {
        Target target = TARGETS.get(shareActionType);
        return target == null ? Target.NONE : target;
    }

    /**
     * Each target carries the package-name prefix that findTargetApp uses to find an installed app
     * and that openStore uses to build the store link. Two pairs of targets share one package, so
     * within each pair they differ only in which ShareActionType performs the share.
     */
    public enum Target {
        FACEBOOK_ME("com.facebook.katana"),
        TWITTER("com.twitter.android"),
        INSTAGRAM("com.instagram.android"),
        INSTAGRAM_STORIES("com.instagram.android"),
        WECHAT("com.tencent.mm"),
        WECHAT_MOMENT("com.tencent.mm"),
        WEIBO("com.sina.weibo"),
        EMAIL("com.android.email"),
        MESSAGES("com.android.mms"),
        U("xxxxxxxxxxxxxxxxxx"),
        NONE("");

        private final String packageName;

        Target(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * There are no setters after build. Subject and content default to empty strings, but target
     * has no default, so a ShareData built without setTarget has a null target and share throws
     * NullPointerException when it switches on it.
     */
    public static class ShareData {
        private final Target target;
        private final Uri imageUri;
        private String subject = "";
        private String content = "";

        private ShareData(final Builder builder) {
            target = builder.target;
            subject = builder.subject;
            content = builder.content;
            imageUri = builder.imageUri;
        }

        public static class Builder {
            private Target target;
            private String subject = "";
            private String content = "";
            /**
             * Defaults to an empty Uri with no scheme or path when setImageUri is never called.
             */
            private Uri imageUri = new Uri.Builder().build();

            public Builder setTarget(final Target target) {
                this.target = target;
                return this;
            }

            public Builder setSubject(String subject) {
                this.subject = subject;
                return this;
            }

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setImageUri(Uri imageUri) {
                this.imageUri = imageUri;
                return this;
            }

            public ShareData build() {
                return new ShareData(this);
            }
        }
    }

    /**
     * NONE and any unlisted target do nothing. For FACEBOOK_ME and U, the activity must be a
     * BaseFragmentActivity whenever that share type has an action url, or the cast in the handler
     * fails.
     */
    public static void share(Activity activity, final ShareData shareData) {
        switch (shareData.target) {
            case FACEBOOK_ME:
                shareToFacebook(activity, shareData);
                break;
            case TWITTER:
            case INSTAGRAM:
            case INSTAGRAM_STORIES:
                shareWithIntent(activity, shareData);
                break;
            case WECHAT:
            case WECHAT_MOMENT:
                shareToWeChat(activity, shareData);
                break;
            case WEIBO:
                shareToWeibo(activity, shareData);
                break;
            case EMAIL:
                shareByEmail(activity, shareData);
                break;
            case MESSAGES:
                shareByMessages(activity, shareData);
                break;
            case U:
                shareToU(activity,shareData);
            case NONE:
            default:
                break;
        }
    }

    /**
     * Email and messages both use MessageShareHandler, and subject and content reach the handler
     * only as the EMAIL_SUBJECT and EMAIL_CONTENT query parameters on the image Uri, not as intent
     * extras.
     */
    private static void shareByEmail(Activity activity, final ShareData shareData) {
        ShareActionProvider.MessageShareHandler shareProvider = new ShareActionProvider.MessageShareHandler(activity);
        Uri imageUri = withEmailParams(shareData.imageUri, shareData.subject, shareData.content);
        ShareActionType.EMAIL.share(shareProvider, Collections.singletonList(imageUri));
    }

    private static void shareByMessages(Activity activity, final ShareData shareData) {
        ShareActionProvider.MessageShareHandler shareProvider = new ShareActionProvider.MessageShareHandler(activity);
        final Uri imageUri = withEmailParams(shareData.imageUri, shareData.subject, shareData.content);
        ShareActionType.MESSAGES.share(shareProvider, Collections.singletonList(imageUri));
    }

    private static Uri withEmailParams(final Uri origin, final String subject, final String content) {
        return origin.getQueryParameter("EMAIL_SUBJECT") == null ?
                origin.buildUpon().appendQueryParameter("EMAIL_SUBJECT", subject).appendQueryParameter("EMAIL_CONTENT", content).build() :
                origin;
    }

    /**
     * The probe intent only checks that a matching app is installed. The share itself is done by
     * AppShareHandler with the matching ShareActionType, and any target other than WECHAT takes
     * the WECHAT_MOMENT path.
     */
    private static void shareToWeChat(Activity activity, final ShareData shareData) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        ResolveInfo target = findTargetApp(intent, shareData);
        if (target == null) {
            openStore(activity, shareData);
            return;
        }

        final ShareActionProvider.AppShareHandler shareProvider = new ShareActionProvider.AppShareHandler(activity);
        switch (shareData.target) {
            case WECHAT:
                ShareActionType.WECHAT.share(shareProvider, Collections.singletonList(shareData.imageUri));
                break;
            case WECHAT_MOMENT:
            default:
                ShareActionType.WECHAT_MOMENT.share(shareProvider, Collections.singletonList(shareData.imageUri));
                break;
        }

    }

    private static void shareToWeibo(Activity activity, final ShareData shareData) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        ResolveInfo target = findTargetApp(intent, shareData);
        if (target == null) {
            openStore(activity, shareData);
            return;
        }
        final ShareActionProvider.AppShareHandler shareProvider = new ShareActionProvider.AppShareHandler(activity);
        ShareActionType.WEIBO.share(shareProvider, Collections.singletonList(shareData.imageUri));
    }

    /**
     * A non-empty action url for this share type takes priority: the activity handles it, and no
     * app lookup or share happens. Otherwise the install check runs without the default category
     * that shareToWeChat adds, which MATCH_DEFAULT_ONLY in findTargetApp still applies.
     */
    private static void shareToFacebook(Activity activity, final ShareData shareData) {
        if (!TextUtils.isEmpty(ShareActionType.FACEBOOK.getActionUrl())) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.handleActionUrl(ShareActionType.FACEBOOK.getActionUrl());
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        ResolveInfo target = findTargetApp(intent, shareData);
        if (target == null) {
            openStore(activity, shareData);
            return;
        }

        final ShareActionProvider.AppShareHandler shareProvider = new ShareActionProvider.AppShareHandler(activity);
        ShareActionType.FACEBOOK.share(shareProvider, Collections.singletonList(shareData.imageUri));
    }

    /**
     * Same flow as shareToFacebook, using the U action url and share type.
     */
    private static void shareToU(Activity activity, final ShareData shareData) {
        if(!TextUtils.isEmpty(ShareActionType.U.getActionUrl())){
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.handleActionUrl(ShareActionType.U.getActionUrl());
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        ResolveInfo target = findTargetApp(intent, shareData);
        if (target == null) {
            openStore(activity, shareData);
            return;
        }

        final ShareActionProvider.AppShareHandler shareProvider = new ShareActionProvider.AppShareHandler(activity);
        ShareActionType.U.share(shareProvider, Collections.singletonList(shareData.imageUri));
    }

    /**
     * Builds the real share intent instead of going through a handler. The image goes in
     * EXTRA_STREAM as a content Uri, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app
     * open it. setPackage sends the intent straight to the matched app, so no chooser appears;
     * extras do not affect which activities the lookup matches.
     */
    private static void shareWithIntent(Activity activity, ShareData shareData) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareData.content);
        intent.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(shareData.imageUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");

        ResolveInfo target = findTargetApp(intent, shareData);
        if (target != null) {
            intent.setPackage(target.activityInfo.packageName);
            activity.startActivity(intent);
        } else {
            openStore(activity, shareData);
        }
    }

    /**
     * Uses the application context's package manager and keeps only activities that accept
     * CATEGORY_DEFAULT. Package names are lower-cased with Locale.US so the result does not depend
     * on the device locale. The first result whose package starts with the target's prefix is
     * returned, so longer packages beginning with that prefix also match; null means no such app
     * was found.
     */
    private static ResolveInfo findTargetApp(Intent intent, final ShareData shareData) {
        final PackageManager packageManager = Globals.getContext().getPackageManager();
        final List<ResolveInfo> shareApps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo shareApp : shareApps) {
            if (shareApp.activityInfo.packageName.toLowerCase(Locale.US).startsWith(shareData.target.packageName)) {
                return shareApp;
            }
        }
        return null;
    }

    /**
     * The market link names the target's package and is started through ActionUrlHelper. Any
     * Throwable from that is written to both logs and shown as an unsupported-link dialog whose
     * click listener only dismisses it.
     */
    private static void openStore(Activity activity, final ShareData shareData) {
        String deeplink = "market://details?id=" + shareData.target.packageName;
        try {
            Intent callingIntent = new Intent();
            ActionUrlHelper.startActivityByActionUrl(deeplink, activity, callingIntent);
        } catch (Throwable th) {
            Log.debug("ShareUtils", "ActionUrlHelper.startActivityByActionUrl failed", th);
            DebugLogger.log("ShareUtils", "ActionUrlHelper.startActivityByActionUrl failed", th);

            ActionUrlHelper.showMessageDialog(activity, R.string.Message_Dialog_unsupported_deeplink, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

}
