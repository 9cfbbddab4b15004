/*
 * Settings page for consultation mode with back, country and feedback rows. setupUI starts an
 * asynchronous fetch of the country list. When the fetch returns, it applies a country through
 * ConsultationCountryActivity.setCountry and reloads SKUs after a change. A failed or empty fetch
 * falls back to Locale.US without the reload. The country row opens ConsultationCountryActivity,
 * and refreshUI writes the current country name into the TextView that ButtonBinder returned for
 * that row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyberlink.beautycircle.model.Country;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequester;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ButtonBinder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.futures.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LocaleUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ConsultationSettingActivity extends SettingBaseActivity{

    /**
     * Label of the country row, assigned in setupUI; it stays null until then, which refreshUI
     * checks for.
     */
    private TextView countryTextView;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_consultation_setting;
    }

    @Override
    protected String getPageNameForLiveChat() {
        return "CONSULTATION_SETTING_PAGE_ACTIVITY";
    }

    @Override
    protected void setupUI() {
        // The back button is optional in the layout, so the listener is set only when the view
        // exists.
        if (findViewById(R.id.btn_setting_back) != null) {
            findViewById(R.id.btn_setting_back).setOnClickListener(this.backClickListener);
        }

        FutureUtils.addCallback(CountryParamHelper.fetchCountries(), new FutureCallback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> countryList) {
                // An empty list is treated as a download failure and routed to onFailure and its
                // US fallback.
                if (CollectionUtils.isEmpty((Collection<?>) countryList)) {
                    onFailure(new YMKNetworkAPI.DownloadFailedException());
                    return;
                }
                Country targetCountry;
                // A stored country code wins. The country is then rebuilt from the stored language
                // code and country code. Otherwise the first listed country is used.
                if (!TextUtils.isEmpty(CountryParamHelper.getCountryCode())) {
                    Locale locale = new Locale(CountryParamHelper.getLanguageCode(), CountryParamHelper.getCountryCode());
                    targetCountry = new Country(locale, LocaleUtils.getDefaultLocale());
                } else {
                    targetCountry = countryList.get(0);
                }
                // setCountry runs only when the stored country code differs, ignoring case, from
                // the target's code. Its callback then reloads SKUs with this activity.
                if (!CountryParamHelper.getCountryCode().equalsIgnoreCase(targetCountry.getCode())) {
                    ConsultationCountryActivity.setCountry(targetCountry, createBusySession(0L, 0), new Runnable() {
                        @Override
                        public void run() {
                            SkuRequester.loadSkus(ConsultationSettingActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Fallback for a failed fetch or an empty list: US is applied with a null
                // callback, so no SKU reload follows.
                ConsultationCountryActivity.setCountry(new Country(Locale.US, Locale.US), createBusySession(0L, 0), null);
            }
        });

        countryTextView = ButtonBinder.bindGoto(findViewById(R.id.btn_change_country), R.string.setting_countries, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ConsultationCountryActivity.class);
                ConsultationSettingActivity.this.startActivity(intent);
            }
        });

        ButtonBinder.bindGoto(findViewById(R.id.btn_send_feedback), R.string.setting_feedback, feedbackClickListener);

        findViewById(R.id.btn_send_feedback).setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        // Skips the update while countryTextView is still null, that is, before setupUI has bound
        // the country row.
        if(countryTextView != null){
            countryTextView.setText(CountryParamHelper.getCountryDisplayName());
        }
    }
}
