package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation;

import android.support.v4.app.Fragment;

/**
 * Base of the video consultation pages (the brand walls) the consultation screen shows in its
 * tabs; the screen tells the page when its tab is selected and when a gift has been received.
 */
public abstract class BaseConsultationFragment extends Fragment {

    /** The page's tab was selected, so the page is now seen. */
    public abstract void onTabSelected();

    /** The user received a gift (free call minutes), so the shown credit is out of date. */
    public abstract void onGiftReceived();
}
