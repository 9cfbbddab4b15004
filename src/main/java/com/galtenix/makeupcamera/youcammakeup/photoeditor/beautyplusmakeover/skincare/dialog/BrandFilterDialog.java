/*
 * Lists the given brands through SkinDiaryBrandListingAdapter over a translucent full-screen
 * theme, with the passed brand marked as selected. A tap on a brand row adds to its clicked count,
 * reports it to the listener with apply true and dismisses; a tap on the root dismisses with no
 * call. The tallies are kept in the dialog's own copies of the passed maps, so callers read the
 * updated totals through the getters, not from the maps they passed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.BrandCount;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareBrand;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareBrandCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinDiaryBrandListingAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The brands the diary can recommend from, listed from the brand icon down; a tap picks one. It
 * counts, per brand, how often the list showed it and how often it was picked, adding to the
 * counts it was given.
 */
public class BrandFilterDialog extends Dialog {

    /** apply: the brand is chosen, not just previewed. */
    public interface OnBrandChosenListener {
        /**
         * This dialog calls it only with apply true.
         */
        void onBrandChosen(SkinCareBrand brand, boolean apply);
    }

    private final Activity activity;
    private final List<SkinCareBrand> brands;
    private final SkinCareBrand selected;
    private final SkinCareDaily.Score score;
    /**
     * Passed unchanged as the first ListSizing value, the other two being 0.
     */
    private final int top;
    private final Map<String, BrandCount> shownCounts;
    private final Map<String, BrandCount> clickedCounts;
    private final OnBrandChosenListener listener;

    public BrandFilterDialog(Activity activity, List<SkinCareBrand> brands, SkinCareBrand selected, SkinCareBrandCenter center,
                             SkinCareDaily.Score score, SkinCareDaily.SkinRecord record, int top,
                             Map<String, BrandCount> shownCounts, Map<String, BrandCount> clickedCounts, OnBrandChosenListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.brands = brands;
        this.selected = selected;
        this.score = score;
        this.top = top;
        // Copied so the increments go into maps this dialog owns and the getters return.
        this.shownCounts = new HashMap<>(shownCounts);
        this.clickedCounts = new HashMap<>(clickedCounts);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_brand_filter);
        RecyclerView list = (RecyclerView) findViewById(R.id.brandList);
        final SkinDiaryBrandListingAdapter adapter = new SkinDiaryBrandListingAdapter(activity, brands,
                new SkinDiaryBrandListingAdapter.ListSizing(top, 0, 0), score);
        // The +1 turns a brand index into an adapter position; for example, the brand at index 2
        // is marked at position 3. If selected is absent, indexOf gives -1 and position 0 is
        // marked.
        adapter.setSelectedPosition(brands.indexOf(selected) + 1);
        // Fires only for rows of the BRAND view type; the brand is read from the adapter item at
        // the holder's position.
        adapter.setOnTriggerListener(SkinDiaryBrandListingAdapter.ViewType.BRAND.ordinal(), holder -> {
            SkinCareBrand brand = adapter.getItem(holder.getItemPosition()).getBrand();
            BrandCount.increment(clickedCounts, brand);
            listener.onBrandChosen(brand, true);
            dismiss();
            return true;
        });
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Each brand passed in counts as shown once when the dialog is created, whether or not its
        // row is ever scrolled into view.
        for (SkinCareBrand brand : brands) {
            BrandCount.increment(shownCounts, brand);
        }
        findViewById(R.id.brandFilterRoot).setOnClickListener(v -> dismiss());
    }

    public Map<String, BrandCount> getShownCounts() {
        return shownCounts;
    }

    public Map<String, BrandCount> getClickedCounts() {
        return clickedCounts;
    }
}
