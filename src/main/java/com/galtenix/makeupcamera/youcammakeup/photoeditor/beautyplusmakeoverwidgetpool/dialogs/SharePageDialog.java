/*
 * A dialog fragment that shows the photo at the path given to setImage, with a share button and a
 * close button. The setters are meant to be called before the view is built, because onCreateView
 * reads the path and the saved note only then. Sharing hands ShareOptionsDialog the photo's file
 * Uri and an empty title, and shows it through this fragment's manager.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseDialogFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;

import java.io.File;

/**
 * The result page of a shot: the saved photo, with a share button that offers the share targets
 * (ShareOptionsDialog). The "saved" note shown while it opens is closed once it shows.
 */
public class SharePageDialog extends BaseDialogFragment {
    private String imagePath;
    private String lookGuid;
    private boolean fromCamera;
    private boolean liveCapture;
    /**
     * Kept only until the view is built. There it is closed and the field cleared, so a rebuilt
     * view doesn't close it a second time.
     */
    private LoadingDialog savedDialog;

    public void setImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImage() {
        return imagePath;
    }

    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }

    public void setLiveCapture(boolean liveCapture) {
        this.liveCapture = liveCapture;
    }

    public void setSavedDialog(LoadingDialog savedDialog) {
        this.savedDialog = savedDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_page, container, false);
        // The file is decoded when the view is built. With no path set, the image view keeps
        // whatever its layout shows.
        if (imagePath != null) {
            ((ImageView) view.findViewById(R.id.sharePageImage)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        view.findViewById(R.id.sharePageShare).setOnClickListener(v -> share());
        view.findViewById(R.id.sharePageClose).setOnClickListener(v -> dismissAllowingStateLoss());
        if (savedDialog != null) {
            savedDialog.close();
            savedDialog = null;
        }
        return view;
    }

    private void share() {
        // With no path there is nothing to share, and with no fragment manager the options dialog
        // can't be shown, so either case ignores the tap.
        if (imagePath == null || getFragmentManager() == null) {
            return;
        }
        Bundle args = new Bundle();
        // DEFAULT's title is the empty string, and ShareOptionsDialog treats an empty title as
        // none and shows its own default title.
        args.putString("BUNDLE_KEY_TITLE", ShareOptionsDialog.ShareType.DEFAULT.title);
        // A file Uri built from the saved path. It is the only Uri the options dialog gets, and it
        // is passed on as a one-item list when a target is picked.
        args.putParcelable("BUNDLE_KEY_URI", Uri.fromFile(new File(imagePath)));
        ShareOptionsDialog dialog = new ShareOptionsDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "ShareOptionsDialog");
    }
}
