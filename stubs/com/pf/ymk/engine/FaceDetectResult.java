// Stand-in for the outside library com.pf.ymk.engine: what face detection found on a photo.
package com.pf.ymk.engine;

import android.graphics.Rect;

import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.google.common.base.Optional;

public class FaceDetectResult {
    private final FaceInfo face;

    // face is null when none was found.
    public FaceDetectResult(FaceInfo face) {
        this.face = face;
    }

    public Optional<Rect> getFaceRect() {
        if (face == null || face.getFaceRect() == null) {
            return Optional.absent();
        }
        FaceRect r = face.getFaceRect();
        return Optional.of(new Rect(r.getLeft(), r.getTop(), r.getRight(), r.getBottom()));
    }
}
