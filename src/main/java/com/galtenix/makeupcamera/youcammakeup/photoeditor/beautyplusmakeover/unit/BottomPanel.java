package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * The bar over a web page opened inside a screen: a back button and the page title. Screens
 * whose layout has no such bar still keep its state (url, title shown, bar hidden).
 */
public class BottomPanel {
    private final View topBar;
    private final TextView titleView;
    private Runnable onBackListener;
    private String url = "";
    private boolean topBarHidden;
    private boolean showTitle;

    public BottomPanel(Activity activity) {
        topBar = activity.findViewById(R.id.web_top_bar);
        titleView = activity.findViewById(R.id.web_top_bar_title);
        View backButton = activity.findViewById(R.id.web_top_bar_back);
        if (backButton != null) {
            backButton.setOnClickListener(v -> {
                if (onBackListener != null) {
                    onBackListener.run();
                }
            });
        }
    }

    public void setOnBackListener(Runnable onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void setUrl(String url) {
        this.url = url != null ? url : "";
        updateViews();
    }

    public String getUrl() {
        return url;
    }

    public void setTopBarHidden(boolean hidden) {
        topBarHidden = hidden;
        updateViews();
    }

    public boolean isTopBarHidden() {
        return topBarHidden;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        updateViews();
    }

    /** Back to a closed page: no url, bar shown, no title. */
    public void reset() {
        url = "";
        topBarHidden = false;
        showTitle = false;
        updateViews();
    }

    /** The back action is dropped, so a released panel no longer reaches its screen. */
    public void release() {
        onBackListener = null;
    }

    private void updateViews() {
        if (topBar != null) {
            topBar.setVisibility(topBarHidden ? View.GONE : View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            titleView.setText(showTitle ? url : "");
        }
    }
}
