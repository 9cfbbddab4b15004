package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider.ShareActionType;

import java.util.Collections;

/**
 * The share targets for a saved photo (arguments BUNDLE_KEY_URI, and BUNDLE_KEY_TITLE over the
 * list): the apps of the device that take it, then email, messages and the system's chooser.
 */
public class ShareOptionsDialog extends DialogFragment {

    public enum ShareType {
        // Keeps the dialog's own title.
        DEFAULT("");

        public final String title;

        ShareType(String title) {
            this.title = title;
        }
    }

    /** What a share carries, by the name its receiver reads it under. */
    public static final class Share {
        public static final class Keys {
            public static final String MESSAGE = "android.intent.extra.TEXT";
        }
    }

    @Nullable
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_options, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        String title = args.getString("BUNDLE_KEY_TITLE");
        ((TextView) view.findViewById(R.id.shareOptionsTitle))
                .setText(TextUtils.isEmpty(title) ? getString(R.string.share_options_title) : title);

        Uri uri = args.getParcelable("BUNDLE_KEY_URI");
        LinearLayout targets = view.findViewById(R.id.shareOptionsTargets);
        PackageManager packageManager = inflater.getContext().getPackageManager();
        for (ShareActionType type : ShareActionType.values()) {
            CharSequence label = labelOf(type, packageManager);
            if (label != null) {
                targets.addView(targetRow(inflater, label, type, uri));
            }
        }
        return view;
    }

    /**
     * The app's name for a target that is an app (null when it is not installed); the beauty
     * circle, which has no sharing here, is not offered.
     */
    @Nullable
    private CharSequence labelOf(ShareActionType type, PackageManager packageManager) {
        switch (type) {
            case BEAUTY_CIRCLE:
                return null;
            case EMAIL:
                return getString(R.string.share_target_email);
            case MESSAGES:
                return getString(R.string.share_target_messages);
            case OTHERS:
                return getString(R.string.share_target_others);
            default:
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(type.getPackageName(), 0);
                    return packageManager.getApplicationLabel(info);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
        }
    }

    private View targetRow(LayoutInflater inflater, CharSequence label, final ShareActionType type, @Nullable final Uri uri) {
        TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null, false);
        row.setText(label);
        row.setTag(type);
        row.setOnClickListener(v -> {
            share(type, uri);
            dismissAllowingStateLoss();
        });
        return row;
    }

    // Email, messages and others go through the chooser with the subject and text the photo's
    // Uri carries; an app target gets the photo straight.
    private void share(ShareActionType type, @Nullable Uri uri) {
        Activity activity = getActivity();
        if (activity == null || uri == null) {
            return;
        }
        ShareActionProvider.ShareHandler handler = type.getPackageName() == null
                ? new ShareActionProvider.MessageShareHandler(activity)
                : new ShareActionProvider.AppShareHandler(activity);
        type.share(handler, Collections.singletonList(uri));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
