package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.pf.common.utility.Log;

import java.io.Serializable;

/**
 * Opened from a sponsored SKU's "more info" button: it takes the customer to try the sponsored
 * item on in the camera (the try-it link in "URL_CONTENT"), then closes.
 */
public class SponsorConsultActivity extends Activity {
    public static final String EXTRA_URL_CONTENT = "URL_CONTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable content = getIntent().getSerializableExtra(EXTRA_URL_CONTENT);
        if (content instanceof SkuTemplateUtils.SkuTryItUrl) {
            try {
                ActionUrlHelper.startActivityByActionUrl(content.toString(), this, null);
            } catch (RuntimeException e) {
                // A link this app can't open leaves the customer where they were.
                Log.e("SponsorConsultActivity", "can't open " + content, e);
            }
        }
        finish();
    }
}
