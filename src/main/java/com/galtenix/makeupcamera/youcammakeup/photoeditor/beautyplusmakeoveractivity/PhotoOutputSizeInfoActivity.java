/*
 * Debug screen that lists photo output sizes and related device limits as label and value rows.
 * onCreate sets the layout first, then appends the rows to one list and sets the title. The rows
 * are one per photo quality, then the maximum GPU texture length, the device texture size, the
 * biggest camera resolution and the memory criteria. It reuses the row builder from
 * TestSettingActivity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyberlink.beautycircle.BaseActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.PhotoQuality;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.DeviceInfo;

public class PhotoOutputSizeInfoActivity extends BaseActivity {

    /**
     * Needs the content view set first, as onCreate does; otherwise the list lookup finds no view.
     * Rows are appended in the order built here.
     */
    public void addSizeInfoRows() {
        LinearLayout list = (LinearLayout) findViewById(R.id.list_output_size_info);
        for (PhotoQuality quality: PhotoQuality.getAll()) {
            View item = new TestSettingActivity.TestSettingItemBuilder(this)
                    .title(quality.getTitleResId())
                    .value(PhotoQuality.getSize(quality)+"")
                    .build();
            list.addView(item);
        }
        View maxTextureLength = new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_max_length_between_GPU_texture)
                .value(PhotoQuality.getMaxTextureLength()+"")
                .build();
        list.addView(maxTextureLength);
        View biggestTextureSize = new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_device_texture_size)
                .value(DeviceInfo.getTextureSize()+"")
                .build();
        list.addView(biggestTextureSize);
        View biggestResolution = new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_camera_biggest_resolution)
                .value(QuickLaunchPreferenceHelper.getCameraBiggestResolution(0)+"")
                .build();
        list.addView(biggestResolution);
        View memory_criteria = new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_memory_criteria)
                .value(PhotoQuality.MemoryCriteria.getCriteria().name())
                .build();
        list.addView(memory_criteria);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_output_size_info);
        // Called after setContentView, because it looks up the list inside that layout.
        addSizeInfoRows();
        setTopBarTitle(R.string.test_setting_title_photo_output_size);
    }

}
