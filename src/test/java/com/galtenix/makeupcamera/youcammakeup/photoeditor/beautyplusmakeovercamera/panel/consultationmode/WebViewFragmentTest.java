/*
 * Checks that the web view fragment loads the URL from its arguments with an http scheme added and
 * its source appended as a utm_source query parameter. The fragment is attached to a bare
 * activity's content view with commitNow. The main looper is then idled so that any posted load
 * has run before the web view's last loaded URL is read.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @Test
    public void showsItsPageTaggedWithWhereItWasOpenedFrom() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("WebViewFragment_PARAM_WEB_URL", "shop.example/brand?id=7");
        args.putString("WebViewFragment_WEB_URL_SOURCE", "consultation");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        WebView webView = fragment.getView().findViewById(R.id.web_view);
        // The given URL already carries ?id=7, so the expected source parameter follows it after
        // an &.
        assertEquals("http://shop.example/brand?id=7&utm_source=consultation", shadowOf(webView).getLastLoadedUrl());
    }
}
