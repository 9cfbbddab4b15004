/*
 * Builds a flat list of makeup-category rows for a list adapter. The rows may be preceded by a
 * premium-collections title, a premium entry and a free-template title. Each row maps to one of
 * four view types, and each type's holder inflates its own layout. The enum ordinal serves as the
 * view type id. On bind, the holder fills in its item and the view is tagged with its position.
 * setItems rebuilds the whole list from new categories.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.pf.common.AppContext;
import com.pf.common.utility.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreMakeupAdapter extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemListAdapter<MoreMakeupAdapter.ListItem, MoreMakeupAdapter.BaseViewHolder> {

    /**
     * The default bind does nothing. Each concrete holder overrides it to fill in its own views.
     */
    static class BaseViewHolder extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ViewTypeAdapter.Holder {
        BaseViewHolder(View v) {
            super(v);
        }

        public void bind(ListItem item) {

        }
    }

    /**
     * Each constant's createViewHolder hands off to inflateHolder. The declaration order matters
     * because the ordinal is used as the view type id. The two category types share one layout and
     * holder, so they differ only in that number.
     */
    public enum ViewType implements com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ViewTypeAdapter.HolderFactory<BaseViewHolder>{
        ONE_COLUMN_CATEGORY {
            @Override
            public Object createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return inflateHolder(inflater, parent);
            }

            public BaseViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates with the parent's context instead of the inflater passed in. The view
                // is not attached, because the list attaches it when it shows the row.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_download_category_item, parent, false);
                return new CategoryViewHolder(view);
            }
        },
        TWO_COLUMN_CATEGORY {
            @Override
            public Object createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return inflateHolder(inflater, parent);
            }

            public BaseViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.makeup_download_category_item, parent, false);
                return new CategoryViewHolder(view);
            }
        },
        PREMIUM_COLLECTIONS {
            @Override
            public Object createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return inflateHolder(inflater, parent);
            }

            public BaseViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates the premium entry row, whose holder only manages its new badge.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium_collection_view, parent, false);
                return new PremiumCollectionViewHolder(view);
            }
        },
        TITLE {
            @Override
            public Object createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return inflateHolder(inflater, parent);
            }

            public BaseViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates a section title row.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_title_view, parent, false);
                return new TitleViewHolder(view);
            }
        },
    }

    /**
     * A row carries its view type and, depending on which constructor built it, a title or a
     * category; the other stays null. The constructors are private, so only buildItems creates
     * rows.
     */
    public static class ListItem implements com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemListAdapter.Item {
        private final ViewType viewType;
        private MoreCategory category;
        private String title;

        private ListItem(ViewType viewType) {
            this.viewType = viewType;
        }

        private ListItem(ViewType viewType, String title) {
            this.viewType = viewType;
            this.title = title;
        }

        private ListItem(ViewType viewType, MoreCategory category) {
            this.viewType = viewType;
            this.category = category;
        }

        public String getTitle(){
            // A null or empty title comes back as "", so the title view is never given null.
            return TextUtils.isEmpty(this.title) ? "":title;
        }

        public MoreCategory getCategory() {
            return this.category;
        }
    }

    static class CategoryViewHolder extends BaseViewHolder {
        final ImageView thumbnail;
        final TextView nameView;
        final ImageView newIcon;
        MoreCategory category;

         CategoryViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) findViewById(R.id.categoryImage);
            nameView = (TextView) findViewById(R.id.categoryName);
            newIcon = (ImageView) findViewById(R.id.categoryNewIcon);
        }

        @Override
        public void bind(ListItem item) {
            category = item.getCategory();
            // A category that is not visible is set to GONE but still takes up a list position.
            itemView.setVisibility(category.isVisible() ? View.VISIBLE : View.GONE);
            thumbnail.setImageDrawable(ResourceUtils.getDrawable(category.getImageId()));
            nameView.setText(category.getName());
            // The badge uses INVISIBLE rather than GONE, so its space stays reserved whether it
            // shows or not.
            newIcon.setVisibility(category.isNew()?View.VISIBLE:View.INVISIBLE);
        }
    }

    static class PremiumCollectionViewHolder extends BaseViewHolder {
        final ImageView newIconView;

        PremiumCollectionViewHolder(View v) {
            super(v);
            newIconView = (ImageView) findViewById(R.id.categoryNewIcon);
        }

        @Override
        public void bind(ListItem item) {
            // The preference is read again on every bind. The badge shows until the premium
            // collection is marked seen.
            newIconView.setVisibility(PreferenceHelper.isPremiumCollectionSeen() ? View.GONE : View.VISIBLE);
        }
    }

    static class TitleViewHolder extends BaseViewHolder {
        final TextView titleView;

        TitleViewHolder(View v) {
            super(v);
            titleView = (TextView) findViewById(R.id.title);
        }

        @Override
        public void bind(ListItem item) {
            // Title rows are always made visible before their text is set.
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());
        }
    }

    public MoreMakeupAdapter(Activity activity, List<MoreCategory> categories) {
        // All ViewType values are passed in declaration order, which is the order
        // getItemViewType's ordinal indexes.
        super(activity, Arrays.asList(ViewType.values()));
        buildItems(categories);
    }

    public void setItems(Iterable<MoreCategory> categories) {
        buildItems(categories);
    }

    private void buildItems(Iterable<MoreCategory> categories) {
        List<ListItem> items = new ArrayList<>();
        // The three header rows are added only outside the China store, and only when the
        // quick-launch flag does not hide them. When added, they shift every category's position
        // by 3.
        if (!StoreProvider.CURRENT.isChina() && !QuickLaunchPreferenceHelper.Flags.shouldHidePremiumCollections()) {
            items.add(new ListItem(ViewType.TITLE, AppContext.getContext().getString(R.string.premium_collections)));
            items.add(new ListItem(ViewType.PREMIUM_COLLECTIONS));
            items.add(new ListItem(ViewType.TITLE, AppContext.getContext().getString(R.string.free_template)));
        }
        for (MoreCategory category : categories) {
            // Only the category with id 1420059 gets the one-column type. Every other category is
            // two-column.
            if(category.getId() == 1420059) {
                items.add(new ListItem(ViewType.ONE_COLUMN_CATEGORY, category));
            } else {
                items.add(new ListItem(ViewType.TWO_COLUMN_CATEGORY, category));
            }
        }
        // Replaces the whole row list each time. Rows are not merged.
        setItemList(items);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType.ordinal();
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        holder.bind(getItem(position));
        // Tags the view with its adapter position, header rows included, so the position can be
        // read back from the view.
        holder.itemView.setTag(Integer.valueOf(position));
    }
}
