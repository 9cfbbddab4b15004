// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): the image codec,
// here the platform's JPEG encoder, with the EXIF fields written after.
package com.cyberlink.youcammakeup.jniproxy;

import android.graphics.Bitmap;

import com.android.camera.exif.ExifInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UIImageCodec {
    /** Opens the file an encode writes. */
    public interface OutputStreamProvider {
        OutputStream open(String path) throws FileNotFoundException;
    }

    private OutputStreamProvider provider = FileOutputStream::new;

    public void setOutputStreamProvider(OutputStreamProvider provider) {
        this.provider = provider;
    }

    /** Encodes the buffer to path as JPEG at the param's quality, then writes exif when given. */
    public UIImageCodecErrorCode encode(String path, UIImageBuffer buffer, UIImageEncodeParam param, ExifInterface exif) {
        Bitmap bitmap = buffer == null ? null : buffer.getBitmap();
        if (bitmap == null || param == null) {
            return UIImageCodecErrorCode.UIIMGCODEC_INVALID_PARAM;
        }
        try (OutputStream out = provider.open(path)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, param.getQuality(), out)) {
                return UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL;
            }
        } catch (FileNotFoundException e) {
            return UIImageCodecErrorCode.UIIMGCODEC_OPEN_FAILED;
        } catch (IOException e) {
            return UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL;
        }
        if (exif != null) {
            try {
                exif.writeExif(path);
            } catch (IOException e) {
                return UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL;
            }
        }
        return UIImageCodecErrorCode.UIIMGCODEC_NOERROR;
    }
}
