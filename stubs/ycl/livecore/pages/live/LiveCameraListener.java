// Stand-in for the outside library ycl.livecore (live streaming): the host screen of a stream, which the stream's "try it" opens the makeup camera over.
package ycl.livecore.pages.live;

import android.content.Intent;

public interface LiveCameraListener {
    // The camera opens over the stream with the intent's SKU or look.
    void enterLiveMode(Intent intent);

    // Back to the stream.
    void exitLiveMode();
}
