/*
 * A dialog that lets the user browse albums, then the photos of one album, and returns the chosen
 * photos through a ResultCallback. It moves between the ALBUM and PHOTO screens with
 * switchViewType. Entering PHOTO starts an asynchronous load, and the future is kept in loadFuture
 * so that going back to ALBUM can cancel it. In single-select mode a photo tap reports that one
 * photo and dismisses the dialog. In multi-select mode taps collect photos in a
 * PhotoChooserAdapter, and the accept button reports them all. The back button and the back key
 * share one path: from PHOTO they return to ALBUM, and from ALBUM they dismiss.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.photopicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Album;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Photo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.albumpage.AlbumViewAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySessionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LoadingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.PhotoChooser;
import com.pf.common.AppContext;
import com.pf.common.futures.AbstractFutureCallback;
import com.pf.common.futures.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import w.dialogs.BaseDialog;

/**
 * Display a photo picker dialog to pick one or multiple photos from gallery.
 */
public final class PhotoPickerDialog extends BaseDialog {
    /**
     * Stays null until onCreate calls switchViewType(ALBUM), so that first switch is never
     * skipped.
     */
    private ViewType viewType;

    private TextView titleView;
    private View backView;
    private View acceptView;
    private RecyclerView albumRecycler;
    private AlbumViewAdapter albumAdapter;
    private RecyclerView photoRecycler;
    private PhotoViewAdapter photoAdapter;
    private final boolean multiSelect;
    private Album selectedAlbum;
    private ListenableFuture<List<PhotoItem>> loadFuture;
    private TextView selectedTextView;
    private RecyclerView selectedRecycler;
    private PhotoChooserAdapter selectedAdapter;

    /**
     * Never null, because setResultCallback puts EMPTY_CALLBACK in place of null, so it can be
     * called without a check.
     */
    private ResultCallback resultCallback = ResultCallback.EMPTY_CALLBACK;

    public PhotoPickerDialog(final Activity activity, boolean multiSelect) {
        super(activity, R.layout.dialog_photo_picker);
        // Starts as an already completed future, so the cancel in the ALBUM branch has a future to
        // act on before any photo load exists.
        loadFuture = Futures.immediateFuture(Collections.emptyList());
        this.multiSelect = multiSelect;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backView = findViewById(R.id.backButton);
        titleView = (TextView)findViewById(R.id.titleTextView);
        acceptView = findViewById(R.id.acceptButton);
        albumRecycler = (RecyclerView)findViewById(R.id.albumRecyclerView);
        photoRecycler = (RecyclerView)findViewById(R.id.photoRecyclerView);
        selectedTextView = (TextView)findViewById(R.id.selectedTextView);
        selectedRecycler = (RecyclerView)findViewById(R.id.selectedPhotoRecyclerView);

        // In single-select mode a photo tap finishes the dialog, so the accept button and the
        // selection strip are hidden.
        if (!multiSelect) {
            acceptView.setVisibility(View.GONE);
            selectedTextView.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.GONE);
        }

        setupClickListeners();
        setupAlbumList();
        setupPhotoList();
        setupSelectedList();

