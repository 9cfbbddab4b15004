// Stand-in for the outside library w (the maker's widget library): its styled alert dialog, built on the platform one.
package w.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.util.List;

/**
 * Wraps the platform alert dialog in a chainable Builder whose setters only record settings;
 * create() turns them into one platform dialog, and show() creates and shows it. Inside create(),
 * the custom layout, choice list, text field and check box each call setView, so when several are
 * set, the last one applied is the view shown. An input or check-box listener replaces any
 * positive listener already set, passing on the typed text or the tick state. A touch outside
 * cancels the dialog only when it is also cancelable. The style methods return the builder
 * unchanged, and a_2 forwards its one-letter methods to the named builder calls.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    /** Told the text typed in an editable dialog when its input button is pressed. */
    /** Told of a button tap with whether the dialog's check box was ticked. */
    public interface OnCheckedClickListener {
        void onClick(DialogInterface dialog, int which, boolean isChecked);
    }

    public interface OnTextInputListener {
        void onTextInput(DialogInterface dialog, int which, String text);
    }

    public static class Builder {
        private final Context context;
        private boolean editable;
        private String inputText = "";
        private int inputMaxLength;
        private OnTextInputListener inputListener;
        private List<String> items;
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemListener;
        private int layoutRes;
        private CharSequence title;
        private boolean showTitle = true;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener dismissListener;
        private boolean hideNavigationBar;
        private CharSequence checkBoxText;
        private OnCheckedClickListener checkedPositiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        // The look of the maker's dialogs; the platform look stands in for all of them.
        public Builder applyDefaultStyle() {
            return this;
        }

        public Builder useDefaultStyle() {
            return this;
        }

        public Builder setDefaultStyle() {
            return this;
        }

        public Builder withDefaultStyle() {
            return this;
        }

        public Builder alertStyle() {
            return this;
        }

        public Builder setCompactStyle() {
            return this;
        }

        public Builder inputStyle() {
            return this;
        }

        /** The dialog takes a line of text. */
        public Builder editable() {
            editable = true;
            return this;
        }

        public Builder inputText(String text) {
            inputText = text;
            return this;
        }

        public Builder inputMaxLength(int maxLength) {
            inputMaxLength = maxLength;
            return this;
        }

        /** The positive button, handing on the typed text. */
        public Builder positiveInputButton(int textId, OnTextInputListener listener) {
            positiveText = context.getText(textId);
            inputListener = listener;
            return this;
        }

        /** A list of options, one of them (checked, or -1 for none) marked; a tap tells the listener. */
        public Builder singleChoiceItems(List<String> items, int checked, DialogInterface.OnClickListener listener) {
            this.items = items;
            checkedItem = checked;
            itemListener = listener;
            return this;
        }

        public Builder choiceItems(List<String> items, int checked, DialogInterface.OnClickListener listener) {
            return singleChoiceItems(items, checked, listener);
        }

        /** The maker's dialog layout; its alert_message view, when it has one, shows the message. */
        public Builder layout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder hideTitle() {
            showTitle = false;
            return this;
        }

        public Builder setNoTitle() {
            return hideTitle();
        }

        // Drops the buttons set so far; such a dialog is closed by its owner.
        public Builder hideButtons() {
            positiveText = null;
            negativeText = null;
            neutralText = null;
            return this;
        }

        public Builder noTitle() {
            return hideTitle();
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder titleId(int titleId) {
            return setTitle(titleId);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessageRes(int messageId) {
            return setMessage(messageId);
        }

        public Builder message(CharSequence message) {
            return setMessage(message);
        }

        public Builder messageId(int messageId) {
            return setMessage(messageId);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder positiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder negativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        public Builder neutralButton(int textId, DialogInterface.OnClickListener listener) {
            neutralText = context.getText(textId);
            neutralListener = listener;
            return this;
        }

        public Builder neutralTextButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        // A barrier keeps touches outside the dialog from reaching, or dismissing over, the page.
        public Builder useBarrier() {
            canceledOnTouchOutside = false;
            return this;
        }

        // For full-screen (kiosk) pages whose navigation bar must stay hidden while the dialog shows.
        public Builder setHideNavigationBar(boolean hide) {
            hideNavigationBar = hide;
            return this;
        }

        // A check box under the message, e.g. "Do not ask me again".
        public Builder setCheckBoxText(int textId) {
            checkBoxText = context.getText(textId);
            return this;
        }

        public Builder setPositiveCheckedButton(int textId, OnCheckedClickListener listener) {
            positiveText = context.getText(textId);
            checkedPositiveListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            if (showTitle && title != null) {
                dialog.setTitle(title);
            }
            TextView layoutMessage = null;
            if (layoutRes != 0) {
                View view = LayoutInflater.from(context).inflate(layoutRes, null);
                layoutMessage = view.findViewById(R.id.alert_message);
                if (layoutMessage != null) {
                    layoutMessage.setText(message);
                    dialog.setView(view);
                }
            }
            if (message != null && layoutMessage == null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                ListView list = new ListView(context);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                if (checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (itemListener != null) {
                        itemListener.onClick(dialog, position);
                    }
                });
                dialog.setView(list);
            }
            if (editable) {
                final EditText input = new EditText(context);
                input.setText(inputText);
                if (inputMaxLength > 0) {
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
                }
                dialog.setView(input);
                if (inputListener != null) {
                    final OnTextInputListener listener = inputListener;
                    positiveListener = (d, which) -> listener.onTextInput(d, which, input.getText().toString());
                }
            }
            if (checkBoxText != null) {
                final android.widget.CheckBox checkBox = new android.widget.CheckBox(context);
                checkBox.setText(checkBoxText);
                dialog.setView(checkBox);
                if (checkedPositiveListener != null) {
                    final OnCheckedClickListener listener = checkedPositiveListener;
                    positiveListener = (d, which) -> listener.onClick(d, which, checkBox.isChecked());
                }
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (hideNavigationBar && dialog.getWindow() != null) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /** The builder under its short (obfuscated) method names, as some callers use it. */
    public static class a_2 extends Builder {
        public a_2(Context context) {
            super(context);
        }

        public a_2 d() {
            applyDefaultStyle();
            return this;
        }

        public a_2 e(int titleId) {
            setTitle(titleId);
            return this;
        }

        public a_2 b(CharSequence message) {
            setMessage(message);
            return this;
        }

        public a_2 g(CharSequence message) {
            setMessage(message);
            return this;
        }

        public a_2 g(int messageId) {
            setMessage(messageId);
            return this;
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(textId, listener);
            return this;
        }

        public a_2 c(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        public AlertDialog h() {
            return show();
        }
    }
}
