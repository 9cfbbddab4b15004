/*
 * Holds the photos picked so far in multi-select mode and shows each one as a thumbnail with a
 * delete button. Every row uses ThumbnailHolder, because ItemAdapter receives only one holder
 * factory. Each bind loads the thumbnail path through Glide and gives the holder the adapter's
 * shared delete listener. A delete first shifts the selected position and then removes the row. An
 * add is skipped when a photo with the same thumbnail path is already in the list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.photopicker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.glide.module.GlideImageLoader;
import com.pf.common.helper.ActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PhotoChooserAdapter extends ItemAdapter<PhotoPickerDialog.SelectedPhoto, PhotoChooserAdapter.ThumbnailHolder> {
    private final ItemHolderBase.DeleteListener deleteListener;

    PhotoChooserAdapter(Activity activity) {
        // The factory list has one entry, so the adapter has a single view type.
        super(activity, Collections.singletonList((ItemHolderBase.ViewTypeFactory<ThumbnailHolder>) PhotoChooserAdapter::createHolder));
        // One listener is built here and reused for every bound holder, rather than a new lambda
        // on each bind.
        this.deleteListener = (this::onDeleteRequested);
    }

    private static ThumbnailHolder createHolder(LayoutInflater inflater, ViewGroup container) {
        View itemView = inflater.inflate(R.layout.item_color_picker_photo_view, container, false);
        return new ThumbnailHolder(itemView);
    }

    /**
     * Shifts the selection before removing the row so that it still points at a valid row. For
     * example, with 3 selected, deleting 1 gives 2, which is the same photo. Deleting the selected
     * row 2 gives 1, the previous photo. Deleting row 0 while 0 is selected gives -1, which is
     * clamped to 0. Always returns true.
     */
    private boolean onDeleteRequested(ItemHolderBase.BaseViewHolder holder) {
        int pos = holder.getAdapterPosition();
        int last = getSelectedPosition();
        // With no selection there is nothing to shift, so the activated state is cleared instead.
        if (last == RecyclerView.NO_POSITION) {
            clearActivatedPosition();
        } else {
            // A negative pos means the holder has no adapter position, and then the selection is
            // left as it is.
            if (pos >= 0 && last >= pos) {
                last -= 1;
            }
            setSelectedPosition((last < 0) ? 0 : last);
        }
        removeItem(pos);

        return true;
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PhotoPickerDialog.SelectedPhoto photo = getItem(position);
        holder.bindPhoto(getActivity(), photo);
        // Holders are recycled, so the listener is set again on every bind.
        holder.setDeleteListener(deleteListener);
    }

    /**
     * Duplicates are matched by thumbnail path through ActivityHelper.isSame, not by photo id, and
     * a repeated add does nothing. The new photo goes into a fresh list that replaces items.
     * notifyDataSetChanged also fires the dialog's observer, which refreshes the selected count.
     */
    void addItem(PhotoPickerDialog.SelectedPhoto item) {
        for (PhotoPickerDialog.SelectedPhoto selectedPhoto : items) {
            if (ActivityHelper.isSame(selectedPhoto.thumbnail.getPath(), item.thumbnail.getPath())) {
                return;
            }
        }

        List<PhotoPickerDialog.SelectedPhoto> newItems = new ArrayList<>(items);
        newItems.add(item);
        items = newItems;
        notifyDataSetChanged();
    }

    static final class ThumbnailHolder extends ItemHolderBase.BaseViewHolder {
        private final ImageView thumbnailView;
        private final View deleteButton;
        /**
         * Starts at DEFAULT so the field holds a listener before the first bind, and
         * setDeleteListener goes through orDefault.
         */
        private ItemHolderBase.DeleteListener deleteListener = ItemHolderBase.DeleteListener.DEFAULT;

        ThumbnailHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView)itemView.findViewById(R.id.thumbnail);
            deleteButton = findView(R.id.deletionButton);
            deleteButton.setOnClickListener(wrapClickListener(this::onDeleteClicked));
        }

        private void onDeleteClicked(View view) {
            deleteListener.onTrigger(this);
        }

        void bindPhoto(Activity activity, PhotoPickerDialog.SelectedPhoto photo) {
            GlideImageLoader.with(activity)
                    .load(photo.thumbnail.getPath())
                    .into(thumbnailView);
        }

        void setDeleteListener(ItemHolderBase.DeleteListener deleteListener) {
            this.deleteListener = ItemHolderBase.orDefault(deleteListener);
        }
    }
}
