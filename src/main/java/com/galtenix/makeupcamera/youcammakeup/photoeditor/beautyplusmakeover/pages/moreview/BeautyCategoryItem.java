/*
 * Builds the tile in code with two children: a cover image that fills the frame and a name label.
 * The label is added second, so it draws over the cover at the top-start corner. Callers bind a
 * tile by setting its id, name and cover, and call reset before rebinding.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tile of the beauty tip category page: a cover picture with the category name over it.
 */
public class BeautyCategoryItem extends FrameLayout {
    private final ImageView thumbnail;
    private final TextView name;
    /**
     * -1 until setCategoryItemId is called, and again after reset.
     */
    private long categoryItemId = -1L;

    public BeautyCategoryItem(Context context) {
        super(context);
        this.thumbnail = new ImageView(context);
        // CENTER_CROP fills the whole tile and cuts off the overflow, so the cover's shape never
        // changes the tile's shape.
        this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(this.thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.name = new TextView(context);
        addView(this.name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public long getCategoryItemId() {
        return this.categoryItemId;
    }

    public void setCategoryItemId(long categoryItemId) {
        this.categoryItemId = categoryItemId;
    }

    // Clears the cover and the id, so a recycled tile shows nothing of its last category.
    public void reset() {
        this.categoryItemId = -1L;
        this.thumbnail.setImageDrawable(null);
    }

    public void setCategoryName(String categoryName) {
        this.name.setText(categoryName);
    }

    public void setThumbnail(int resId) {
        this.thumbnail.setImageResource(resId);
    }

    public void setThumbnail(Bitmap bitmap) {
        this.thumbnail.setImageBitmap(bitmap);
    }

    /**
     * Takes the colour first but passes the values in the order TextView.setShadowLayer expects:
     * radius, x offset, y offset, colour.
     */
    public void setTextShadow(int color, float radius, float dx, float dy) {
        this.name.setShadowLayer(radius, dx, dy, color);
    }
}
