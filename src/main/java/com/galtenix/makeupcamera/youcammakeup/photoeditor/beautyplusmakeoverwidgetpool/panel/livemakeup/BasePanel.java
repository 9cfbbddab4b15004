/*
 * A RelativeLayout row for one makeup pattern in a picker list. It inflates a layout that
 * subclasses choose, shows a thumbnail through a ColorTemplateLoader, shows or hides a "new"
 * badge, and reports its checked state through the view's selected flag. The nested PatternInfo
 * copies a pattern's fields for the adapters to use.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 *
 * 化粧ツールのアイテムレイアウトの共通スーパークラス
 */
public class BasePanel extends RelativeLayout implements Checkable {

    protected ImageView buttonImage;
    private View newIcon;

    public BasePanel(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Runs from the constructor, so a subclass's getLayoutId override is called before that
     * subclass's own fields are set and must not depend on any of them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // Either view may be missing from a subclass layout, which leaves its field null;
        // bindThumbnail and setNewIconVisible then do nothing.
        buttonImage = (ImageView) findViewById(R.id.panel_beautify_template_button_image);
        newIcon = findViewById(R.id.panel_beautify_template_new_icon);
    }

    protected int getLayoutId() {
        return R.layout.item_live_pattern;
    }

    /**
     * バインドデータ
     */
    public void bindThumbnail(final ColorTemplateLoader loader, final String path) {
        if (buttonImage != null) {
            // Clearing the image first keeps a reused row from showing its earlier thumbnail while
            // the loader fetches the new one.
            buttonImage.setImageBitmap(null);
            loader.load(path, buttonImage);
        }
    }

    public void setNewIconVisible(final boolean newState) {
        if (newIcon != null) {
            // GONE rather than INVISIBLE, so a hidden badge takes no room in the layout.
            int visibility = newState ? View.VISIBLE : View.GONE;
            newIcon.setVisibility(visibility);
        }
    }

    /**
     * Checked and selected are one flag: setChecked, isChecked and toggle all go through the
     * View's selected state.
     */
    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
        setSelected(!isSelected());
    }

    // A row that is being applied takes no taps until it is done.
    public void setBusy(boolean busy) {
        setEnabled(!busy);
    }

    /**
     * What a chosen pattern row hands its panel: the pattern's guid.
     */
    public static class BasePanelListener {
        public final String patternGuid;

        public BasePanelListener(String patternGuid) {
            this.patternGuid = patternGuid;
        }
    }

    /**
     * Copied from a pattern once at construction; only isNew stays writable afterwards.
     */
    public static class PatternInfo {

        public PatternInfo(YMKPrimitiveData.Pattern pattern) {
            this.patternId = pattern.getGuid();
            this.name = pattern.getName();
            this.thumbnailPath = pattern.getThumbnailPath();
            this.sourceType = pattern.getSourceType();
            this.isNew = pattern.isNew();
        }

        public final String patternId;
        public final String name;
        public final String thumbnailPath;
        public final YMKPrimitiveData.SourceType sourceType;
        public boolean isNew;
    }
}
