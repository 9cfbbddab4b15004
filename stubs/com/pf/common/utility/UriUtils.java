// Stand-in for the outside library com.pf.common: file Uris as content Uris of the app's FileProvider.
package com.pf.common.utility;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pf.common.AppContext;

import java.io.File;

public final class UriUtils {

    private UriUtils() {
    }

    // Needs a FileProvider with authority "<package>.fileprovider"; other Uris are returned as they are.
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        Context c = AppContext.get();
        return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(uri.getPath()));
    }
}
