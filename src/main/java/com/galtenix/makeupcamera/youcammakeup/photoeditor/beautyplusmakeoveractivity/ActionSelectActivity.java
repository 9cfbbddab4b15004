/*
 * Shows a small chooser that routes a redirect URL, taken with an optional "OldIntent" from the
 * launching intent, either to the photo library or to the camera. If the URL's first path segment
 * equals the tryMakeupCollection string, both choices open the try-makeup collection instead, in
 * "Edit" or "Live" mode. After the first layout, the chooser is placed just above, or else just
 * below, a try-it rectangle read from the URL's query parameters, and is centred on screen when
 * those cannot be read. Any choice or a tap outside finishes the activity with a fade.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;

import java.util.List;

public class ActionSelectActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionselect);

        // get passed-in parameters
        Intent intent = getIntent();
        // A missing or malformed URL makes the handlers below fail into their catch blocks; the
        // finally blocks still close the screen.
        final String redirectUrl = intent.getStringExtra("RedirectUrl");
        final Intent oldIntent = intent.getParcelableExtra("OldIntent");

        View button = findViewById(R.id.itemPhotoLibrary);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        List<String> segments = uri.getPathSegments();
                        // The empty check guards segments.get(0); a URL with no path takes the
                        // plain photo-library route.
                        if (!CollectionUtils.isEmpty(segments) && getString(R.string.tryMakeupCollection).equals(segments.get(0))) {
                            ActionUrlHelper.openTryMakeupCollection(ActionSelectActivity.this, uri, "Edit", oldIntent);
                        } else {
                            ActionUrlHelper.openPhotoLibrary(ActionSelectActivity.this, uri, oldIntent);
                        }
                    } catch (Throwable ex) {
                        Log.e("ActionSelectActivity", "", ex);
                    } finally {
                        // Runs on success and on failure, so a tap always dismisses the chooser.
                        closeWithFade();
                    }
                }
            });
        }

        button = findViewById(R.id.itemTakePhoto);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        List<String> segments = uri.getPathSegments();
                        // Same routing as the library button, but the collection opens in "Live"
                        // mode and the fallback is the camera.
                        if (!CollectionUtils.isEmpty(segments) && getString(R.string.tryMakeupCollection).equals(segments.get(0))) {
                            ActionUrlHelper.openTryMakeupCollection(ActionSelectActivity.this, uri, "Live", oldIntent);
                        } else {
                            ActionUrlHelper.openCamera(ActionSelectActivity.this, uri, oldIntent);
                        }
                    } catch (Throwable ex) {
                        Log.e("ActionSelectActivity", "", ex);
                    } finally {
                        closeWithFade();
                    }
                }
            });
        }

        final View buttonWrap = findViewById(R.id.item_wrap_photo);
        if (buttonWrap != null) {
            ViewTreeObserver observer = buttonWrap.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so positioning runs only once, on the first layout pass, when
                    // the wrap's width and height are known.
                    buttonWrap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        Uri uri = Uri.parse(redirectUrl);
                        String _tryItPositionX = uri.getQueryParameter("_tryItPositionX");
                        String _tryItPositionY = uri.getQueryParameter("_tryItPositionY");
                        String _tryItWidth = uri.getQueryParameter("_tryItWidth");
                        String _tryItHeight = uri.getQueryParameter("_tryItHeight");

                        // Any coordinate that is absent or fails to parse throws here and sends
                        // control to the centred fallback in the catch block.
                        int x = Integer.parseInt(ActivityHelper.normalize(_tryItPositionX));
                        int y = Integer.parseInt(ActivityHelper.normalize(_tryItPositionY));
                        int tryItWidth = Integer.parseInt(ActivityHelper.normalize(_tryItWidth));
                        int tryItHeight = Integer.parseInt(ActivityHelper.normalize(_tryItHeight));

                        // Centres the wrap horizontally over the try-it area: x=100, width=200 and
                        // a wrap width of 160 give 100 + 100 - 80 = 120.
                        x = x + tryItWidth / 2 - buttonWrap.getWidth() / 2;
                        // Candidate top edge leaves a t2dp gap above the area: y=500 with a wrap
                        // height of 150 gives 350 minus that gap.
                        int top = y - buttonWrap.getHeight() - ResourceUtils.getDimensionPixelSize(R.dimen.t2dp);

                        // Place above the try-it area if there is room, otherwise below it
                        if (top >= 0) {
                            buttonWrap.setX(x);
                            buttonWrap.setY(top);
                        } else {
                            // When the wrap would be clipped at the top of the screen, it moves
                            // below the area with the rotated background and the same t2dp gap.
                            buttonWrap.setBackgroundResource(R.drawable.bg_actionselect_rotate);
                            buttonWrap.setX(x);
                            buttonWrap.setY(y + tryItHeight + ResourceUtils.getDimensionPixelSize(R.dimen.t2dp));
                        }
                    } catch (Exception ex) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // The default background is set explicitly so the fallback never keeps the
                        // rotated one.
                        buttonWrap.setBackgroundResource(R.drawable.bg_actionselect);

                        // Integer division centres the wrap on the full display, e.g. (1080 - 160)
                        // / 2 = 460.
                        buttonWrap.setX((metrics.widthPixels - buttonWrap.getWidth()) / 2);
                        buttonWrap.setY((metrics.heightPixels - buttonWrap.getHeight()) / 2);
                    }
                }
            });
        }

        final View buttonOutside = findViewById(R.id.itemOutside);
        if (buttonOutside != null) {
            buttonOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeWithFade();
                }
            });
        }
    }

    private void closeWithFade() {
        finish();
        // Called after finish(); no enter animation is used, and the closing screen fades out.
        overridePendingTransition(0, R.anim.fade_out_faster);
    }
}
