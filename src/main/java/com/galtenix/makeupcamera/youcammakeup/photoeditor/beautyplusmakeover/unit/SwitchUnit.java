package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.view.View;
import android.widget.CompoundButton;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * The on/off switch of a panel: the CompoundButton R.id.item_switch inside the given container.
 * onCheckedChanged hears only the user's flips, not setChecked.
 */
public class SwitchUnit {
    private final CompoundButton button;
    private final CompoundButton.OnCheckedChangeListener listener = (b, isChecked) -> onCheckedChanged(isChecked);

    public SwitchUnit(View container) {
        button = container.findViewById(R.id.item_switch);
        button.setOnCheckedChangeListener(listener);
    }

    public void onCheckedChanged(boolean isChecked) {
    }

    public void setChecked(boolean checked) {
        // Shown without telling the panel, which set it.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }
}
