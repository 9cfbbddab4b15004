/*
 * Read-only screen that lists content format versions. onCreate sets the layout, fills its list
 * container through populateVersionInfo, and then sets the top bar title. Each row is built with
 * TestSettingActivity.TestSettingItemBuilder from a title resource and a string value.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.cyberlink.beautycircle.BaseActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;

public class ContentVersionInfoActivity extends BaseActivity {
    public void populateVersionInfo(){
        // Rows are appended in call order, so the makeup version comes first. Only that value is
        // read from TemplateUtils; the other three are fixed strings.
        LinearLayout contentVersionInfoLayout = findViewById(R.id.list_content_version_info);
        contentVersionInfoLayout.addView(new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_makeup_version)
                .value(TemplateUtils.makeupVersion+"")
                .build());

        contentVersionInfoLayout.addView(new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_sku_format_version)
                .value("4.0")
                .build());

        contentVersionInfoLayout.addView(new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_makeup_collection_version)
                .value("4.0")
                .build());

        contentVersionInfoLayout.addView(new TestSettingActivity.TestSettingItemBuilder(this)
                .title(R.string.test_setting_sku_set_version)
                .value("2.0")
                .build());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before populateVersionInfo runs, otherwise findViewById finds no
        // list container to add rows to.
        setContentView(R.layout.activity_content_version_info);
        populateVersionInfo();
        setTopBarTitle(R.string.test_setting_content_version_info);
    }
}
