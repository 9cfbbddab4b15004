/*
 * Builds, right away and without a provider, a URL asking what has changed since a given time. It
 * carries the common parameters, app version, uma id and the lastModified value.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.UMAUniqueID;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.UrlBuilder;

public class ModifiedSinceRequests {

    /**
     * The builder holds values as of this call, unlike the deferred providers in the other request
     * classes.
     */
    public static UrlBuilder modifiedSinceRequest( final long lastModified )
    {
        final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getModifiedSinceUrl() );
        YMKNetworkAPI.appendCommonParams( params );
        // The keys appversion and umaID differ in case from appVersion and umaId in
        // BannerRequests, and they are sent exactly as spelled.
        params.appendParam( "appversion", Value.getAppVersion() );
        params.appendParam( "umaID", UMAUniqueID.getId( Globals.getInstance().getApplicationContext() ) );
        // Sent in decimal form: for example, 1500 becomes "1500".
        params.appendParam( "lastModified" , Long.toString( lastModified ) );
        return params;
    }
}
