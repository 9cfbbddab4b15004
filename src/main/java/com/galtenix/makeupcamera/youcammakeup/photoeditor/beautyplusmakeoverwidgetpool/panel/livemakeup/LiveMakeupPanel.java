package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * A live camera panel of one makeup feature: the feature's installed patterns, and below them the
 * colours of its palettes, the first of which is "none". Choosing a pattern or a colour applies
 * the effect to the camera at once; choosing none removes it.
 */
public abstract class LiveMakeupPanel extends BaseLiveMakeupPanel {

    private View rootView;
    BasePatternAdapter patternAdapter;
    ColorUnit seekBarUnit;
    // The patterns chosen in this panel, the latest on top; applyEffect reads the top one.
    final PanelStack panelStack = new PanelStack();

    // Hears how each apply ended: the panel's SKU listener is told of a success.
    final FutureCallback<ApplyEffectCtrl.ApplyResult> eyelashesUnit = new FutureCallback<ApplyEffectCtrl.ApplyResult>() {
        @Override
        public void onSuccess(ApplyEffectCtrl.ApplyResult result) {
            getSkuCallback().onApplied();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("LiveMakeupPanel", "apply failed", t);
        }
    };

    // The feature's palettes: the app's own, then those of its stored SKUs still valid.
    static List<String> paletteIds(com.pf.ymk.model.BeautyMode mode) {
        List<String> guids = new ArrayList<>(PanelDataCenter.getFeaturePaletteIds(mode, Integer.MAX_VALUE));
        android.database.sqlite.SQLiteDatabase db = AppContext.getReadableDatabase();
        for (String sku : SkuDao.getSkuGuids(db, mode.getFeatureType().toString())) {
            if (SkuDao.getValidSku(db, sku, System.currentTimeMillis(), null) != null) {
                guids.addAll(PanelDataCenter.getPaletteIds(sku, java.util.Collections.emptyList()));
            }
        }
        return guids;
    }

    abstract void applyEffect();

    // What the live session holds of this feature; the panel opens on it.
    abstract DataEditCenter.ColorEditData getEffectEditor();

    public abstract SkuPanel.SkuPanelListener getSkuCallback();

    abstract int getLayoutId();

    void onColorSelected(int cid) {
    }

    // A pattern row was chosen (before: the row chosen until now).
    void onPanelChanged(int before, BasePanel panel) {
    }

    // A colour row was chosen; 0 is none.
    void onSeekBarChanged(int check) {
    }

    // The panel went back to the first state of its lists.
    protected void onPanelReset() {
    }

    BasePatternAdapter createAdapter() {
        return new PatternAdapter(getActivity(), this);
    }

    @Override
    public String getLiveTag() {
        return getBeautyMode().getDeepLinkType();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return getSkuCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        patternAdapter = createAdapter();
        seekBarUnit = new ColorUnit(getActivity(), this);

        AdapterView<android.widget.ListAdapter> patterns = rootView.findViewById(R.id.livePatternList);
        patterns.setAdapter(patternAdapter);
        patterns.setOnItemClickListener((parent, view, position, id) -> choosePattern(position, (BasePanel) view));
        AdapterView<android.widget.ListAdapter> colors = rootView.findViewById(R.id.liveColorList);
        colors.setAdapter(seekBarUnit);
        colors.setOnItemClickListener((parent, view, position, id) -> chooseColor(position));
        // After the feature panel's own set-up (its bars, which a restore refreshes).
        rootView.post(this::restoreSelection);
    }

    @Override
    public void onResume() {
        super.onResume();
        getSkuCallback().onResume();
    }

    @Override
    public void onPause() {
        getSkuCallback().onPause();
        super.onPause();
    }

    // Opens on what the session holds of the feature, or on the first pattern and no colour.
    private void restoreSelection() {
        DataEditCenter.ColorEditData data = getEffectEditor();
        int pattern = data != null ? patternAdapter.indexOf(data.getPatternGuid()) : -1;
        int color = data != null ? seekBarUnit.indexOf(data.getPaletteGuid(), data.getColors()) : 0;
        if (pattern < 0 && color <= 0) {
            resetPanel();
            return;
        }
        selectPattern(Math.max(pattern, 0), null);
        seekBarUnit.select(Math.max(color, 0));
    }

    @Override
    protected void resetPanel() {
        panelStack.clear();
        selectPattern(0, null);
        seekBarUnit.select(0);
        onPanelReset();
    }

    private void selectPattern(int position, BasePanel view) {
        int before = patternAdapter.getSelection();
        if (position < patternAdapter.getCount()) {
            patternAdapter.setSelection(position);
            panelStack.push(new BasePanel.BasePanelListener(patternAdapter.getPattern(position).patternId));
        }
        onPanelChanged(before, view);
    }

