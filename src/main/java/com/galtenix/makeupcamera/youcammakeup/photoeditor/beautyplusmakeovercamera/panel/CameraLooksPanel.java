package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The live camera's looks (or, made with newEffectsPanel, its colour effects). applyLook makes
 * the request that puts a whole look on the camera.
 */
public class CameraLooksPanel extends BaseLiveMakeupPanel {
    private static final String ARG_EFFECTS = "EFFECTS";

    private View rootView;
    private boolean photoMode = true;

    public static CameraLooksPanel newEffectsPanel() {
        CameraLooksPanel panel = new CameraLooksPanel();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EFFECTS, true);
        panel.setArguments(args);
        return panel;
    }

    /**
     * The request that applies a look: one part per effect of the look's download (its feature,
     * palette, colours and strength), and the look itself, so the camera can tell which look it
     * shows. A look with no download, such as the original look, takes all makeup off.
     */
    public static ListenableFuture<ApplyEffectCtrl.ApplyResult> applyLook(ApplyEffectCtrl applyEffectCtrl, final YMKPrimitiveData.Look look) {
        if (look == null) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("look == null"));
        }
        final List<ApplyEffectCtrl.ApplyResult> parts = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : PanelDataCenter.getEffectsOfLook(look)) {
            parts.add(applyEffectCtrl.newBuilder()
                    .setBeautyMode(effect.getType())
                    .setPaletteGuid(effect.getPaletteGuid())
                    .setColors(effect.getColors())
                    .setIntensity(effect.getIntensity())
                    .setLook(look)
                    .build());
        }
        return Futures.<ApplyEffectCtrl.ApplyResult>immediateFuture(new ApplyEffectCtrl.CompositeApplyResult(parts) {
            @Override
            public YMKPrimitiveData.Look getLook() {
                return look;
            }
        });
    }

    public boolean isEffectsPanel() {
        return getArguments() != null && getArguments().getBoolean(ARG_EFFECTS, false);
    }

    // A photo is taken (rather than a video recorded) with what the panel applies.
    public void setPhotoMode(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public boolean isPhotoMode() {
        return photoMode;
    }

    // An event the camera was opened for shows its looks.
    public void showEvent() {
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getLiveTag() {
        return isEffectsPanel() ? "effect" : "look";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        if (isEffectsPanel()) {
            showEffects((ViewGroup) rootView);
        }
        return rootView;
    }

    // The colour effects in a row; a tapped one goes on the camera's live filter, the original
    // and natural ones take the effect off.
    private void showEffects(ViewGroup root) {
        final RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        final ColorEffectAdapter adapter = new ColorEffectAdapter(getActivity(), camera);
        adapter.setOnTriggerListener(adapter.getItemViewType(0), holder -> {
            ColorEffectAdapter.EffectItem item = adapter.getItem(holder.getItemPosition());
            camera.getEffectPipeline().getLiveMakeupCtrl().getFilter().setEffectMode(item.getEffectMode());
            return true;
        });
        list.setAdapter(adapter);
        root.addView(list);
    }

    protected int getLayoutId() {
        return R.layout.panel_camera_looks;
    }
}
