// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its "new post" screen. There is no social service to post to, so it shows the picture it was given and says posting is unavailable. A subclass with a layout of its own (getLayoutId) is a post of a live stream: the stream's panel (livePanel) holds the live core's viewer page, and there is no store to check out at.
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
import com.cyberlink.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.perfectcorp.model.network.store.CheckoutResponse;

import ycl.livecore.pages.live.fragment.AudienceFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public class PostActivity extends BaseActivity {
    protected DraggableLivePanel livePanel;
    protected AudienceFragment audienceFragment;
    protected boolean sponsoredMode;
    protected boolean liveCameraMode;
    protected boolean liveIsBradLive;
    protected final LinkHandler linkHandler = new LinkHandler();

    /** Opens the pages a stream links to. */
    public class LinkHandler {
        public void openUrl(String url) {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // 0 for the plain post screen.
    protected int getLayoutId() {
        return 0;
    }

    // Puts the viewer's page of the stream in the stream's panel.
    protected void initLivePanel() {
        livePanel = findViewById(R.id.livePanel);
        audienceFragment = new AudienceFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.livePanel, audienceFragment).commitNow();
    }

    // What the stream shows over its video (its chat, say); none here.
    protected android.support.v4.app.Fragment getOverlayFragment() {
        return getSupportFragmentManager().findFragmentByTag("LiveOverlay");
    }

    protected void showControls(boolean show) {
        audienceFragment.setControlsVisible(show);
    }

    protected void playPanelAnimation() {
        livePanel.playAnimation();
    }

    // There is no store to check out at.
    protected ListenableFuture<CheckoutResponse> requestCheckout(java.util.List<String> items, String couponCode, String token, String note, String source) {
        return Futures.immediateFailedFuture(new java.io.IOException("no store to check out at"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            initLivePanel();
            return;
        }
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
