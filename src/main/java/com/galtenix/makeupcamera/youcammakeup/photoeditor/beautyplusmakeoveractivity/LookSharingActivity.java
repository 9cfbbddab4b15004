package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

/**
 * Shares a look (the "Guid" extra): the apps the user picks get a link that opens the look in
 * the app to try it.
 */
public class LookSharingActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String guid = getIntent().getStringExtra("Guid");
        if (guid != null) {
            Uri link = new Uri.Builder().scheme(getString(R.string.appscheme)).authority(getString(R.string.host_trylooks))
                    .appendQueryParameter("Guid", guid).build();
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.toString());
            startActivity(Intent.createChooser(share, null));
        }
        finish();
    }
}
