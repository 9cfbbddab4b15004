/*
 * Refreshes the stored user profile from the server and starts a collage template download.
 * syncConfig() sends the user-profile request with the NetworkSchedulers scheduler and the io
 * scheduler, then maps the response to a Boolean. The mapping compares the server version with the
 * stored one. Only when they differ does it clear the quick-launch settings, save the new version
 * and profile, and emit true. requestCollageTemplates() hands off to CollageTemplateRequest with
 * the PERFECT_STYLE id and the stored collage template version.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.UserProfileResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;

import java.io.File;
import java.util.List;

public class ConfigSyncRequests
{
    /**
     * The Single emits false when nothing changed; an error in the request or in the preference
     * writes reaches the subscriber as an error instead of a value.
     */
    public static io.reactivex.Single<Boolean> syncConfig()
    {
        return RequestBuilderHelper.requestUserProfile()
                .build(NetworkSchedulers.getScheduler(), io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<UserProfileResponse, Boolean>() {
                    @Override
                    public Boolean apply(UserProfileResponse o) throws Exception {
                        return updateUserProfile(o);
                    }

                    public Boolean updateUserProfile(UserProfileResponse userprofileResponse)
                            throws Exception {
                        // The stored version is compared with the server's; if they are equal, no
                        // preference is written.
                        if (!PreferenceHelper.getUserProfileVersion().equals(userprofileResponse.getVersion()))
                        {
                            // The quick-launch settings are cleared before the new version and
                            // profile are saved; the version is written first and then the
                            // profile.
                            QuickLaunchPreferenceHelper.QuickLaunchSettings.clear();
                            PreferenceHelper.setUserProfileVersion(userprofileResponse.getVersion());
                            PreferenceHelper.setUserProfile(userprofileResponse.getProfile());
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                });
    }

    /**
     * The empty strings and null fill the middle arguments; the stored collage template version is
     * passed so the request knows which version is already held.
     */
    public static io.reactivex.Single<List<File>> requestCollageTemplates()
    {
        return CollageTemplateRequest.request(SkuInfo.PERFECT_STYLE.getId(), "", "", null, PreferenceHelper.getCollageTemplateVersion());
    }
}
