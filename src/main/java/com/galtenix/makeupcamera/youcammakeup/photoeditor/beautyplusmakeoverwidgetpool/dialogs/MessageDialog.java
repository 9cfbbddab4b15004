/*
 * A DialogFragment that builds an AlertDialog around one single-line EditText, using values the
 * setters store before the dialog is created. A button appears only for a nonzero string id, so
 * any of the three can be left out. Each tap reads the typed text and routes it by button to
 * onPositive, onNegative or onNeutral. The caller's dismiss listener is called after the
 * fragment's own dismiss handling.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * A dialog asking for one line of text. Each button hands the text to the input listener, and the
 * dialog closes when the listener returns true.
 */
public class MessageDialog extends DialogFragment {
    /**
     * 0 means no hint. The three button text ids below follow the same rule, where 0 leaves that
     * button out.
     */
    @StringRes
    private int hintId;
    /**
     * Starts empty, and setText maps null to empty, so the EditText is always given a non-null
     * string.
     */
    private String text = "";
    /**
     * Integer.MAX_VALUE means no limit, and only another value installs a LengthFilter. For
     * example, setMaxLength(20) makes the field refuse input beyond 20 characters.
     */
    private int maxLength = Integer.MAX_VALUE;
    @StringRes
    private int positiveTextId;
    @StringRes
    private int negativeTextId;
    @StringRes
    private int neutralTextId;
    private InputListener inputListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setHint(@StringRes int hintId) {
        this.hintId = hintId;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setPositiveText(@StringRes int textId) {
        this.positiveTextId = textId;
    }

    public void setNegativeText(@StringRes int textId) {
        this.negativeTextId = textId;
    }

    public void setNeutralText(@StringRes int textId) {
        this.neutralTextId = textId;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new field is built each time the dialog is created, and it starts from the stored
        // text, not from anything typed into an earlier instance.
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setText(this.text);
        if (this.hintId != 0) {
            input.setHint(this.hintId);
        }
        if (this.maxLength != Integer.MAX_VALUE) {
            // Replaces the EditText's filters with this single length filter.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(input);
        // The buttons get their listeners after show, so a listener returning false keeps the
        // dialog open.
        if (this.positiveTextId != 0) {
            builder.setPositiveButton(this.positiveTextId, null);
        }
        if (this.negativeTextId != 0) {
            builder.setNegativeButton(this.negativeTextId, null);
        }
        if (this.neutralTextId != 0) {
            builder.setNeutralButton(this.neutralTextId, null);
        }
        final AlertDialog dialog = builder.create();
        // AlertDialog.getButton only returns the button views once the dialog has been shown, so
        // the binding has to wait for the show listener.
        dialog.setOnShowListener(d -> {
            bind(dialog, input, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, input, DialogInterface.BUTTON_NEGATIVE);
            bind(dialog, input, DialogInterface.BUTTON_NEUTRAL);
        });
        return dialog;
    }

    /**
     * A button left out because its text id is zero has no view, so getButton returns null and
     * that button gets no handler.
     */
    private void bind(final AlertDialog dialog, final EditText input, final int which) {
        if (dialog.getButton(which) == null) {
            return;
        }
        dialog.getButton(which).setOnClickListener(v -> {
            String value = input.getText().toString();
            // With no input listener set, every button closes the dialog.
            boolean close = true;
            if (this.inputListener != null) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    close = this.inputListener.onPositive(v, value);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    close = this.inputListener.onNegative(v, value);
                } else {
                    close = this.inputListener.onNeutral(v, value);
                }
            }
            if (close) {
                // Allows state loss, so a tap that arrives after the activity has saved its state
                // still closes the fragment instead of raising an IllegalStateException.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The super call runs first, so the fragment finishes its own dismissal before the
        // caller's listener is told.
        super.onDismiss(dialog);
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Told which button was pressed and the text typed. Return true to close the dialog.
     */
    public interface InputListener {
        boolean onPositive(android.view.View view, String input);

        boolean onNegative(android.view.View view, String input);

        boolean onNeutral(android.view.View view, String input);
    }
}
