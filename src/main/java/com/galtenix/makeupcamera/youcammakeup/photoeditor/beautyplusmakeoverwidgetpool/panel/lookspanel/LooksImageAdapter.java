/*
 * Feeds a RecyclerView row of looks from a list shared with its owner. loadLooks builds a
 * LoadResult for the mode current at the call, and applyLoadResult swaps those looks into the
 * shared list in place and keeps the earlier choice selected by guid. Download progress is kept
 * per guid: setDownloadProgress shows it on cells already on screen, and onBindViewHolder shows it
 * on cells bound later. invalidateItem drops a look's progress and rebuilds its entry with whether
 * the look is now stored. Favourites are flagged or inserted in place.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.lookspanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.LookFavorites;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SoftInputUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;
import com.pf.ymk.model.YMKPrimitiveData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * The looks row of the editor: the original look (no makeup) first, then the favourites, then the
 * looks the service offers; in user mode only the original look, the favourites and the user's
 * own. Each shows its picture and name; a premium look is locked while the user hasn't paid.
 */
public class LooksImageAdapter extends RecyclerView.Adapter<LooksImageAdapter.ViewHolder> {
    /**
     * Guid of the built-in first row; applyLoadResult selects it when there is neither an earlier
     * selection nor a look in the editor's state.
     */
    public static final String ORIGINAL_LOOK = "default_original_looks";
    /**
     * Sent as the request's count, starting from index 1, so one request asks for this many listed
     * looks.
     */
    private static final int LIST_SIZE = 50;

    /**
     * Read only when loadLooks starts; setMode neither reloads nor redraws the row.
     */
    public enum Mode {
        ALL,
        USER
    }

    /**
     * itemPosition is the holder's adapter position at the moment of the touch. The returned value
     * is what the cell's touch listener returns, so true consumes the event.
     */
    public interface OnItemTouchListener {
        boolean onTouch(View view, MotionEvent event, int itemPosition);
    }

    /** A premium look is for paying users only, and locked for the others. */
    public static final class Status {
        private final boolean premiumOnly;

        Status(boolean premiumOnly) {
            this.premiumOnly = premiumOnly;
        }

        public boolean isPremiumOnly() {
            return premiumOnly;
        }

        /**
         * Checks the premium state on every call, so a purchase shows once the cell is bound
         * again.
         */
        public boolean isLocked() {
            return premiumOnly && !IAPInfo.getInstance().isPremium();
        }
    }

    /** Renames the look to the text the user typed. */
    public abstract static class ImageCallback implements SoftInputUtils.Callback {
        private final YMKPrimitiveData.LookInfo look;

        public ImageCallback(YMKPrimitiveData.LookInfo look) {
            this.look = look;
        }

        public void onRename(String name) {
            PanelDataCenter.renameLook(look.getGuid(), name);
        }
    }

    /** The looks one load found, in row order. */
    public static final class LoadResult {
        /**
         * Index 0 is always the original look.
         */
        final List<LooksItem> items;

        LoadResult(List<LooksItem> items) {
            this.items = items;
        }
    }

    private final Context context;
    private final List<LooksItem> items;
    private Mode mode = Mode.ALL;
    /**
     * Index into items. It is not range-checked here; getSelectedItem gives null when it is off
     * the list.
     */
    private int selectedPosition;
    private boolean editMode;
    private OnItemTouchListener touchListener;
    // How far each look's download has come (0 to 1), by guid, until the look is refreshed.
    private final Map<String, Double> downloadProgress = new HashMap<>();

    // items: the row's list, which the toolbar reads too.
    public LooksImageAdapter(Context context, List<LooksItem> items) {
        this.context = context;
        // Kept without copying. applyLoadResult, addFavorite and invalidateItem change this list
        // in place, so its owner sees every change.
        this.items = items;
    }

