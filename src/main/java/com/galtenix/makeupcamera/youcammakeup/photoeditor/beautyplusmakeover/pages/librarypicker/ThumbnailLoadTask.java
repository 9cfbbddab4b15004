package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.libraryview.ItemViewTag;

/**
 * Reads the system's small thumbnail of a photo and shows it on a library tile. The tile's item
 * goes from Loading to Loaded; a cancelled task leaves the tile untouched.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final ItemView view;
    private final long imageId;

    // imageId: the MediaStore id of the photo whose thumbnail is shown.
    public ThumbnailLoadTask(ItemView view, long imageId) {
        this.view = view;
        this.imageId = imageId;
    }

    public ThumbnailLoadTask(ItemView view, LibraryItem item) {
        this(view, item.getItemId());
    }

    @Override
    protected void onPreExecute() {
        setState(ItemViewTag.ItemState.Loading);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (imageId < 0 || isCancelled()) {
            return null;
        }
        return MediaStore.Images.Thumbnails.getThumbnail(view.getContext().getContentResolver(), imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = view.getImageView();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        setState(ItemViewTag.ItemState.Loaded);
    }

    private void setState(ItemViewTag.ItemState state) {
        LibraryItem item = view.getItem();
        if (item != null) {
            item.setState(state);
        }
    }
}
