package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A tile of the photo library showing one item's thumbnail. Subclasses inflate their layout and
 * set the thumbnail view (imageView or thumbnailView, whichever they name).
 */
public abstract class ItemView extends FrameLayout {
    protected final Context context;
    protected ImageView imageView;
    protected ImageView thumbnailView;

    public ItemView(Context context) {
        super(context);
        this.context = context;
    }

    // Null before the tile is bound.
    public abstract LibraryItem getItem();

    public ImageView getImageView() {
        return imageView != null ? imageView : thumbnailView;
    }

    // Clears the thumbnail a recycled tile still shows.
    public void reset() {
        ImageView view = getImageView();
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    public void resetView() {
        reset();
    }
}
