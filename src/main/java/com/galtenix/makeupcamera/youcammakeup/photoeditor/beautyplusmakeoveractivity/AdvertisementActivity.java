/*
 * Lists the ad setup for six fixed placement keys as rows under a "advertisement info" title, one
 * row per key in call order. Each row's summary is HTML built from that key's ad info: every
 * non-empty network id adds a two-line block naming the type and the id. The HTML is rendered
 * through Html.fromHtml into a PreferenceView, which is appended to the list layout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.cyberlink.beautycircle.BaseActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdInfoHelper;

import widget.PreferenceView;

public class AdvertisementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_info);
        showAdInfo();
        // The title is set after the rows are added; the two steps do not depend on each other.
        setTopBarTitle(R.string.test_setting_advertisement_info);
    }

    public void showAdInfo() {
        LinearLayout listAdInfo = (LinearLayout) findViewById(R.id.list_ad_info);
        // Each key is looked up on its own; a key with no info still gets a row, just with an
        // empty summary.
        addAdRow(AdController.getAdInfo("ymk_android_leaveapp_ad5"), listAdInfo, R.string.ad_back_key);
        addAdRow(AdController.getAdInfo("ymk_android_result_page_ad6"), listAdInfo, R.string.ad_result_page);
        addAdRow(AdController.getAdInfo("ymk_android_photopicker_ad5"), listAdInfo, R.string.ad_library_picker);
        addAdRow(AdController.getAdInfo("ymk_android_launcher_banner_ad2"), listAdInfo, R.string.ad_launcher_top_banner);
        addAdRow(AdController.getAdInfo("ymk_android_launcher_card_ad1"), listAdInfo, R.string.ad_launcher_live_card);
        addAdRow(AdController.getAdInfo("ymk_android_launcher_tile_ad4"), listAdInfo, R.string.ad_launcher_tile);
    }

    private void addAdRow(AdInfoHelper.AdInfo adInfo, LinearLayout listAdInfo, int title) {
        StringBuilder sb = new StringBuilder();
        // Each block is checked on its own, so one row can stack several networks when more than
        // one id is set.
        if (null != adInfo && !TextUtils.isEmpty(adInfo.facebookId)) {
            sb.append("Ad type : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append("facebook");
            sb.append("</b></font>");
            sb.append("<br>");
            sb.append("Facebook id : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append(adInfo.facebookId);
            sb.append("</b></font>");
            sb.append("<br>");
        }
        if (null != adInfo && !TextUtils.isEmpty(adInfo.googleId)) {
            sb.append("Ad type : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append("google");
            sb.append("</b></font>");
            sb.append("<br>");
            sb.append("Google id : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append(adInfo.googleId);
            sb.append("</b></font>");
            sb.append("<br>");
        }
        if (null != adInfo && !TextUtils.isEmpty(adInfo.intowowId)) {
            sb.append("Ad type : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append("intowow");
            sb.append("</b></font>");
            sb.append("<br>");
            sb.append("Intowow id : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append(adInfo.intowowId);
            sb.append("</b></font>");
            sb.append("<br>");
        }
        // Only mediationId gates this block; mediationType is printed as the type label without
        // its own check.
        if (null != adInfo && !TextUtils.isEmpty(adInfo.mediationId)) {
            sb.append("Ad type : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append(adInfo.mediationType);
            sb.append("</b></font>");
            sb.append("<br>");
            sb.append("Banner mediationId id : ");
            sb.append("<font color=\"#0000ff\"><b>");
            sb.append(adInfo.mediationId);
            sb.append("</b></font>");
            sb.append("<br>");
        }

        // The summary keeps the blue bold font tags and line breaks because it is parsed as HTML
        // rather than set as plain text.
        PreferenceView preferenceView = new PreferenceView.Builder(this)
                .title(title)
                .summary(Html.fromHtml(sb.toString()))
                .layout(R.layout.pf_preference_long_view)
                .build();
        listAdInfo.addView(preferenceView);
    }
}
