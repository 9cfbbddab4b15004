package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.net.Uri;

import com.pf.common.AppContext;

import org.apache.commons.io.FileUtils;

import java.io.File;

import io.reactivex.Completable;

/**
 * The brand's own UI web page, unzipped into app storage by SessionItemDownloader. Its pages lead
 * a customer's session: the start page, the share page, the expired page and the ibon page.
 */
public final class UserSession {

    private UserSession() {
    }

    static File getDirectory() {
        return new File(new File(AppContext.get().getFilesDir(), "consultation"), "ui_web_page");
    }

    public static File getLocalFile() {
        return new File(getDirectory(), "index.html");
    }

    /** A session page is usable once the start page has been unzipped. */
    public static boolean isActive() {
        return getLocalFile().exists();
    }

    public static String getRedirectUrl() {
        return pageUrl("index.html");
    }

    public static String getExpiredUrl() {
        return pageUrl("expired.html");
    }

    public static String getSharePageUrl() {
        return pageUrl("share.html");
    }

    public static String getIbonPageUrl() {
        return pageUrl("ibon.html");
    }

    /**
     * Deletes the unzipped page when subscribed, so a new brand's page is downloaded again.
     */
    public static Completable clear() {
        return Completable.fromAction(() -> FileUtils.deleteQuietly(getDirectory()));
    }

    private static String pageUrl(String page) {
        return Uri.fromFile(new File(getDirectory(), page)).toString();
    }
}
