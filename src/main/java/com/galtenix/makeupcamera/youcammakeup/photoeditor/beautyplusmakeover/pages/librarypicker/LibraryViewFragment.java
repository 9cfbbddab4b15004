package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.albumpage.AlbumView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.libraryviewfragment.Status;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage.PhotoView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PhotoUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LibraryPickerActivity;

import java.util.Locale;

/**
 * The photo library page: the device's albums, the photos of the album opened, and one photo shown
 * large. Which of them shows, and for which album, is its Status, kept across a recreation.
 */
public class LibraryViewFragment extends Fragment {
    private static final String KEY_STATUS = "LibraryViewFragment.Status";
    private static final String KEY_ZOOM_PHOTO_ID = "LibraryViewFragment.ZoomPhotoId";

    public enum ViewType {
        ALBUM_VIEW,
        PHOTO_VIEW,
        ZOOM_VIEW
    }

    private Status status = new Status();
    private AlbumView albumView;
    private PhotoView photoView;
    private ImageView zoomView;
    private long zoomPhotoId = -1L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_library_view, container, false);
        albumView = root.findViewById(R.id.libraryAlbumView);
        photoView = root.findViewById(R.id.libraryPhotoView);
        zoomView = root.findViewById(R.id.libraryZoomView);
        albumView.setLibraryViewFragment(this);
        // A tap on a tile picks its photo; the tile's zoom button shows it large first.
        photoView.setIsZoomEnabled(true);
        zoomView.setOnClickListener(v -> pickPhoto(zoomPhotoId));
        root.findViewById(R.id.libraryBackBtn).setOnClickListener(v -> requireActivity().onBackPressed());
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_STATUS) instanceof Status) {
            status = (Status) savedInstanceState.getSerializable(KEY_STATUS);
            zoomPhotoId = savedInstanceState.getLong(KEY_ZOOM_PHOTO_ID, -1L);
            if (status.getViewType() == ViewType.ZOOM_VIEW) {
                show(ViewType.PHOTO_VIEW);
                showZoomView(status.getAlbumId(), zoomPhotoId, false);
            }
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Photos taken or deleted while away show on return; an open album keeps its scroll place.
        albumView.reloadAlbums();
        if (status.getViewType() != ViewType.ALBUM_VIEW && status.getAlbumId() != null) {
            photoView.loadAlbum(status.getAlbumId(), StatusManager.getInstance().getFirstVisiblePosition());
        }
        show(status.getViewType());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_STATUS, status);
        outState.putLong(KEY_ZOOM_PHOTO_ID, zoomPhotoId);
    }

    @Override
    public void onDestroyView() {
        photoView.release();
        super.onDestroyView();
    }

    // fromStart: the grid starts at its first photo, else where it was left.
    public void openAlbum(long albumId, boolean fromStart) {
        status.setAlbumId(albumId);
        StatusManager.getInstance().setCurrentAlbumId(albumId);
        photoView.loadAlbum(albumId, fromStart ? 0 : StatusManager.getInstance().getFirstVisiblePosition());
        show(ViewType.PHOTO_VIEW);
    }

    // The sample photos are copied to their own folder, which the media store lists as the album
    // whose bucket id is the hash of the folder's lower-cased path.
    public void openSampleAlbum() {
        openAlbum(PhotoUtils.getSampleFolder().getAbsolutePath().toLowerCase(Locale.US).hashCode(), true);
    }

    // Shows one photo of the album large; a tap on it picks it. There is no transition to animate.
    public void showZoomView(long albumId, long photoId, boolean animate) {
        String path = AppDatabases.getInfoDao().getFilePath(photoId);
        if (path == null) {
            return;
        }
        status.setAlbumId(albumId);
        zoomPhotoId = photoId;
        zoomView.setImageBitmap(decodeSampled(path, Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels)));
        show(ViewType.ZOOM_VIEW);
    }

    // Back steps from the large photo to its album, and from an album to the album list; false
    // when the album list shows, so the page closes.
    public boolean onBackPressed() {
        switch (status.getViewType()) {
            case ZOOM_VIEW:
                zoomView.setImageDrawable(null);
                show(ViewType.PHOTO_VIEW);
                return true;
            case PHOTO_VIEW:
                photoView.clearSelection();
                show(ViewType.ALBUM_VIEW);
                return true;
            default:
                return false;
        }
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void pickPhoto(long photoId) {
        if (getActivity() instanceof LibraryPickerActivity) {
            ((LibraryPickerActivity) getActivity()).onPhotoPicked(photoId);
        }
    }

    private void show(ViewType viewType) {
        status.setViewType(viewType);
        albumView.setVisibility(viewType == ViewType.ALBUM_VIEW ? View.VISIBLE : View.GONE);
        photoView.setVisibility(viewType == ViewType.PHOTO_VIEW ? View.VISIBLE : View.GONE);
        zoomView.setVisibility(viewType == ViewType.ZOOM_VIEW ? View.VISIBLE : View.GONE);
    }
}
