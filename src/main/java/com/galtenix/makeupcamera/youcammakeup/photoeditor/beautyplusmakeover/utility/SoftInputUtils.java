package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Asks the user for a line of text (e.g. a new name) with the keyboard up.
 */
public final class SoftInputUtils {
    /** Gets the text the user confirmed. */
    public interface Callback {
        void onResult(Object data);
    }

    private SoftInputUtils() {
    }

    // The callback hears the text once the user confirms it; nothing when the user cancels.
    public static void showTextInput(Activity activity, String text, final Callback callback) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
