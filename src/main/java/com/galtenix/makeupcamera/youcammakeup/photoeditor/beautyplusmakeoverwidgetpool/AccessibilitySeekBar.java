package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

/**
 * A seek bar that speaks its value as the panel shows it (a slider's progress converted to the
 * value it stands for) rather than as raw progress.
 */
public class AccessibilitySeekBar extends SeekBar {
    public interface Converter {
        int convert(int progress);
    }

    private Converter converter;

    public AccessibilitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConverter(Converter converter) {
        this.converter = converter;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (converter != null) {
            info.setStateDescription(String.valueOf(converter.convert(getProgress())));
        }
    }
}
