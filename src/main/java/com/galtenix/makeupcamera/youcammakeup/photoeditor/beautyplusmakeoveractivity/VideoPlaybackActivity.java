package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

/**
 * Plays the film the list put in StatusManager. Films are hosted videos (e.g. Youtube), so the
 * system's viewer for the film's link plays it; this page closes once it has handed it over.
 */
public class VideoPlaybackActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilmEntity film = StatusManager.getInstance().getCurrentFilm();
        if (film != null && film.getLinkUri() != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, film.getLinkUri()));
            } catch (ActivityNotFoundException e) {
                Log.e("VideoPlaybackActivity", "no player for " + film.getLinkUri(), e);
            }
        }
        finish();
    }
}
