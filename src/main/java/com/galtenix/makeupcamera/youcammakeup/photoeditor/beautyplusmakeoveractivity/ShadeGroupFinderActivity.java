package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ShadeFinderUtils;

import java.util.List;
import java.util.Map;

/**
 * Debug screen from the test settings: the shade groups the shade finder knows for each SKU item.
 */
public class ShadeGroupFinderActivity extends TestInfoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<ShadeFinderUtils.ShadeFinderCategory>> entry : ShadeFinderUtils.Companion.getItemCategories().entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        showText(text.length() > 0 ? text : "No shade data loaded");
    }
}
