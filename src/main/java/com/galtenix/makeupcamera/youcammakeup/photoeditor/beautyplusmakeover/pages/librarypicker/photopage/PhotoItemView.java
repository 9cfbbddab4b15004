/*
 * A square grid tile that inflates the photo layout into itself and keeps the thumbnail image, an
 * optional zoom button and an optional select icon. Tapping the zoom button looks up the album for
 * the item's file id in the cache and asks the library fragment to open its zoom view at this
 * item. Selection is shown only through the select icon's selected state and opacity. setItem
 * swaps the bound item after resetting the inherited view state, so one tile can be reused for
 * different photos.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ItemView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryViewFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ThumbnailLoadTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LibraryPickerActivity;

@SuppressLint("ViewConstructor")
public class PhotoItemView extends ItemView {
    protected PhotoItem item;
    protected final View itemRoot;
    public ThumbnailLoadTask itemData;
    private final Context context;
    protected View zoomButton;
    protected View selectIcon;

    /**
     * The context must be a LibraryPickerActivity for this cast to succeed. If the cache holds no
     * album for the item's file id, the click does nothing.
     */
    View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LibraryPickerActivity activity = (LibraryPickerActivity) context;
            Long id = AppDatabases.getCacheDao().getAlbumId(item.getFileId());
            if (id == null) {
                return;
            }
            LibraryViewFragment fragment = (LibraryViewFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
            fragment.showZoomView(id, item.getItemId(), true);
        }
    };

    /**
     * Passing this as the inflate root attaches the layout to the tile and returns the tile
     * itself, so itemRoot is this view. The zoom button and select icon are null-checked
     * everywhere because the layout may lack them.
     */
    public PhotoItemView(Context context, PhotoItem photoItem) {
        super(context);
        this.item = photoItem;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemRoot = inflater.inflate(R.layout.view_item_photo, this);
        thumbnailView = (ImageView) this.itemRoot.findViewById(R.id.photoItemImage);
        zoomButton = itemRoot.findViewById(R.id.photoItemZoomBtn);
        if (zoomButton != null) {
            zoomButton.setOnClickListener(zoomClickListener);
        }
        selectIcon = itemRoot.findViewById(R.id.photoItemSelectIcon);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Square tile: the height follows the width.
        int size = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY);
        // For example, a 360px-wide cell gives a 360x360 tile, whatever height the parent offered.
        super.onMeasure(size, size);
    }

    @Override
    public PhotoItem getItem() {
        return item;
    }

    /**
     * Calls the inherited resetView before storing the new item; no thumbnail load is started
     * here.
     */
    public void setItem(PhotoItem photoItem) {
        resetView();
        item = photoItem;
    }

    public void setSelectIconVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden icon takes no space.
        int visibility = visible ? VISIBLE : GONE;
        if (selectIcon != null) {
            selectIcon.setVisibility(visibility);
        }
    }

    public void setZoomButtonVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        if (zoomButton != null) {
            zoomButton.setVisibility(visibility);
        }
    }

    /**
     * The tile's own selected state is left unchanged because super is not called. Only the icon
     * changes: it is fully opaque when selected and at half opacity otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selectIcon != null) {
            selectIcon.setSelected(selected);
            selectIcon.setAlpha(selected ? 1f : 0.5f);
        }
    }
}
