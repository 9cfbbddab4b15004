package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * A live camera panel whose patterns and colours are chosen apart: a row of patterns and a row of
 * colours, each choice applying the current pair to the camera. The subclass tells which rows
 * match what the camera applies.
 */
public abstract class BaseLivePatternPanel extends BaseLiveMakeupPanel {

    private View rootView;
    BaseColorAdapter colorAdapter;
    BasePatternAdapter patternAdapter;
    GridView colorListView;
    GridView patternListView;
    // What the live session holds of this feature.
    final DataBuilder dataBuilder = new DataBuilder();

    // Hears how each apply ended: the panel's SKU listener is told of a success.
    final FutureCallback<ApplyEffectCtrl.ApplyResult> eyelashesUnit = new FutureCallback<ApplyEffectCtrl.ApplyResult>() {
        @Override
        public void onSuccess(ApplyEffectCtrl.ApplyResult result) {
            getSkuPanelListener().onApplied();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("BaseLivePatternPanel", "apply failed", t);
        }
    };

    abstract BaseColorAdapter createPaletteAdapter();

    abstract BasePatternAdapter createPatternAdapter();

    // Applies the chosen colour with the chosen pattern, or takes the feature off without a colour.
    abstract void applyCurrentColor();

    // The pattern row that matches what the camera applies.
    abstract int getPatternSelection();

    // The colour row that matches what the camera applies, -1 for none.
    abstract int getColorSelection();

    // A pattern row was tapped; the row is busy until the subclass frees it.
    abstract void onItemClick(int position, BasePanel view);

    // A colour row was tapped.
    abstract void onPatternChanged(int position);

    abstract DataEditCenter.ColorEditData getColorEditData();

    public abstract SkuPanel.SkuPanelListener getSkuPanelListener();

    abstract int getLayoutId();

    void onPatternScrolled(int dx) {
    }

    void onNonePatternSelected() {
    }

    // Panels whose palette has a "none" colour of its own list it at getNoneColorPosition.
    protected boolean isPaletteEnabled() {
        return true;
    }

    // The pattern row a reset panel starts on.
    protected int getFirstPosition() {
        return 0;
    }

    protected int getNoneColorPosition() {
        return 0;
    }

    // No colour can be matched while the colour list has no rows.
    boolean shouldSkipColorSelection() {
        return colorAdapter == null || colorAdapter.getCount() == 0;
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
        return getSkuPanelListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        patternAdapter = createPatternAdapter();
        colorAdapter = createPaletteAdapter();
        patternListView = rootView.findViewById(R.id.livePatternList);
        colorListView = rootView.findViewById(R.id.liveColorList);
        patternListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        colorListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        patternListView.setAdapter(patternAdapter);
        colorListView.setAdapter(colorAdapter);
        patternListView.setOnItemClickListener((parent, view, position, id) -> {
            notifyItemClicked();
            ((BasePanel) view).setBusy(true);
            onItemClick(position, (BasePanel) view);
            getSkuPanelListener().onTryout();
            applyCurrentColor();
        });
        colorListView.setOnItemClickListener((parent, view, position, id) -> {
            notifyItemClicked();
            onPatternChanged(position);
            colorListView.setItemChecked(position, true);
            getSkuPanelListener().onTryout();
            applyCurrentColor();
        });
        colorListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int first;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != first) {
                    onPatternScrolled(firstVisibleItem - first);
                    first = firstVisibleItem;
                }
            }
        });
        showSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSkuPanelListener().onResume();
    }

    @Override
    public void onPause() {
        getSkuPanelListener().onPause();
        super.onPause();
    }

    // Marks the rows of what the camera applies: the pattern first, as the colour follows it.
    private void showSelection() {
        int pattern = getPatternSelection();
        patternAdapter.setSelection(pattern);
        patternListView.setItemChecked(pattern, true);
        int color = getColorSelection();
        colorAdapter.setSelection(color);
        if (color >= 0) {
            colorListView.setItemChecked(color, true);
        }
    }

    @Override
    protected void resetPanel() {
        patternAdapter.setSelection(getFirstPosition());
        patternListView.setItemChecked(getFirstPosition(), true);
        int color = isPaletteEnabled() ? getNoneColorPosition() : -1;
        colorAdapter.setSelection(color);
        colorListView.clearChoices();
        removeEffect();
    }

    // Takes the feature off the camera.
    void removeEffect() {
        CameraBasePanel.applyEffect(camera, getBeautyMode());
    }

    /**
     * A listener of the panel's SKU events that reports the feature's use when an item is tried.
     */
    public abstract class BasePanelListener extends SkuPanel.SkuPanelCallback {
        public abstract void onFeatureUsed();

        @Override
        public void onTryout() {
            onFeatureUsed();
        }
    }

    final class DataBuilder {
        DataEditCenter.ColorEditData getColorEditData() {
            return LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
        }
    }

    /**
     * The colours of a feature's palettes, one row each, and the row the user chose (-1: none).
     */
    public static class BaseColorAdapter extends BaseAdapter {
        protected final Activity activity;
        private final List<String> paletteIds = new ArrayList<>();
        private final List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
        private int selection = -1;

        public BaseColorAdapter(Activity activity, BeautyMode beautyMode) {
            this.activity = activity;
            for (String guid : LiveMakeupPanel.paletteIds(beautyMode)) {
                for (YMKPrimitiveData.ColorValues color : PanelDataCenter.getColors(PanelDataCenter.getPalette(guid))) {
                    paletteIds.add(guid);
                    colors.add(color);
                }
            }
        }

        public int getSelection() {
            return selection;
        }

        public void setSelection(int position) {
            selection = position;
            notifyDataSetChanged();
        }

        // A copy, so an apply may set its intensity; null outside the list.
        public YMKPrimitiveData.ColorValues getColor(int position) {
            return position >= 0 && position < colors.size() ? new YMKPrimitiveData.ColorValues(colors.get(position)) : null;
        }

        public String getPaletteId(int position) {
            return position >= 0 && position < paletteIds.size() ? paletteIds.get(position) : null;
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
                    : (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_live_color, parent, false);
            swatch.setImageDrawable(new android.graphics.drawable.ColorDrawable(colors.get(position).getColor()));
            swatch.setActivated(position == selection);
            return swatch;
        }
    }
}
