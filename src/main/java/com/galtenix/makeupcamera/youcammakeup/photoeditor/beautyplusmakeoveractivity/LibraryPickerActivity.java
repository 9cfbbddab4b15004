package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryViewFragment;

/**
 * The photo library ("Photo Makeup"): the albums of the device, then the photos of one; the photo
 * picked opens in the editor. What the page was opened with (a look to try, say) goes on to the
 * editor.
 */
public class LibraryPickerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_picker);
    }

    // fileId: the media store id of the photo's file.
    public void onPhotoPicked(long fileId) {
        String path = AppDatabases.getInfoDao().getFilePath(fileId);
        if (path == null) {
            return;
        }
        StatusManager.getInstance().setImagePath(path);
        StatusManager.getInstance().setImageId(fileId, StatusManager.uniqueId);
        Intent intent = new Intent(this, EditViewActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setData(getIntent().getData());
        intent.putExtra(EditViewActivity.EXTRA_IMAGE_ID, fileId).putExtra(EditViewActivity.EXTRA_IMAGE_PATH, path);
        startActivity(intent);
    }

    @Override
    protected boolean handleBackPress() {
        LibraryViewFragment fragment = (LibraryViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        return fragment != null && fragment.onBackPressed();
    }
}
