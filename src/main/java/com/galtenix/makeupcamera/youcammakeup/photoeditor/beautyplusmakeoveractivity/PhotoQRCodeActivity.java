/*
 * Shows a source photo next to a QR code for it. The code's URI comes from an intent extra, else
 * from a static cache keyed by image URI. Failing both, the image is uploaded, a QR code is made
 * from the returned URI, cached and shown. Any failure shows an error layout after one second, and
 * tapping it retries the load. Views, the back button and the QR load are set up again on every
 * onResume.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKPhoto_QrcodeEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import w.LoadingCircleView;

/**
 * Show the original photo and the qr code of source image.
 */
public class PhotoQRCodeActivity extends BaseFragmentActivity {

    /**
     * Static, so all instances share it for the life of the process; clearCache empties it.
     * Entries are added only after a non-null image was uploaded and its code created.
     */
    private static final Map<Uri, Uri> urlCache = new HashMap<>();

    private View errorLayout;
    private View contentLayout;
    private LoadingCircleView loadingView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_qr_code);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatusManager.getInstance().setCurrentView("photoQRCode");
        Globals.getInstance().setLastPage(null);

        // Runs on every resume, so each return to the screen rebinds the back button, reloads the
        // source image and loads the QR code again.
        initViews();
    }

    private void initViews() {
        errorLayout = findViewById(R.id.photoQRCodeErrorLayout);
        contentLayout = findViewById(R.id.photoQRCodeContentLayout);
        loadingView = (LoadingCircleView) findViewById(R.id.photoQRCodeLoadingLayout);
        findViewById(R.id.photoQRCodeBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When this activity is alone in its task, the launcher is opened first, so
                // finishing does not leave the app with no screen.
                if (isTaskRoot()) {
                    final Intent intent = new Intent(PhotoQRCodeActivity.this, LauncherActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        final Uri imageUri = getIntent().getParcelableExtra("KEY_IMAGE_URI");
        showSourceImage(imageUri);

        loadQrCode();
    }

    private void loadQrCode() {
        // The spinner is hidden again only in showQrCode.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();

        // A URI passed in the intent wins over the cache and the network.
        Uri qrCodeUri = getIntent().getParcelableExtra("KEY_QR_CODE_URI");
        if (qrCodeUri == null) {
            final Uri imageUri = getIntent().getParcelableExtra("KEY_IMAGE_URI");
            // A cache hit skips both network calls; opening the same image a second time shows the
            // stored URI at once.
            if (urlCache.containsKey(imageUri)) {
                qrCodeUri = urlCache.get(imageUri);
                showQrCode(qrCodeUri);
            } else {
                fetchQrCode(imageUri);
            }
        } else {
            showQrCode(qrCodeUri);
        }
    }

    private void showQrCode(final Uri uri) {
        ((ImageView)findViewById(R.id.photoQRCodeContentImage)).setImageURI(uri);
        loadingView.setVisibility(View.GONE);
        // The show event is sent on every display, including cache hits and retries.
        reportShowEvent();
    }

    private void reportShowEvent() {
        final YMKPhoto_QrcodeEvent.Source source = YMKPhoto_QrcodeEvent.Source.fromIntent(getIntent());
        // No event is sent when the intent carries no source that fromIntent recognises.
        if (source != null) {
            new YMKPhoto_QrcodeEvent.Builder(YMKPhoto_QrcodeEvent.Operation.SHOW, source).send();
        }
    }

    private void fetchQrCode(final Uri imageUri) {
        if (imageUri != null) {
            // First of two async steps: upload the file by its path, then turn the returned URI
            // into a QR code in cacheQrCode. A null image URI goes straight to the error state.
            FutureUtils.addCallback(ConsultationModeUnit.uploadFileToServer(imageUri.getPath()), new ResultCallback<Uri>() {
                @Override
                public void onSuccess(final Uri qrCodeUri) {
                    cacheQrCode(imageUri, qrCodeUri);
                }

                @Override
                public void onFailure(final Throwable error) {
                    showErrorState();
                }
            });
        } else {
            showErrorState();
        }
    }

    public static void clearCache() {
        urlCache.clear();
    }

    private void cacheQrCode(final Uri imageUri, final Uri qrCodeUri) {
        // The current time is passed as the first argument; only the URI returned by this second
        // step is cached and shown.
        FutureUtils.addCallback(ConsultationModeUnit.createPhotoQrCode(System.currentTimeMillis(), qrCodeUri), new ResultCallback<Uri>() {
            @Override
            public void onSuccess(final Uri newQrCodeUri) {
                urlCache.put(imageUri, newQrCodeUri);
                showQrCode(newQrCodeUri);
            }

            @Override
            public void onFailure(final Throwable error) {
                showErrorState();
            }
        });
    }

    private void showErrorState() {
        // Delayed one second before swapping the content for the error layout.
        Globals.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        contentLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        // The tap listener is removed before retrying, so more taps on the hidden
                        // layout cannot start extra loads.
                        errorLayout.setOnClickListener(null);
                        loadQrCode();
                    }
                });
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }

    private void showSourceImage(final Uri imageUri) {
        // Only logs and returns, so no source image is shown; loadQrCode later reads the same null
        // extra, and unless a QR code URI was passed, fetchQrCode shows the error state.
        if (imageUri == null) {
            Log.e("PhotoQRCodeActivity", "image uri should not be null");
            return;
        }

        ((ImageView)findViewById(R.id.photoQRCodeImage)).setImageURI(imageUri);
    }

    @Override
    protected void onPause() {
        // Records this page as the last one when leaving; onResume clears it again.
        Globals.getInstance().setLastPage("photoQRCode");
        super.onPause();
    }
}
