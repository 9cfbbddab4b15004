// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its "new post" screen. There is no social service to post to, so it shows the picture it was given and says posting is unavailable.
package com.cyberlink.beautycircle.controller.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberlink.beautycircle.BaseActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public class PostActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView preview = new ImageView(this);
        Uri image = getIntent().getData();
        if (image != null) {
            preview.setImageURI(image);
        }
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView notice = new TextView(this);
        notice.setText(R.string.shell_posting_unavailable);
        notice.setGravity(Gravity.CENTER);
        root.addView(notice);
        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setId(R.id.general_bottom_bar);
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        bottomBar.addView(close);
        root.addView(bottomBar);
        setContentView(root);
    }
}
