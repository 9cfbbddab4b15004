package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A number the user scrolls through (a colour channel, 0 to 255 unless the layout says other).
 */
public class ScrollableNumberPicker extends NumberPicker {
    private NumberPickerListener listener;

    public ScrollableNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(255);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (listener != null) {
                listener.onValueChanged(newValue, true);
            }
        });
        setOnScrollListener((picker, state) -> {
            if (state == OnScrollListener.SCROLL_STATE_IDLE && listener != null) {
                listener.onEditEnd();
            }
        });
    }

    public void setListener(NumberPickerListener listener) {
        this.listener = listener;
    }

    // With notify, the listener hears the value as if the user had picked it.
    public void setValue(int value, boolean notify) {
        setValue(value);
        if (notify && listener != null) {
            listener.onValueChanged(getValue(), true);
        }
    }
}
