package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern list of a live makeup panel: one row per installed pattern of the feature, in the
 * order they were installed, and the row the user chose. Subclasses make the row views.
 */
public abstract class BasePatternAdapter extends BaseAdapter {

    protected final Context context;
    protected final BeautyMode beautyMode;
    protected final ColorTemplateLoader imageLoader;
    protected final List<BasePanel.PatternInfo> items = new ArrayList<>();
    private int selection = -1;

    protected BasePatternAdapter(Activity activity, BeautyMode beautyMode) {
        this.context = activity;
        this.beautyMode = beautyMode;
        this.imageLoader = ColorTemplateLoader.forActivity(activity);
        loadItems();
    }

    // Fills items; subclasses may put rows of their own before or instead of these.
    protected void loadItems() {
        for (String guid : getPatternGuids(beautyMode)) {
            YMKPrimitiveData.Pattern pattern = PanelDataCenter.findPattern(guid);
            if (pattern != null) {
                items.add(new BasePanel.PatternInfo(pattern));
            }
        }
    }

    protected List<String> getPatternGuids(BeautyMode mode) {
        return PanelDataCenter.getFeaturePatternIds(mode);
    }

    public BasePanel.PatternInfo getPattern(int position) {
        return items.get(position);
    }

    // The row of the pattern, -1 when the list has none of that guid.
    public int indexOf(String patternGuid) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).patternId.equals(patternGuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPattern(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The chosen row, -1 when none is.
    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        setSelection(position, true);
    }

    // Redraws the rows only when asked, so a caller can choose a row before the list is shown.
    public void setSelection(int position, boolean refresh) {
        selection = position;
        if (refresh) {
            notifyDataSetChanged();
        }
    }
}
