/*
 * Runs the double-eyelid editing panel: a pattern grid and an intensity slider that both edit one
 * shared EditData record and then ask the Stylist to re-render. onActivityCreated first notes
 * whether a record already existed, then builds the slider, then the grid, and finally copies the
 * stored pattern and intensity into them. The slider must be built before the grid and before
 * initFromData, because selectPattern and the grid listener both use seekBarUnit. Grid taps and
 * templates go through applyPattern, which reports whether anything changed, and applyStyle
 * renders only when it did. Undo and redo events push the record back into the grid and the
 * slider.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.doubleeyelid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter.EditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;


public class DoubleEyelidPanel extends EditingSessionPanel {
    private RecyclerView recyclerView;

    private DoubleEyelidPatternAdapter adapter;

    private SeekBarUnit seekBarUnit;

    /**
     * True when the session had no eyelid record at creation; initFromData then keeps the slider
     * at 50 instead of the fresh record's intensity of 0.
     */
    private boolean noPreviousData;


    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.DOUBLE_EYELID;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_double_eyelid, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must be tested before initViews, because initFromData calls getEyelidData, which
        // creates and stores a record, after which this check would never be null.
        noPreviousData = getEditData().getEditData() == null;

        initViews();
    }


    @Override
    protected io.reactivex.Completable prepare(final Template template) {
        // Runs the template only when the Completable is subscribed, and it needs adapter and
        // seekBarUnit from initViews to already exist.
        return io.reactivex.Completable.fromRunnable((Runnable) () -> applyTemplate(template));
    }


    private void applyTemplate(Template template) {
        // An empty template guid leaves the current pattern and intensity untouched.
        if (!TextUtils.isEmpty(template.getGuid())) {
            selectPattern(template.getGuid());

            // The guid is read back from the adapter after selection. A guid equal to the current
            // one returns false and skips the render. A guid missing from the grid selects nothing.
            final String selectedGuid = adapter.getSelectedGuid();
            if (selectedGuid != null && applyPattern(selectedGuid)) {
                applyStyle(true, true);
            }
        }
    }


    private void initViews() {
        initSeekBar();
        initGrid();

        initFromData();
    }


    private void initSeekBar() {
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {

                Log.d("DoubleEyelidPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);

                // Calls to setProgress from code are ignored here, so only drags change the
                // record. While tracking, the render uses preview task info; on release it uses
                // the default info. Either way noSaveHistory is false.
                if (fromUser) {
                    setIntensity(progress);
                    applyStyle(false, !isTracking);
                }
            }
        };

        seekBarUnit.setWorkUnit(WorkUnits.forEditView(this).onStart());
        seekBarUnit.setProgress(50);
    }


    private void initGrid() {
        recyclerView = (RecyclerView) findView(R.id.theGridView);
        adapter = new DoubleEyelidPatternAdapter(this, recyclerView);

        // Shared by the "none" and pattern cells. The reset check must run before
        // setSelectedPosition, because it compares the old selection with the tapped one. Example:
        // old "" and tapped "x" sets the slider to 50, so applyPattern stores 50.
        ItemHolderBase.DeleteListener holderListener = holder -> {
            // Reset the intensity when moving from "none" to a pattern
            if (becameSelected(adapter.getSelectedGuid(), adapter.getItem(holder.getItemPosition()).getGuid())) {
                seekBarUnit.setProgress(50);
            }

            // Selecting first makes getSelectedGuid return the tapped item's guid.
            adapter.setSelectedPosition(holder.getItemPosition());

            if (applyPattern(adapter.getSelectedGuid())) {
                // Re-running selectPattern also updates the slider's visibility and scrolls the
                // grid.
                selectPattern(adapter.getSelectedGuid());
                applyStyle(true, true);
            }

            return true;
        };

        adapter.setOnTriggerListener(DoubleEyelidPatternAdapter.ViewType.NONE.ordinal(), holderListener);
        adapter.setOnTriggerListener(DoubleEyelidPatternAdapter.ViewType.PATTERN.ordinal(), holderListener);

        recyclerView.setAdapter(adapter);
    }


    private void initFromData() {
        EditData data = getEyelidData();
        selectPattern(data.getPatternGuid());

        // A fresh record holds 0, which would override the slider's default of 50.
        if (!noPreviousData) {
            seekBarUnit.setProgress(((int) data.getIntensity()));
        }
    }

    /**
     * True only when moving from the "none" guid "" to a real one. A null previous guid, meaning
     * nothing was selected, does not count.
     */
    private static boolean becameSelected(final String prevPatternGuid, final String currentPatternGuid) {
        return isEmpty(prevPatternGuid) && !isEmpty(currentPatternGuid);
    }


    /**
     * Only the empty string marks "none"; null is not treated as empty.
     */
    private static boolean isEmpty(String guid) {
        return "".equals(guid);
    }


    /**
     * Creates the record on first use (empty guid, intensity 0, black) and stores it in the
     * center, so all later calls share the same object.
     */
    private EditData getEyelidData() {
        final DataEditCenter center = getEditData();

        EditData data = center.getEditData();
        if (data == null) {
            data = new EditData("", 0, new YMKPrimitiveData.ColorValues(Color.BLACK));

            center.setEditData(data);
        }

        return data;
    }


    /**
     * The guid must be non-null, since equals is called on it. Returns false and changes nothing
     * when the guid matches the stored one. "None" stores intensity 0, while a pattern takes the
     * slider's current value.
     */
    private boolean applyPattern(final String patternGuid) {
        EditData data = getEyelidData();

        if (patternGuid.equals(data.getPatternGuid())) {
            return false;
        }

        data.setPatternGuid(patternGuid);
        final int intensity = isEmpty(patternGuid) ? 0 : seekBarUnit.getProgress();
        setIntensity(intensity);

        return true;
    }


    /**
     * Writes the value into both the color and the record, keeping the two in step.
     */
    private void setIntensity(final int intensity) {
        EditData data = getEyelidData();

        data.getColor().setIntensity(intensity);
        data.setIntensity(intensity);
    }


    /**
     * Cancels pending Stylist tasks first, so that only the latest settings render. Pattern
     * changes pass noSaveHistory true, and slider changes pass false.
     */
    private void applyStyle(final boolean noSaveHistory, final boolean synchronously) {
        final BeautifierTaskInfo info = (synchronously) ? BeautifierTaskInfo.builder().withDefaults().build() : BeautifierTaskInfo.builder().withPreview().build();

        Stylist.getInstance().cancelPendingTasks();

        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()), info)
            .setNoSaveHistory(noSaveHistory)
            .setCallback(Stylist.getInstance().historyCallback)
                .build());
    }


    /**
     * INVISIBLE hides the slider for "none" but keeps its layout space. Before the background load
     * finishes, only "none" is listed, so a stored pattern guid gives -1 and clears the highlight.
     */
    private void selectPattern(final String patternGuid) {
        final int indicatorVisible = isEmpty(patternGuid) ? View.INVISIBLE : View.VISIBLE;
        seekBarUnit.setVisibility(indicatorVisible);

        final int index = adapter.indexOf(patternGuid);

        if (index < 0) {
            adapter.clearActivatedPosition();
        } else {
            adapter.setSelectedPosition(index);

            ItemScroller.scrollTo(recyclerView, index);
        }
    }


    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        // Other image-state changes are ignored; only undo and redo re-sync the grid and slider
        // from the record.
        if (!event.isUndoRedo()) {
            return;
        }

        EditData data = getEyelidData();

        selectPattern(data.getPatternGuid());
        seekBarUnit.setProgress((int) data.getIntensity());
    }

    /**
     * One listener per panel, handed to the SKU panel through getSkuListener.
     */
    private final SkuPanel.SkuPanelListener eyelashesUnit = new DoubleEyelidPanelListener(this);

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return eyelashesUnit;
    }
}
