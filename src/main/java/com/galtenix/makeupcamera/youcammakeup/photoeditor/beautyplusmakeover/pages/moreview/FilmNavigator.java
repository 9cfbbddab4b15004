/*
 * Keeps at most one waiting cursor and one error message per activity type in two static maps.
 * Each view is added to the activity that Globals returns and is removed when hidden. Dialogs are
 * built on the fly and are not tracked. Separately, private shared preferences record when each
 * category was last opened.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.AppContext;

import java.util.EnumMap;
import java.util.Map;

/**
 * The waiting cursor and error messages of the film and notice pages, found by the page's
 * activity type. Calls for a page that is not open do nothing. Main thread only.
 */
public final class FilmNavigator {
    private static final String PREFS = "film_navigator";

    /**
     * Static, so an entry outlives its activity until it is hidden or dropped by release, and the
     * view it holds keeps that activity reachable.
     */
    private static final Map<Globals.ActivityType, View> waitingCursors = new EnumMap<>(Globals.ActivityType.class);
    private static final Map<Globals.ActivityType, View> errorMessages = new EnumMap<>(Globals.ActivityType.class);

    private FilmNavigator() {
    }

    public static void showWaitingCursor(Globals.ActivityType type, int containerId) {
        // Hiding first keeps at most one cursor per type, so repeated calls do not stack spinners.
        hideWaitingCursor(type);
        ViewGroup container = findContainer(type, containerId);
        if (container == null) {
            return;
        }
        ProgressBar cursor = new ProgressBar(container.getContext());
        container.addView(cursor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The container is made visible so the new cursor shows even if the layout had hidden it.
        container.setVisibility(View.VISIBLE);
        waitingCursors.put(type, cursor);
    }

    public static boolean isWaitingCursorHidden(Globals.ActivityType type) {
        // True whenever no cursor is recorded for the type, including after a show that found no
        // container and so recorded nothing.
        return !waitingCursors.containsKey(type);
    }

    public static void hideWaitingCursor(Globals.ActivityType type) {
        removeView(waitingCursors.remove(type));
    }

    public static void showBusyIndicator(Globals.ActivityType type, int containerId) {
        showWaitingCursor(type, containerId);
    }

    public static void hideBusyIndicator(Globals.ActivityType type) {
        hideWaitingCursor(type);
    }

    // A dialog with the message; its button runs the listener (a retry, usually).
    public static void showErrorDialog(Globals.ActivityType type, final View.OnClickListener listener, String message) {
        final Activity activity = Globals.getInstance().getActivity(type);
        // No dialog is built for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_Ok, (dialog, which) -> {
                    if (listener != null) {
                        // The listener receives the activity's decor view as the clicked view;
                        // with no listener, the button only closes the dialog.
                        listener.onClick(activity.getWindow().getDecorView());
                    }
                })
                .show();
    }

    public static void showNetworkError(Globals.ActivityType type, View.OnClickListener listener, String errorType) {
        Context context = AppContext.get();
        // A null or empty errorType gives the generic message; any other value is formatted into
        // the error string, e.g. "timeout" shows up in the text.
        String message = errorType == null || errorType.isEmpty()
                ? context.getString(R.string.network_not_available)
                : context.getString(R.string.network_error_type, errorType);
        showErrorDialog(type, listener, message);
    }

    // The message is shown in the page's content view; tapping it runs the listener.
    public static void showErrorMessage(Globals.ActivityType type, View.OnClickListener listener, String message) {
        // Any earlier message for this type is removed first, so only the newest one shows.
        hideErrorMessage(type);
        Activity activity = Globals.getInstance().getActivity(type);
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(message);
        text.setOnClickListener(listener);
        content.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorMessages.put(type, text);
    }

    // False when no message was shown.
    public static boolean hideErrorMessage(Globals.ActivityType type) {
        View message = errorMessages.remove(type);
        removeView(message);
        return message != null;
    }

    // When the user last opened the category, in ms; 0 when never.
    public static long getCategoryTime(String type, long categoryId) {
        // Reads the same private file that saveCategoryTime writes, using a key that joins type
        // and id: type "notice" with id 12 reads key notice_12.
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key(type, categoryId), 0L);
    }

    public static void saveCategoryTime(String type, long categoryId) {
        // apply writes to disk in the background, but a read from these preferences right after
        // already sees the new time.
        AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(key(type, categoryId), System.currentTimeMillis()).apply();
    }

    // Forgets the page's views when it closes.
    public static void release(String type, long categoryId) {
        // Goes over every activity type and drops the recorded cursor and message of each type
        // whose activity is missing or finishing, without detaching those views from any layout.
        for (Globals.ActivityType activityType : Globals.ActivityType.values()) {
            Activity activity = Globals.getInstance().getActivity(activityType);
            if (activity == null || activity.isFinishing()) {
                waitingCursors.remove(activityType);
                errorMessages.remove(activityType);
            }
        }
    }

    private static String key(String type, long categoryId) {
        return type + "_" + categoryId;
    }

    private static ViewGroup findContainer(Globals.ActivityType type, int containerId) {
        // Null when the activity is not registered, when the id is not in its layout, or when the
        // view found cannot hold children.
        Activity activity = Globals.getInstance().getActivity(type);
        if (activity == null) {
            return null;
        }
        View view = activity.findViewById(containerId);
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    private static void removeView(View view) {
        // A null from an empty map lookup, or a view that was never attached or is already
        // detached, is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