    // Null for a position off the list.
    public static LooksItem getItem(List<LooksItem> items, int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        this.touchListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Status getStatus(int position) {
        LooksItem item = getItem(items, position);
        // A look is premium-only when its info says it is purchasable; null for a position off the
        // list.
        return item != null ? new Status(item.info.isPurchasable()) : null;
    }

    // A favourite whose look is neither here nor offered any more.
    public boolean isUnavailable(int position) {
        LooksItem item = getItem(items, position);
        // The original look is built in, so it is never reported unavailable.
        return item != null && !item.isBuiltIn() && !item.info.isOnline() && !item.info.isDownloaded();
    }

    public boolean isUserLook(int position) {
        LooksItem item = getItem(items, position);
        return item != null && item.isUserLook();
    }

    public boolean isFavorite(int position) {
        LooksItem item = getItem(items, position);
        return item != null && item.favorite;
    }

    public YMKPrimitiveData.LookInfo getLookData(int position) {
        LooksItem item = getItem(items, position);
        return item != null ? item.info : null;
    }

    public LooksItem getSelectedItem() {
        return getItem(items, selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void addFavorite(YMKPrimitiveData.LookInfo look) {
        // A look already in the row, found by guid, is only flagged. Neither branch notifies the
        // view, so the row redraws on the next refresh or other notifying call.
        for (LooksItem item : items) {
            if (item.getGuid().equals(look.getGuid())) {
                item.favorite = true;
                return;
            }
        }
        // In user mode a new favourite joins the row after the original look.
        items.add(Math.min(1, items.size()), new LooksItem(look, false, true, false));
        // The selected look moved on one place with the looks after the original one.
        if (selectedPosition >= 1) {
            // Keeps the same look selected: with the selection at 3, the new favourite goes to 1
            // and the selection becomes 4.
            selectedPosition++;
        }
    }

    public void removeFavorite(String guid) {
        for (LooksItem item : items) {
            if (item.getGuid().equals(guid)) {
                // Only the flag is cleared; the look stays in the row until the next load.
                item.favorite = false;
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Shows how far the look's download has come on its cell in the view. */
    public void setDownloadProgress(String guid, RecyclerView view, double progress) {
        // Stored first, so a cell scrolled into view later shows it through bindProgress.
        // findViewHolderForAdapterPosition gives null for cells not on screen, and those are
        // skipped.
        downloadProgress.put(guid, progress);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGuid().equals(guid)) {
                RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
                if (holder instanceof ViewHolder) {
                    bindProgress((ViewHolder) holder, guid);
                }
            }
        }
    }

    /** The look's download ended (or its files went): its cell shows anew whether it is here. */
    public void invalidateItem(String guid) {
        // Removed before the entry is rebuilt, so the cell's progress bar hides when it is next
        // bound.
        downloadProgress.remove(guid);
        for (int i = 0; i < items.size(); i++) {
            LooksItem item = items.get(i);
            if (item.getGuid().equals(guid)) {
                YMKPrimitiveData.LookInfo info = item.info;
                // Copies name, thumbnail and source, takes the stored state from hasLook, and
                // keeps the built-in, favourite and user flags. The view is not notified here.
                items.set(i, new LooksItem(new YMKPrimitiveData.LookInfo(guid, info.getName(), info.getThumbnail(), info.getSource(),
                        PanelDataCenter.hasLook(guid)), item.isBuiltIn(), item.favorite, item.isUserLook()));
            }
        }
    }

    private void bindProgress(ViewHolder holder, String guid) {
        Double progress = downloadProgress.get(guid);
        holder.progress.setVisibility(progress != null ? View.VISIBLE : View.GONE);
        if (progress != null) {
            // Scales 0 to 1 to whole percent: 0.375 gives 37.5, which rounds to 38.
            holder.progress.setProgress((int) Math.round(progress * 100));
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    // Favourites and the user's own looks can be taken off the row.
    public boolean hasEditableItems() {
        // True as soon as one favourite or user-made look is found.
        for (LooksItem item : items) {
            if (item.favorite || item.isUserLook()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The row's looks: what is here, and with online the looks the service offers. The look the
     * editor shows stays selected.
     */
    public Single<LoadResult> loadLooks(boolean online) {
        // Captured so that a setMode while the request runs does not change what this load builds.
        final Mode loadMode = mode;
        // With the service down the row still offers the original look and the favourites.
        return (online && loadMode == Mode.ALL ? listedLooks().onErrorReturnItem(Collections.<JSONObject>emptyList())
                : Single.just(Collections.<JSONObject>emptyList())).map(listed -> {
            // Row order: original look, favourites in LookFavorites order, then in user mode the
            // custom looks, then the listed looks. Custom and listed looks that are already
            // favourites are skipped.
            List<LooksItem> loaded = new ArrayList<>();
            // Its thumbnail is empty, so onBindViewHolder clears the cell's image.
            loaded.add(new LooksItem(new YMKPrimitiveData.LookInfo(ORIGINAL_LOOK, context.getString(R.string.looks_original), "",
                    YMKPrimitiveData.SourceType.DEFAULT, true), true, false, false));
            // A look that is both a favourite and listed appears once, in the favourites' place,
            // flagged as user-made when its type is USERMADE.
            List<String> favorites = new ArrayList<>(LookFavorites.getGuids());
            for (String guid : favorites) {
                loaded.add(new LooksItem(PanelDataCenter.getLookInfoNow(guid), false, true,
                        PanelDataCenter.getLookType(guid) == PanelDataCenter.LookType.USERMADE));
            }
            // In ALL mode the empty set adds no custom looks.
            for (String guid : loadMode == Mode.USER ? PanelDataCenter.getCustomLookGuids() : Collections.<String>emptySet()) {
                if (!favorites.contains(guid)) {
                    loaded.add(new LooksItem(PanelDataCenter.getLookInfoNow(guid), false, false, true));
                }
            }
            for (JSONObject json : listed) {
                String guid = json.optString("guid");
                if (!favorites.contains(guid)) {
                    // Listed looks take their stored state from hasLook, which decides
                    // isUnavailable and whether a download is offered.
                    loaded.add(new LooksItem(new YMKPrimitiveData.LookInfo(guid, json.optString("name"), json.optString("thumbnail"),
                            PanelDataCenter.toSourceType(json.optString("source")), PanelDataCenter.hasLook(guid)), false, false, false));
                }
            }
            return new LoadResult(loaded);
        });
    }

    // The look selected before stays selected; on the first load, the look the editor shows.
    public void applyLoadResult(LoadResult result) {
        LooksItem selected = getSelectedItem();
        DataEditCenter shown = MakeupStateHolder.getMakeupState();
        // Prefers the guid of the current selection. When that is off the list (as on the first
        // load, with an empty list) it falls back to the editor's look, then to the original look.
        String selectedGuid = selected != null ? selected.getGuid() : shown != null ? shown.getLookGuid() : ORIGINAL_LOOK;
        // Cleared and refilled in place because the owner holds the same list.
        items.clear();
        items.addAll(result.items);
        selectedPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGuid().equals(selectedGuid)) {
                // No break, so with a guid seen twice the later row wins. With no match the
                // selection stays at 0, the original look.
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    // The looks the service lists in the looks category.
    private static Single<List<JSONObject>> listedLooks() {
        // The URL and its parameters are built inside the supplier, when the request runs.
        return new RequestTask.Request<MakeupItemResponse>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getMakeupItemListUrl());
            YMKNetworkAPI.addDefaultParams(params);
            params.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
            params.addParam("categoryId", String.valueOf(CategoryType.toCategoryId(CategoryType.LOOKS)));
            params.addParam("type", "look");
            params.addParam("sindex", "1");
            params.addParam("count", String.valueOf(LIST_SIZE));
            return params;
        }, body -> {
            try {
                return new MakeupItemResponse(body);
            } catch (Exception e) {
                // Parse failures become unchecked and surface as the Single's error. In loadLooks
                // that error is turned into an empty list.
                throw Unchecked.of(e);
            }
        }).toSingle().map(MakeupItemResponse::getItems);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_look, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LooksItem item = items.get(position);
        holder.name.setText(item.info.getName());
        if (!TextUtils.isEmpty(item.info.getThumbnail())) {
            Glide.with(context).load(item.info.getThumbnail()).into(holder.thumbnail);
        } else {
            // Cleared so that a recycled cell does not keep the previous look's picture.
            holder.thumbnail.setImageDrawable(null);
        }
        Status status = getStatus(position);
        // Hidden for free looks and once the user is premium.
        holder.lock.setVisibility(status != null && status.isLocked() ? View.VISIBLE : View.GONE);
        holder.favorite.setVisibility(item.favorite ? View.VISIBLE : View.GONE);
        // Also hides a bar left on a recycled cell when this look has no download in progress.
        bindProgress(holder, item.getGuid());
        holder.itemView.setSelected(position == selectedPosition);
        // The position is read when the touch happens, so it stays right after inserts such as
        // addFavorite that do not rebind. RecyclerView gives NO_POSITION (-1) while the cell has
        // none.
        holder.itemView.setOnTouchListener((v, event) -> touchListener != null && touchListener.onTouch(v, event, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cell's views are looked up once, when the holder is created.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final View lock;
        final View favorite;
        final ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.lookThumb);
            name = itemView.findViewById(R.id.lookName);
            lock = itemView.findViewById(R.id.lookLock);
            favorite = itemView.findViewById(R.id.lookFavorite);
            progress = itemView.findViewById(R.id.lookProgress);
        }
    }
}
