/*
 * Decodes an image at a file path into a Bitmap through BitmapUtils, with a shorter overload that
 * passes BitmapUtils' default decode options. A null path returns null without decoding.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.BitmapUtils;

public class BitmapLoader {

    public static Bitmap load(Context context, String path){
        return load(context, path, BitmapUtils.DEFAULT_OPTIONS);
    }
    public static Bitmap load(Context context, String path, BitmapFactory.Options options){
        Bitmap bitmap = null;
        if(path == null) {
            return null;
        }else{
            try {
                bitmap = BitmapUtils.decode(context, path, options);
            } catch (OutOfMemoryError error) {
                Log.e("BitmapUtilsWrapper", "",
                        error);
                RestartService.restart(Globals.getAppContext(),
                        R.string.memory_low_cannot_apply);
            }

            return bitmap;
        }
    }

}
