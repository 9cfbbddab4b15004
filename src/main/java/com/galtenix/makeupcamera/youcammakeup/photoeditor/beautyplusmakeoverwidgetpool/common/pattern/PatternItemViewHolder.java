package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.pattern;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;

/**
 * A row of a pattern strip: the pattern's thumbnail picture.
 */
public class PatternItemViewHolder extends ItemHolderBase.BaseViewHolder {
    public PatternItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    // The thumbnail file is shown when the row has a thumbnail view; rows without a picture stay
    // as their layout draws them.
    public void bind(@Nullable String thumbnail) {
        ImageView view = findView(R.id.patternItemThumbnail);
        if (view != null && !TextUtils.isEmpty(thumbnail)) {
            view.setImageBitmap(BitmapFactory.decodeFile(thumbnail));
        }
    }
}
