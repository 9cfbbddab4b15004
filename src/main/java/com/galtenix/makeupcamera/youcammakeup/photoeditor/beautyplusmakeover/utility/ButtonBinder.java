/*
 * Fills in two kinds of settings-row views: a switch row (item_switch and a left label) and a goto
 * row (left title, goto image and right text). Both methods return null for a null view and
 * otherwise work only through view IDs that the row layout must contain.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.ui.ActivityHelper;

public class ButtonBinder {
  public static View bindSwitch(final View view, int textResource, CompoundButton.OnCheckedChangeListener listener, boolean checked) {
    if (view == null) {
      return null;
    }

    // The row must contain item_switch; the result is used without a null check, unlike the label
    // lookup below.
    CompoundButton button = (CompoundButton)view.findViewById(R.id.item_switch);
    ActivityHelper.setupSwitch(button);
    // The checked state is set before the listener is attached, so setting the initial state does
    // not call the new listener.
    button.setChecked(checked);

    TextView text = (TextView)view.findViewById(R.id.bc_selector_left_text);
    if (text != null) {
      text.setText(textResource);
    }

    if (listener != null) {
      button.setOnCheckedChangeListener(listener);
    }

    return view;
  }

  public static TextView bindGoto(final View view, int titleId, View.OnClickListener clickListener) {
    if (view == null) {
      return null;
    }

    if (clickListener != null) {
      view.setOnClickListener(clickListener);
    } else {
      // Without a click listener the goto image is hidden; INVISIBLE keeps its space so the texts
      // stay in place.
      view.findViewById(R.id.bc_goto_image).setVisibility(View.INVISIBLE);
    }

    TextView text = (TextView)view.findViewById(R.id.bc_goto_left_text);
    text.setText(titleId);

    // Returns the right-hand text view so the caller can fill in its value.
    return (TextView)view.findViewById(R.id.bc_goto_right_text);
  }
}
