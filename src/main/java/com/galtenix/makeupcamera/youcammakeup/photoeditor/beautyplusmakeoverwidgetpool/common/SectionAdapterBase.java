package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A pattern strip whose first section is the "none" row, then the patterns.
 */
public abstract class SectionAdapterBase extends PatternAdapterBase<PatternAdapterBase.PatternItem, PatternAdapterBase.PatternViewHolder> {
    // The "none" row: the strip's original row.
    protected final PatternAdapterBase.PatternItem noneItem = originalItem;

    protected SectionAdapterBase(@NonNull Fragment fragment, @Nullable RecyclerView recyclerView, @NonNull List<? extends ViewTypes.ViewTypeFactory<? extends PatternAdapterBase.PatternViewHolder>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }
}