    void choosePattern(int position, BasePanel view) {
        notifyItemClicked();
        selectPattern(position, view);
        getSkuCallback().onTryout();
        if (seekBarUnit.getSelectedIndex() > 0) {
            applyEffect();
        }
    }

    void chooseColor(int position) {
        notifyItemClicked();
        seekBarUnit.select(position);
        onSeekBarChanged(position);
        onColorSelected(position);
        getSkuCallback().onTryout();
        if (position > 0) {
            applyEffect();
        } else {
            removeEffect();
        }
    }

    // Takes the feature off the camera.
    void removeEffect() {
        panelStack.clear();
        CameraBasePanel.applyEffect(camera, getBeautyMode());
        int current = patternAdapter.getSelection();
        if (current >= 0 && current < patternAdapter.getCount()) {
            panelStack.push(new BasePanel.BasePanelListener(patternAdapter.getPattern(current).patternId));
        }
    }

    // Leaves the panel as it is and takes the feature off the camera, so the plain camera shows.
    void showCameraBackUi() {
        removeEffect();
        seekBarUnit.select(0);
    }

    /**
     * A listener of the panel's SKU events that reports the feature's use when an item is tried.
     */
    public abstract class BasePanelListener extends SkuPanel.SkuPanelCallback {
        public abstract void sendEvent();

        @Override
        public void onTryout() {
            sendEvent();
        }
    }

    /**
     * The chosen patterns in order; peek is the index of the latest, -1 when none was chosen.
     */
    static final class PanelStack {
        private final List<BasePanel.BasePanelListener> listeners = new ArrayList<>();

        void push(BasePanel.BasePanelListener listener) {
            listeners.add(listener);
        }

        int peek() {
            return listeners.size() - 1;
        }

        BasePanel.BasePanelListener get(int index) {
            return index >= 0 && index < listeners.size() ? listeners.get(index) : null;
        }

        void clear() {
            listeners.clear();
        }
    }

    // The feature's installed patterns, each row a BasePanel with its thumbnail.
    private static final class PatternAdapter extends BasePatternAdapter {
        PatternAdapter(android.app.Activity activity, LiveMakeupPanel panel) {
            super(activity, panel.getBeautyMode());
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BasePanel panel = view instanceof BasePanel ? (BasePanel) view : new BasePanel(context);
            panel.bindThumbnail(imageLoader, getPattern(position).thumbnailPath);
            panel.setNewIconVisible(getPattern(position).isNew);
            panel.setChecked(position == getSelection());
            return panel;
        }
    }

    /**
     * The colours of the feature's palettes, one row each, after a first "none" row; the row the
     * user chose.
     */
    static final class ColorUnit extends BaseAdapter {
        private final Context context;
        private final List<String> paletteGuids = new ArrayList<>();
        private final List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
        private int selected;

        ColorUnit(Context context, LiveMakeupPanel panel) {
            this.context = context;
            paletteGuids.add(null);
            colors.add(null);
            for (String guid : paletteIds(panel.getBeautyMode())) {
                for (YMKPrimitiveData.ColorValues color : PanelDataCenter.getColors(PanelDataCenter.getPalette(guid))) {
                    paletteGuids.add(guid);
                    colors.add(color);
                }
            }
        }

        int getSelectedIndex() {
            return selected;
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        // A copy, so an apply may set its intensity; null for none.
        YMKPrimitiveData.ColorValues getColor(int position) {
            YMKPrimitiveData.ColorValues color = position > 0 && position < colors.size() ? colors.get(position) : null;
            return color != null ? new YMKPrimitiveData.ColorValues(color) : null;
        }

        String getPaletteGuid(int position) {
            return position >= 0 && position < paletteGuids.size() ? paletteGuids.get(position) : null;
        }

        // The row of the palette's first colour that the list holds; 0 (none) when no row matches.
        int indexOf(String paletteGuid, List<YMKPrimitiveData.ColorValues> applied) {
            int color = applied == null || applied.isEmpty() ? 0 : applied.get(0).getColor();
            for (int i = 1; i < colors.size(); ++i) {
                if (paletteGuids.get(i).equals(paletteGuid) && (color == 0 || colors.get(i).getColor() == color)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView swatch = view instanceof ImageView ? (ImageView) view
                    : (ImageView) LayoutInflater.from(context).inflate(R.layout.item_live_color, parent, false);
            YMKPrimitiveData.ColorValues color = colors.get(position);
            if (color == null) {
                swatch.setImageResource(R.drawable.live_color_none);
            } else {
                swatch.setImageDrawable(new android.graphics.drawable.ColorDrawable(color.getColor()));
            }
            swatch.setActivated(position == selected);
            return swatch;
        }
    }
}
