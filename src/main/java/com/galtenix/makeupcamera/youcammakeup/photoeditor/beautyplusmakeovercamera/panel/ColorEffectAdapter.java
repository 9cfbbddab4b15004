/*
 * Supplies the camera panel's list of color effects and fills each grid cell for them. The
 * constructor builds one EffectItem per label/key pair from EffectUtility and hands the list to
 * the ItemAdapter base. It also stores the live camera view in a static weak reference, which both
 * the holder factory and the bind step read to choose video or photo layouts and check drawables.
 * Every position reports the FILTER view type, so cells come from the FILTER factory and are
 * filled by FilterViewHolder, which loads a thumbnail by label through the shared
 * ColorTemplateLoader. A main-looper handler refreshes all cells when it receives message 1.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberlink.clgpuimage.IBeautyFilter2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.selfie.EffectManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.selfie.EffectUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCameraView;
import com.pf.common.utility.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ColorEffectAdapter extends ItemAdapter<ColorEffectAdapter.EffectItem, ColorEffectAdapter.EffectViewHolder> {

    /**
     * Static, so every adapter instance shares it and the most recently constructed adapter
     * replaces it. Until a constructor runs it holds null.
     */
    private static WeakReference<LiveCameraView> cameraPanel = new WeakReference<>(null);

    /**
     * Falls back to false, and so to the photo layout and drawable, when no view is set or the
     * view has been collected.
     */
    private static boolean isVideoMode() {
        final LiveCameraView view = cameraPanel.get();
        return view != null && view.isVideoMode();
    }
    private final ColorTemplateLoader imageLoader;
    /**
     * Holds the list built in the constructor, the same one passed to setItems.
     */
    public List<ColorEffectAdapter.EffectItem> items;
    /**
     * Bound to the main looper, so refreshAll runs on the UI thread whichever thread posts message
     * 1.
     */
    private final Handler handler =
            new Handler(Looper.getMainLooper(), new ColorEffectAdapter.MessageCallback());
    private final EffectManager effectManager;

    public ColorEffectAdapter(final Activity activity, LiveCameraView liveCameraView) {
        // Registers both ViewType constants, NONE and FILTER, as holder factories with the base
        // adapter.
        super(activity, Arrays.asList(ColorEffectAdapter.ViewType.values()));
        effectManager = EffectManager.getInstance();
        imageLoader = ColorTemplateLoader.getInstance(activity);
        // Clears the loader's paused flag before any bind asks it for thumbnails.
        imageLoader.setPaused(false);
        items = buildItems(effectManager);
        setItems(items);
        cameraPanel = new WeakReference<>(liveCameraView);
    }

    /**
     * Pairs the two lists by index, so label i goes with key i. The loop runs over the label
     * count: a shorter key list makes get throw IndexOutOfBoundsException, and extra keys are
     * ignored. For example, labels [A, B] with keys [ORIGINAL, X] give a default item A and a
     * managed item B.
     */
    private static List<ColorEffectAdapter.EffectItem> buildItems(EffectManager effectManager) {
        List<ColorEffectAdapter.EffectItem> items = new ArrayList<>();
        final AbstractList labelList = EffectUtility.getEffectLabels();
        final AbstractList keyList = EffectUtility.getEffectTypes();
        for (int i = 0; i < labelList.size(); i++) {
            items.add(new ColorEffectAdapter.EffectItem((String) labelList.get(i), (String) keyList.get(i), effectManager));
        }
        return items;
    }

    @Override
    public void onBindItem(ColorEffectAdapter.EffectViewHolder holder, int position) {
        super.onBindItem(holder, position);
        holder.bind(getItem(position), imageLoader);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same type for every position, so all cells are created by the FILTER factory
        // and bound by FilterViewHolder.
        return ColorEffectAdapter.ViewType.FILTER.ordinal();
    }

    /**
     * Linear scan that returns the position of the first item whose key matches, or -1. effectKey
     * must be non-null because equals is called on it. Default items are keyed by their label, not
     * by "ORIGINAL" or "NATURAL".
     */
    public int indexOfEffect(final String effectKey) {
        int i = 0;
        for (final ColorEffectAdapter.EffectItem item : getItems()) {
            if (effectKey.equals(item.getEffectKey())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    static abstract class EffectViewHolder extends ItemHolderBase.BaseViewHolder {
        public EffectViewHolder(View view) {
            super(view);
        }

        abstract void bind(final ColorEffectAdapter.EffectItem item, final ColorTemplateLoader colorTemplateLoader);

        static final class FilterViewHolder extends ColorEffectAdapter.EffectViewHolder {
            private final ImageView photoView;
            private final TextView nameView;
            private final ImageView checkView;

            FilterViewHolder(final View itemView) {
                super(itemView);
                photoView = (ImageView) findView(R.id.effectGridPhoto);
                nameView = (TextView) findView(R.id.effectThumbName);
                checkView = (ImageView) findView(R.id.effectGridCheck);
            }

            @Override
            void bind(final ColorEffectAdapter.EffectItem item, final ColorTemplateLoader colorTemplateLoader) {
                // The thumbnail is looked up by the item's label, not by its effect key.
                colorTemplateLoader.load(item.label, photoView);
                nameView.setText(item.getDisplayName());
                // The check drawable is chosen again on every bind from the current camera mode.
                // The cell layout is chosen only once, when the holder is created.
                checkView.setImageDrawable(ResourceUtils.getDrawable(isVideoMode() ? R.drawable.image_selector_camera_thumbnail_selected_video : R.drawable.image_selector_camera_thumbnail_selected));
            }
        }

        static final class NoneViewHolder extends ColorEffectAdapter.EffectViewHolder {
            NoneViewHolder(final View itemView) {
                super(itemView);
            }

            @Override
            void bind(final ColorEffectAdapter.EffectItem item, final ColorTemplateLoader colorTemplateLoader) {
            }
        }
    }

    public static class EffectItem implements ItemAdapter.Item {
        private final EffectManager.Effect effect;
        private final String label;
        private String type;
        // true for the built-in "ORIGINAL" and "NATURAL" entries, which have no real effect behind them
        private boolean natural;

        public EffectItem(final String label, final String effectType, final EffectManager effectManager) {
            // Starts as "ORIGINAL" and changes only for the two built-in keys. Managed effects
            // keep this value, but type is read only when natural is true.
            this.type = "ORIGINAL";
            this.label = label;
            if (!effectType.equals("ORIGINAL") && !effectType.equals("NATURAL")) {
                // getEffectName checks for a null effect here, while getEffectKey, getDisplayName
                // and getEffectMode use it directly.
                effect = effectManager.getEffect(effectType);
            } else {
                // A placeholder effect whose id is the label, so indexOfEffect finds default items
                // by their label.
                effect = new EffectManager.Effect();
                effect.id = label;
                type = effectType;
                natural = true;
            }
        }

        public String getDisplayName() {
            if (natural) {
                String s = type;
                byte b = -1;
                // Maps "ORIGINAL" to 0 and "NATURAL" to 1. The equals check after each hash match
                // guards against other strings with the same hash, which keep b at -1.
                switch (s.hashCode()) {
                    case -2133296687: {
                        if (s.equals("ORIGINAL")) {
                            b = 0;
                            break;
                        }
                        break;
                    }
                    case -1848073207: {
                        if (s.equals("NATURAL")) {
                            b = 1;
                            break;
                        }
                        break;
                    }
                }
                Globals globals;
                int resId;
                // A b of -1 falls to the default branch, so any unexpected type shows the
                // "original" string.
                switch (b) {
                    case 0:
                        globals = Globals.getInstance();
                        resId = R.string.common_original;
                        return globals.getString(resId);
                    case 1:
                        globals = Globals.getInstance();
                        resId = R.string.common_natural;

                        return globals.getString(resId);
                    default:
                        return Globals.getInstance().getString(R.string.common_original);
                }
            } else {
                // Non-default names come from EffectManager, called with false as its second
                // argument.
                return EffectManager.getDisplayName(effect, false);
            }
        }

        public String getEffectKey() {
            return effect.id;
        }

        /**
         * Default items return "Natural" even when their type is "ORIGINAL". Managed items return
         * "Unknown" if the effect, its info or the name is null.
         */
        public String getEffectName() {
            String effectName;
            if (natural) {
                effectName = "Natural";
            } else {
                effectName = (effect == null || effect.info == null || effect.info.name == null) ? "Unknown" : effect.info.name;
            }
            return effectName;
        }

        public IBeautyFilter2.EffectMode getEffectMode() {
            // Default items have no filter and yield null, so callers must handle a null mode.
            return !isDefault() ? effect.filter.getEffectMode() : null;
        }

        public boolean isDefault() {
            return natural;
        }
    }

    private final class MessageCallback implements Handler.Callback {
        private MessageCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1 triggers a refresh. Both paths return false.
            switch (msg.what) {
                case 1:
                    refreshAll();
                    break;
                default:
                    return false;
            }
            return false;
        }
    }

    private enum ViewType implements ItemHolderBase.ViewTypeFactory<ColorEffectAdapter.EffectViewHolder> {
        NONE {
            @Override
            public ColorEffectAdapter.EffectViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_effect_none, parent, false);
                return new EffectViewHolder.NoneViewHolder(view);
            }
        },
        FILTER {
            @Override
            public EffectViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                int layoutResId;
                // The layout is fixed when the holder is created, so a later mode switch does not
                // change cells that already exist.
                if (isVideoMode()) {
                    layoutResId = R.layout.camera_effect_grid_item_video;
                } else {
                    layoutResId = R.layout.camera_effect_grid_item;
                }
                // Consultation mode overrides both the video and photo layouts.
                if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationMode()) {
                    layoutResId = R.layout.item_color_effect_consultation;
                }
                final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
                return new EffectViewHolder.FilterViewHolder(view);
            }
        }
    }
}
