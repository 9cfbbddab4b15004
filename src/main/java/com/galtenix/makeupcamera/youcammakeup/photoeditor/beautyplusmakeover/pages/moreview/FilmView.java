/*
 * Builds a vertical row in code, from top to bottom: the thumbnail, the new mark (hidden at
 * first), then the description. Callers bind a row through its film id, text and new mark. A reset
 * puts back the default picture rather than leaving the thumbnail empty.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * A row of the film list: thumbnail, description and a "new" mark.
 */
public class FilmView extends LinearLayout {
    private final ImageView thumbnail;
    private final TextView description;
    private final TextView newIcon;
    /**
     * -1 until setFilmId is called.
     */
    private long filmId = -1L;

    public FilmView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        this.thumbnail = new ImageView(context);
        this.thumbnail.setAdjustViewBounds(true);
        this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // adjustViewBounds lets the wrap-content height follow the picture's shape at full row
        // width.
        addView(this.thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.newIcon = new TextView(context);
        this.newIcon.setText(R.string.film_new);
        this.newIcon.setVisibility(View.GONE);
        addView(this.newIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.description = new TextView(context);
        addView(this.description, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static int getDefaultThumbnail() {
        return R.drawable.film_default_thumbnail;
    }

    public long getFilmId() {
        return this.filmId;
    }

    public void setFilmId(long filmId) {
        this.filmId = filmId;
    }

    public ImageView getThumbnailView() {
        return this.thumbnail;
    }

    public void resetThumbnail() {
        // Shows the default film picture, not an empty view, so a reset row still has a
        // placeholder.
        this.thumbnail.setImageResource(getDefaultThumbnail());
    }

    public void resetDescription() {
        this.description.setText("");
    }

    public void setDescription(String text) {
        this.description.setText(text);
    }

    public void setNewIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden mark takes no space and the description moves
        // up.
        this.newIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
