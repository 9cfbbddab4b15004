package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * The detail row under a notice: what the notice says and a button that opens what it announces.
 */
public class NoticeGridItemChild extends RelativeLayout {
    private final TextView descriptionView;
    private final TextView actionButton;

    public NoticeGridItemChild(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.notice_grid_item_child, this);
        descriptionView = view.findViewById(R.id.NoticeItemFeatureDescription);
        actionButton = view.findViewById(R.id.NoticeItemActionButton);
    }

    public void setActionOnclickListener(View.OnClickListener listener) {
        // The listener reads the row's tag, so it gets this row rather than the button.
        actionButton.setOnClickListener(v -> listener.onClick(this));
    }

    public void setFeatureDescription(String text) {
        descriptionView.setText(text);
    }

    public void setActionName(String name) {
        actionButton.setText(name);
    }

    public void showActionButton(boolean show) {
        actionButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
