package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.appindexing;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tells which app pages the user is looking at, for app indexing. Without the search
 * provider's indexing service the started actions are kept in memory while connected.
 */
public final class AppIndexClient {
    private static final AppIndexClient INSTANCE = new AppIndexClient();

    /** A page the user views: its app link, title and description. */
    public static final class AppIndexAction {
        public final Uri uri;
        public final String title;
        public final String description;

        AppIndexAction(Uri uri, String title, String description) {
            this.uri = uri;
            this.title = title;
            this.description = description;
        }
    }

    private final List<AppIndexAction> started = new ArrayList<>();
    private int connections;

    private AppIndexClient() {
    }

    public static AppIndexClient getInstance() {
        return INSTANCE;
    }

    public synchronized void connect() {
        connections++;
    }

    /** The last disconnect forgets the pages still started. */
    public synchronized void disconnect() {
        if (connections > 0 && --connections == 0) {
            started.clear();
        }
    }

    public AppIndexAction createAction(Uri uri, String title, String description) {
        return new AppIndexAction(uri, title != null ? title : "", description != null ? description : "");
    }

    /** Starting needs a connection; an unconnected client ignores the page. */
    public synchronized void startAction(AppIndexAction action) {
        if (connections > 0 && action != null) {
            started.add(action);
        }
    }

    public synchronized void endAction(AppIndexAction action) {
        started.remove(action);
    }

    public synchronized List<AppIndexAction> getStartedActions() {
        return Collections.unmodifiableList(new ArrayList<>(started));
    }
}
