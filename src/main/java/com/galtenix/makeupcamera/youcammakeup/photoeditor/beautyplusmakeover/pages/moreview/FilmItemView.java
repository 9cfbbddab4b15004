package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Context;

/**
 * A row of one category's film page: the film row, which can also be cleared as a whole and
 * marked as highlighted.
 */
public class FilmItemView extends FilmView {

    public FilmItemView(Context context) {
        super(context);
    }

    // Clears what a recycled row showed before it is bound to another film.
    public void reset() {
        resetThumbnail();
        resetDescription();
        setHighlighted(false);
    }

    // A highlighted row shows the "new" mark.
    public void setHighlighted(boolean highlighted) {
        setNewIconVisible(highlighted);
    }
}
