/*
 * Shows an album's photos as a three-column vertical grid through PhotoViewAdapter, which also
 * keeps the list of selected item ids; ad positions span the whole row. A tap opens the zoom view,
 * toggles selection in SELECT mode, or picks the photo, either handing its file id to the activity
 * or starting a post with the image. A long press starts drag selection: it records an anchor and
 * chooses select or deselect from the pressed item's current state. The touch listener then
 * extends or retracts the range as the finger moves, until up or cancel. The toggle listener is
 * told after each selection change, and the hosting context must be a LibraryPickerActivity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.controller.adapter.AdapterDecorations;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppDatabases;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Photo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryViewFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PrefsHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LibraryPickerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdController;
import com.pf.common.utility.AccessChecker;

import java.io.File;
import java.util.List;

public final class PhotoView extends RecyclerView {

    /**
     * In SELECT a tap toggles the item's selection; in NORMAL it opens the zoom view or picks the
     * photo.
     */
    public enum Mode {
        NORMAL,
        SELECT
    }

    public interface OnToggleItemSelectionListener {
        void onToggled();
    }

    public interface OnGestureSelectionListener {
        void onEnabled();
    }

    /**
     * NONE means no drag selection is running, and the touch listener passes events through
     * untouched.
     */
    public enum GestureSelectMode {
        NONE,
        SELECT,
        DESELECT
    }

    private PhotoViewAdapter adapter;
    private Mode mode;
    private OnToggleItemSelectionListener toggleListener;
    private OnGestureSelectionListener gestureListener;

    /**
     * The last adapter position that was tapped past the early checks, or long-pressed.
     */
    private int selectedPosition;
    private GestureSelectMode gestureMode;
    /**
     * gestureAnchor is where the long press began; gestureLastPosition is the last position the
     * drag has already processed.
     */
    private int gestureAnchor;
    private int gestureLastPosition;
    private boolean gotoZoomView;
    /**
     * When false and the mode is NORMAL, a tap opens the zoom view instead of picking the photo.
     */
    private boolean zoomEnabled;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The mode fields are set before the edit-mode check. The grid, adapter and listeners are only
     * built outside the layout editor.
     */
    public void init(Context context) {
        mode = Mode.NORMAL;
        gestureMode = GestureSelectMode.NONE;

        if (isInEditMode()) {
            return;
        }

        // The cast fails unless the view is inflated in a LibraryPickerActivity.
        final LibraryPickerActivity activity = (LibraryPickerActivity) context;
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // The lookup reads the adapter field, which is only assigned further down. This works
        // because spans are asked for during layout, which needs the adapter set below.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // Ad tiles take the whole row.
                return adapter.isAdPosition(position) ? 3 : 1;
            }
        });
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);

        this.addItemDecoration(new AdapterDecorations.SpacingItemDecoration(R.dimen.t4dp));
        adapter = new PhotoViewAdapter(activity, this, AdController.isAdEnabled());
        // RecyclerView rejects setHasStableIds once an adapter has observers, so this must come
        // before setAdapter registers one.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        adapter.setItemClickListener(new PhotoViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored while the access check fails, and for holders that are
                // off-screen (null) or of view type 0. Only other view types are cast to
                // PhotoViewHolder.
                if (!AccessChecker.of(activity).pass()) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
                if (viewHolder == null || viewHolder.getItemViewType() == 0) {
                    return;
                }
                selectedPosition = position;
                PhotoItemView photoItemView = ((PhotoViewAdapter.PhotoViewHolder) viewHolder).getPhotoItemView();
                long clickedPhotoId = photoItemView.getItem().getItemId();
                // This branch runs before the availability check below, so the zoom view opens at
                // the current album even for a photo that check would reject.
                if (!zoomEnabled && mode == Mode.NORMAL) {
                    LibraryViewFragment fragment = (LibraryViewFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
                    fragment.showZoomView(StatusManager.getInstance().getCurrentAlbumId(), clickedPhotoId, true);
                    return;
                }

                if (!PhotoDatabase.isPhotoAvailable(activity, clickedPhotoId)) {
                    return;
                }

                // The scroll position is saved in StatusManager before the selection is toggled or
                // the photo is picked.
                StatusManager.getInstance().setFirstVisiblePosition(getFirstVisiblePosition());
                if (mode == Mode.SELECT) {
                    boolean isSelected = false;
                    if (adapter.getSelectedIds().contains(clickedPhotoId)) {
                        adapter.removeSelectedId(clickedPhotoId);
                    } else {
                        adapter.addSelectedId(clickedPhotoId);
                        isSelected = true;
                    }
                    photoItemView.setSelected(isSelected);
                    if (toggleListener != null) {
                        toggleListener.onToggled();
                    }
                } else {
                    // The post path is taken only when the stored "target" preference equals the
                    // BC post string, ignoring case. A missing preference is null, the comparison
                    // is false, and the normal pick runs, which hands the photo's file id, not its
                    // item id, to the activity.
                    if (activity.getString(R.string.target_BCPost).equalsIgnoreCase(PrefsHelper.getString(activity, "target", null))) {
                        PhotoView.b(activity, clickedPhotoId);
                    } else {
                        Photo tempPhoto = PhotoDatabase.getPhoto(clickedPhotoId);
                        if (tempPhoto == null) {
                            return;
                        }
                        long tempPhotoId = tempPhoto.getFileId();
                        activity.onPhotoPicked(tempPhotoId);
                    }
                }
            }
        });
        adapter.setItemLongClickListener(new PhotoViewAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Unlike a tap, a long press does not check the mode or access. It resets
                // selectedPosition, the anchor and the last position to the pressed item. It then
                // chooses the opposite of that item's current state as the drag mode and applies
                // it to the item at once.
                RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
                if (viewHolder == null || viewHolder.getItemViewType() == 0) {
                    return;
                }
                selectedPosition = gestureAnchor = gestureLastPosition = position;
                if (gestureListener != null) {
                    gestureListener.onEnabled();
                }
                PhotoItemView photoItemView = ((PhotoViewAdapter.PhotoViewHolder) viewHolder).getPhotoItemView();
                long longPressedPhotoId = photoItemView.getItem().getItemId();
                gestureMode = adapter.getSelectedIds().contains(longPressedPhotoId) ? GestureSelectMode.DESELECT : GestureSelectMode.SELECT;
                if (gestureMode == GestureSelectMode.SELECT) {
                    adapter.addSelectedId(longPressedPhotoId);
                    photoItemView.setSelected(true);
                } else {
                    adapter.removeSelectedId(longPressedPhotoId);
                    photoItemView.setSelected(false);
                }
                if (toggleListener != null) {
                    toggleListener.onToggled();
                }
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView handle the event normally. Up and cancel
                // end the gesture but still pass through.
                if (gestureMode == GestureSelectMode.NONE) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        gestureMode = GestureSelectMode.NONE;
                        return false;
                    }
                }
                // Coordinates are truncated to whole pixels before the hit test. A position of -1
                // (no adapter position) is skipped below.
                View touchedView = findChildViewUnder((float) (int) event.getX(), (float) (int) event.getY());
                int f_iFirstVisibleItem = PhotoView.this.getFirstVisiblePosition();
                int position = getChildAdapterPosition(touchedView);

                final List<Long> l_vtSelectedId = adapter.getSelectedIds();

                // Every position between the last processed one and the current one is revisited.
                // For example, with anchor 5, last 8 and the finger back at 6 in SELECT mode:
                // items 7 and 8 are farther from the anchor than 6 but no farther than 8, so they
                // flip to DESELECT, while item 6 stays SELECT.
                if (position != gestureLastPosition && position != -1) {

                    int minPos = Math.min(position, gestureLastPosition);
                    int maxPos = Math.max(position, gestureLastPosition);

                    for (int i = minPos; i <= maxPos; i++) {
                        GestureSelectMode prevSelectMode = gestureMode;
                        // Items the drag has moved back over, away from the anchor, get the opposite mode.
                        if (Math.abs(i - gestureAnchor) > Math.abs(position - gestureAnchor)
                                && Math.abs(i - gestureAnchor) <= Math.abs(gestureLastPosition - gestureAnchor)) {
                            if (prevSelectMode == GestureSelectMode.SELECT) {
                                prevSelectMode = GestureSelectMode.DESELECT;
                            } else {
                                prevSelectMode = GestureSelectMode.SELECT;
                            }
                        }

                        // Children are indexed by adapter position minus the first visible
                        // position. Positions off-screen yield null or a non-CardView child and
                        // are skipped, as is any card whose first child is not a PhotoItemView.
                        if (getChildAt(i - f_iFirstVisibleItem) instanceof CardView) {
                            CardView l_cvCardView = (CardView) PhotoView.this.getChildAt(i - f_iFirstVisibleItem);

                            if (null != l_cvCardView) {
                                View l_pivPhotoItemView = l_cvCardView.getChildAt(0);
                                if (!(l_pivPhotoItemView instanceof PhotoItemView)) {
                                    continue;
                                }
                                PhotoItemView selectedPhotoItemView = (PhotoItemView) l_pivPhotoItemView;
                                long selectedItemId = selectedPhotoItemView.getItem().getItemId();
                                boolean isItemSelected = l_vtSelectedId.contains(selectedItemId);
                                // An item is only changed when its state differs from the chosen
                                // mode, so revisiting a position in a later move does not flip it
                                // back.
                                if (prevSelectMode == GestureSelectMode.SELECT && !isItemSelected) {
                                    adapter.addSelectedId(selectedItemId);
                                    selectedPhotoItemView.setSelected(true);
                                } else if (prevSelectMode == GestureSelectMode.DESELECT && isItemSelected) {
                                    adapter.removeSelectedId(selectedItemId);
                                    selectedPhotoItemView.setSelected(false);
                                }
                            }
                        }

                    }

                    // The toggle listener fires once for each move to a new position, even if no
                    // item changed state.
                    gestureLastPosition = position;
                    if (toggleListener != null) {
                        toggleListener.onToggled();
                    }
                }
                return true;
            }
        });
    }

    public int getFirstVisiblePosition() {
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Returns -1 when nothing is selected. Otherwise it returns the last tapped or long-pressed
     * position, which may itself be unselected, for example after a tap that deselected it.
     */
    public int getSelectedItemPosition() {
        if(adapter.getSelectedIds().size() == 0) {
            return -1;
        }
        return this.selectedPosition;
    }

    /**
     * Called with the clicked item id. It resolves a stored file path through the info DAO, passes
     * it as a file: URI to the post screen, then finishes the picker activity.
     */
    private static void b(final Activity act, final long id) {
        String vs = AppDatabases.getInfoDao().getFilePath(id);
        File file = new File(vs);
        Intents.startPostWithImage(act, file.toURI().toString());
        act.finish();
    }

    public void loadAlbum(long albumId, int startPosition) {
        adapter.loadAlbum(albumId, startPosition);
    }

    public void clearSelection() {
        adapter.resetList();
    }

    public void refreshLoadAdsCount() {
        adapter.pauseAd();
    }

    public void setEnableTileAD(boolean enableTileAD) {
        adapter.setAdEnabled(enableTileAD);
    }

    public void release() {
        adapter.onDestroy();
    }

    /**
     * The mode is kept here for tap handling and also passed to the adapter as a select flag.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        adapter.setSelectMode(mode == Mode.SELECT);
    }

    public void setOnToggleItemSelectionListener(OnToggleItemSelectionListener listener) {
        toggleListener = listener;
    }

    public void setOnEnableGestureSelectionListener(OnGestureSelectionListener listener) {
        gestureListener = listener;
    }

    public void setIsGotoZoomView(boolean gotoZoomView) {
        this.gotoZoomView = gotoZoomView;
    }

    /**
     * The same flag is passed to the adapter as its selectable setting. When it is false in NORMAL
     * mode, taps open the zoom view.
     */
    public void setIsZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        adapter.setSelectable(zoomEnabled);
    }
}
