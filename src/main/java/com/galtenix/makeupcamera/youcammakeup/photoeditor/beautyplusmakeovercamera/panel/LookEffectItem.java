/*
 * Defines the cells of the camera's look lists for a FlexibleAdapter; each cell inflates
 * item_camera_look and binds into a CameraLookItemViewHolder. LookItem holds the binding and the
 * download and lock logic. It reads the guid, name, thumbnail and source from one of three places:
 * a look guid looked up in PanelDataCenter, the service's MakeupItemMetadata, or a store
 * collection payload. DividerItem shares the layout but only hides its view. Download state, lock
 * and favourite mark are worked out again on each bind, while selection is a flag the caller sets
 * before the item is rebound.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.LookFavorites;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IapCollectionManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging.LookType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * A cell of the camera's look lists: a look (known by guid, or by the service's item data), a
 * makeup collection, or the gap between collections and looks.
 */
public abstract class LookEffectItem extends AbstractFlexibleItem<CameraLookItemViewHolder> {

    /** What the cell's download corner shows. */
    public enum InPlaceDownloadState {
        /**
         * None of the items below returns DOWNLOADING from getDownloadState.
         */
        LOCKED, CAN_DOWNLOAD, DOWNLOADING, DOWNLOAD_COMPLETED
    }

    /**
     * Only read on bind, so a change shows once the item is rebound.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Draws the cell's picture; a cell without one keeps the placeholder. */
    public abstract void loadInto(ImageView view);

    /**
     * Every subclass, the divider included, uses this layout. They therefore share one view type,
     * and a holder that a divider hid can be reused for a look.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.item_camera_look;
    }

    @Override
    public CameraLookItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CameraLookItemViewHolder(view, adapter);
    }

    /** A look, or what stands for looks (a collection): it has a guid, a name and a source. */
    public abstract static class LookItem extends LookEffectItem {
        public abstract String getGuid();

        public abstract String getName();

        abstract String getThumbnail();

        public abstract YMKPrimitiveData.SourceType getSourceType();

        // The look's download is here.
        public boolean isDownloaded() {
            // Checked against PanelDataCenter on each call, so a finished download shows on the
            // next bind.
            return PanelDataCenter.hasLook(getGuid());
        }

        public LookType getLookType() {
            return isDownloaded() ? LookType.DOWNLOADED : LookType.ONLINE;
        }

        // A premium look stays locked until the user pays.
        public boolean isLocked() {
            // The purchase check takes no look, so one purchase unlocks every premium look. Other
            // source types are never locked here.
            return getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM && !IAPInfo.getInstance().isPurchased();
        }

        public InPlaceDownloadState getDownloadState() {
            // The lock wins over the download: a downloaded premium look stays LOCKED until
            // purchase.
            if (isLocked()) {
                return InPlaceDownloadState.LOCKED;
            }
            return isDownloaded() ? InPlaceDownloadState.DOWNLOAD_COMPLETED : InPlaceDownloadState.CAN_DOWNLOAD;
        }

        @Override
        public void loadInto(ImageView view) {
            // An empty thumbnail, as for collections or metadata without a URI, skips Glide and
            // leaves the view as it is.
            if (!TextUtils.isEmpty(getThumbnail())) {
                Glide.with(view).load(getThumbnail()).into(view);
            }
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            // Visibility is reset because a recycled holder may come from a DividerItem, which
            // leaves it INVISIBLE.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.setNoneViewVisible(false);
            holder.setThumbName(getName());
            holder.loadThumbnail(this);
            holder.setDownloadState(getDownloadState());
            // The favourite mark is looked up by guid in LookFavorites on every bind.
            holder.setFavoriteVisible(LookFavorites.getGuids().contains(getGuid()));
            holder.itemView.setSelected(isSelected());
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal only if they have the same concrete class and guid, so a
            // GuidLookItem and a MetadataLookItem of one look are different cells. hashCode uses
            // the guid alone, which stays consistent with this.
            return o instanceof LookItem && o.getClass() == getClass() && ((LookItem) o).getGuid().equals(getGuid());
        }

