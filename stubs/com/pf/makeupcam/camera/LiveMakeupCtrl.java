// Stand-in for the outside library com.pf.makeupcam: live makeup rendering control and photo capture of the preview.
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveMakeupCtrl {
    private static final AtomicInteger applying = new AtomicInteger();

    /**
     * True while an effect is being applied to the preview.
     */
    public static boolean isApplying() {
        return applying.get() > 0;
    }

    public static void beginApply() {
        applying.incrementAndGet();
    }

    public static void endApply() {
        applying.decrementAndGet();
    }

    /**
     * A captured preview frame with the makeup that was on it.
     */
    public static class CaptureResult {
        public final Bitmap bitmap;
        public final boolean hasMakeup;
        public final List<ApplyEffectCtrl.ApplyResult> makeupItems;

        public CaptureResult(Bitmap bitmap, List<ApplyEffectCtrl.ApplyResult> makeupItems) {
            this.bitmap = bitmap;
            this.makeupItems = Collections.unmodifiableList(new ArrayList<>(makeupItems));
            this.hasMakeup = !makeupItems.isEmpty();
        }
    }
}