        // Must run after the setup calls, because the ALBUM branch uses albumAdapter, photoAdapter
        // and loadFuture.
        switchViewType(ViewType.ALBUM);
    }

    @Override
    public void onBackPressed() {
        // callOnClick returns true when a click listener ran. Once setupClickListeners has run,
        // the back key therefore goes through onBackClicked, and super.onBackPressed is reached
        // only when no listener is attached.
        if (!backView.callOnClick()) {
            super.onBackPressed();
        }
    }

    private void setupClickListeners() {
        backView.setOnClickListener(this::onBackClicked);
        acceptView.setOnClickListener(this::onAcceptClicked);
    }

    /**
     * switchViewType returns false when ALBUM is already showing. So back from PHOTO returns to
     * the albums, and back from ALBUM dismisses the dialog.
     */
    private void onBackClicked(View view) {
        if (switchViewType(ViewType.ALBUM)) {
            return;
        }
        dismiss();
    }

    /**
     * Copies the chosen photos in display order. An empty selection still calls the callback, with
     * an empty list.
     */
    private void onAcceptClicked(View view) {
        List<SelectedPhoto> selectedPhotoList = new ArrayList<>();
        for (int i = 0, N = selectedAdapter.getItemCount(); i < N; ++i) {
            SelectedPhoto selected = selectedAdapter.getItem(i);
            selectedPhotoList.add(selected);
        }
        resultCallback.onComplete(selectedPhotoList);
        dismiss();
    }

    private void setupAlbumList() {
        albumRecycler.addItemDecoration(new AlbumViewAdapter.DividerDecoration(R.dimen.t1dp));
        albumAdapter = new AlbumViewAdapter(getActivity(), false);
        albumAdapter.setHasStableIds(true);
        albumRecycler.setAdapter(albumAdapter);
        albumAdapter.setItemClickListener(this::onAlbumClicked);
    }

    /**
     * selectedAlbum must be set before switching, because the PHOTO branch reads its id and name.
     */
    private void onAlbumClicked(int position) {
        selectedAlbum = albumAdapter.getAlbum(position).toAlbum();
        switchViewType(ViewType.PHOTO);
    }

    private void setupPhotoList() {
        GridLayoutManager galleryLayoutManager = (GridLayoutManager)photoRecycler.getLayoutManager();
        // Three columns per row.
        galleryLayoutManager.setSpanCount(3);

        RecyclerView.ItemDecoration itemDecoration = new PhotoViewAdapter.SpacingItemDecoration(R.dimen.t4dp);
        photoRecycler.addItemDecoration(itemDecoration);

        photoAdapter = new PhotoViewAdapter(getActivity());
        photoAdapter.setHasStableIds(true);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setItemClickListener(this::onPhotoClicked);
    }

    /**
     * In multi-select mode a repeated tap on the same photo adds nothing, because addItem ignores
     * matching thumbnail paths. In single-select mode the callback gets a one-element list and the
     * dialog closes.
     */
    private void onPhotoClicked(int position) {
        if (multiSelect) {
            PhotoItem item = photoAdapter.getPhoto(position);
            selectedAdapter.addItem(new SelectedPhoto(item.photo, item.thumbnail));
        } else {
            PhotoItem item = photoAdapter.getPhoto(position);
            resultCallback.onComplete(Collections.singletonList(new SelectedPhoto(item.photo, item.thumbnail)));
            dismiss();
        }
    }

    private void setupSelectedList() {
        selectedRecycler.addItemDecoration(new PhotoChooser.ThumbnailDecoration());
        selectedAdapter = new PhotoChooserAdapter(getActivity());
        selectedRecycler.setAdapter(selectedAdapter);
        // onChanged runs on notifyDataSetChanged, which addItem calls, so the count follows
        // additions. The label text is fixed English.
        selectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChanged() {
                selectedTextView.setText("Selected (" + selectedAdapter.getItemCount() + ")");
            }
        });
    }

    private enum ViewType {
        ALBUM, PHOTO
    }

    /**
     * Returns false and changes nothing when the requested screen is already showing, and
     * onBackClicked relies on that result. Every other call reconfigures the views and returns
     * true.
     */
    private boolean switchViewType(ViewType newViewType) {
        if (viewType == newViewType) {
            return false;
        }
        viewType = newViewType;
        switch (newViewType) {
            case ALBUM:
                backView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                albumRecycler.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.INVISIBLE);

                updateTitle(null);
                albumAdapter.loadAlbums();
                photoAdapter.clearPhotos();
                // Cancelling the pending load keeps a late result from refilling the grid after
                // the user has left the album.
                loadFuture.cancel(true);
                break;
            case PHOTO:
                backView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.VISIBLE);
                albumRecycler.setVisibility(View.INVISIBLE);

                updateTitle(selectedAlbum);
                // Clearing first keeps the previous album's photos from showing while the new list
                // loads.
                photoAdapter.clearPhotos();
                loadFuture = photoAdapter.loadPhotoList(selectedAlbum.getId());
                registerLoadCallback();
                break;
        }
        return true;
    }

    /**
     * Acts only when the activity is a BusySessionProvider; otherwise the load runs with no busy
     * indicator and no callback. A LoadingDialog session keeps the back button touchable and sends
     * the back key to handleBack. That path returns to ALBUM, which cancels the load. A failed
     * load is logged only when it was not cancelled, because cancelling on back is expected.
     */
    private void registerLoadCallback() {
        final Activity activity = getActivity();
        if (activity instanceof BusySessionProvider) {
            final BusySessionProvider busySessionProvider = (BusySessionProvider)activity;
            final BusySession session = busySessionProvider.createDefault();
            if (session instanceof LoadingDialog) {
                LoadingDialog dialog = (LoadingDialog) session;
                dialog.setTouchableViews(ViewGroupHelper.of(backView));
                dialog.setParentDialog(this);
                dialog.setBackKeyEnabled(true);
                dialog.setBackPressCallback(() -> handleBack());
            }
            FutureUtils.addCallback(loadFuture, new AbstractFutureCallback<List<PhotoItem>>() {
                @Override
                public void onFailure(Throwable error) {
                    if (!loadFuture.isCancelled()) {
                        Log.e("PhotoPickerDialog", "loadPhotoListFuture failed", error);
                    }
                }

                @Override
                public void onFinally() {
                    // Closes the busy session that was opened for this load.
                    session.close();
                }
            });
        }
    }

    /**
     * Sends the loading dialog's back key through the dialog's own back handling and reports it as
     * handled.
     */
    private boolean handleBack() {
        onBackPressed();
        return true;
    }

    /**
     * Uses the generic library title when the album is null, has id -1, or has an empty name. The
     * ALBUM screen passes null, so it always shows that generic title.
     */
    private void updateTitle(Album album) {
        if (album == null || album.getId() == -1L) {
            titleView.setText(AppContext.get().getString(R.string.LibraryView_Makeup_title));
        } else {
            String albumName = album.getName();
            if (!TextUtils.isEmpty(albumName)) {
                titleView.setText(albumName);
            } else {
                titleView.setText(AppContext.get().getString(R.string.LibraryView_Makeup_title));
            }
        }
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = (resultCallback != null) ? resultCallback : ResultCallback.EMPTY_CALLBACK;
    }

    /**
     * A plain pair of photo and thumbnail record. It is used both as a row of PhotoChooserAdapter
     * and as an entry of the result list.
     */
    public static final class SelectedPhoto implements ItemAdapter.Item {
        public final Photo photo;
        public final PhotoRecord thumbnail;

        public SelectedPhoto(Photo photo, PhotoRecord thumbnail) {
            this.photo = photo;
            this.thumbnail = thumbnail;
        }
    }

    @FunctionalInterface
    public interface ResultCallback {
        void onComplete(List<SelectedPhoto> selected);

        /**
         * The no-op callback used when none is set.
         */
        ResultCallback EMPTY_CALLBACK = list -> {
        };
    }
}