        @Override
        public int hashCode() {
            return getGuid().hashCode();
        }
    }

    /** A look known by its guid: what the app knows of it (listed item, download) is read once. */
    public static class GuidLookItem extends LookItem {
        private final YMKPrimitiveData.LookInfo info;

        public GuidLookItem(String guid) {
            // The look info is fetched once here, so name, thumbnail and source keep that
            // snapshot. isDownloaded still asks PanelDataCenter on each call.
            this.info = PanelDataCenter.getLookInfoNow(guid);
        }

        @Override
        public String getGuid() {
            return info.getGuid();
        }

        @Override
        public String getName() {
            return info.getName();
        }

        @Override
        String getThumbnail() {
            return info.getThumbnail();
        }

        @Override
        public YMKPrimitiveData.SourceType getSourceType() {
            return info.getSource();
        }
    }

    /** A look shown from the service's item data (say a shop's look). */
    public static class MetadataLookItem extends LookItem {
        private final MakeupItemMetadata metadata;

        public MetadataLookItem(MakeupItemMetadata metadata) {
            this.metadata = metadata;
        }

        @Override
        public String getGuid() {
            return metadata.getGuid();
        }

        @Override
        public String getName() {
            return metadata.getName();
        }

        @Override
        String getThumbnail() {
            // A null thumbnail URI becomes the empty string, which loadInto skips.
            return metadata.getThumbnailUri() != null ? metadata.getThumbnailUri().toString() : "";
        }

        @Override
        public YMKPrimitiveData.SourceType getSourceType() {
            return PanelDataCenter.toSourceType(metadata.getSource());
        }
    }

    /**
     * A makeup collection of the store: its looks come with buying it, so it is locked until the
     * user pays, and it counts as here once all its looks are.
     */
    public static class CollectionLookItem extends LookItem {
        private final IapCollectionManager.IapCollectionPayload payload;

        public CollectionLookItem(IapCollectionManager.IapCollectionPayload payload) {
            this.payload = payload;
        }

        public IapCollectionManager.IapCollectionPayload getPayload() {
            return payload;
        }

        @Override
        public String getGuid() {
            return payload.collectionInfo.collectionGUID;
        }

        @Override
        public String getName() {
            return payload.collectionInfo.title;
        }

        @Override
        String getThumbnail() {
            // Always empty, so a collection cell keeps its placeholder picture.
            return "";
        }

        @Override
        public YMKPrimitiveData.SourceType getSourceType() {
            return YMKPrimitiveData.SourceType.MAKEUP_COLLECTION;
        }

        @Override
        public boolean isDownloaded() {
            // The collection counts as downloaded only if every sub item guid is in
            // PanelDataCenter, and an empty sub item list counts as downloaded. Example: with sub
            // items [a, b] and only a present, this gives false, so a purchased collection shows
            // CAN_DOWNLOAD.
            for (String look : payload.payload.subItems) {
                if (!PanelDataCenter.hasLook(look)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public LookType getLookType() {
            // Reported as MAKEUP_COLLECTION whatever the download state, unlike the base class.
            return LookType.MAKEUP_COLLECTION;
        }

        @Override
        public boolean isLocked() {
            // Unlike a look, a collection is locked whenever the purchase check fails, whatever
            // its source type.
            return !IAPInfo.getInstance().isPurchased();
        }
    }

    /** The empty cell between the collections and the premium looks. */
    public static final class DividerItem extends LookEffectItem {
        @Override
        public void loadInto(ImageView view) {
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            // Only hides the view. The holder's other parts keep the values of the last look bound
            // to it.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean equals(Object o) {
            // All dividers are equal and share a constant hash, so the adapter's lookups treat any
            // two as the same item.
            return o instanceof DividerItem;
        }

        @Override
        public int hashCode() {
            return 1;
        }
    }
}
