/*
 * Drives one look thumbnail cell in a FlexibleAdapter list: the constructor looks up every child
 * view by id once, and the setters afterwards only toggle visibility, text or images. The download
 * indicator is driven two ways: the show* methods set visibilities directly, and DownloadState
 * objects apply theirs in their constructors. setDownloadProgress acts only while downloadState is
 * a DownloadingState, so setDownloadingState or setDownloadState(DOWNLOADING) must run first. The
 * How-To layer, the shopping cart button and the free sample button are mutually exclusive,
 * because turning one on turns the other two off.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.unit.PlaceholderDrawables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationLookHowToUnit;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class CameraLookItemViewHolder extends FlexibleViewHolder {

    private final String TAG = "CameraLookItemViewHolder";
    public View deleteIcon;

    private View itemContainer;
    private View noneView;
    private ImageView gridPhoto;
    private View newIcon;
    private TextView thumbName;

    private View downloadIcon;
    private View progressContainer;
    private ProgressBar progressBar;
    private View infoContainer;
    private ImageView checkIcon;

    /**
     * Only the runtime type matters, and isDownloadingState reads it. It stays null until a state
     * is set, so progress updates sent before then are dropped.
     */
    private DownloadState downloadState;

    private ImageView hotSaleIcon;

    private ImageView favoriteIcon;

    private View howToLayer;

    private View shoppingCartButton;
    private View freeSampleButton;

    public CameraLookItemViewHolder(final View view, final FlexibleAdapter flexibleAdapter) {
        super(view, flexibleAdapter);
        this.itemContainer = view.findViewById(R.id.effectItem);
        this.noneView = view.findViewById(R.id.effectNone);
        this.gridPhoto = (ImageView) view.findViewById(R.id.effectGridPhoto);
        // The placeholder stays visible until loadThumbnail replaces it, so a recycled or
        // still-loading cell never shows an empty image.
        this.gridPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.gridPhoto.setImageResource(PlaceholderDrawables.getThumbnailPlaceholder());
        this.newIcon = view.findViewById(R.id.effectNewIcon);
        this.thumbName = (TextView) view.findViewById(R.id.effectThumbName);
        this.deleteIcon = view.findViewById(R.id.effectDeleteIcon);
        this.downloadIcon = view.findViewById(R.id.effectDownloadIcon);
        this.progressContainer = view.findViewById(R.id.downloadItemProgressContainer);
        this.progressBar = (ProgressBar) view.findViewById(R.id.downloadItemProgress);
        this.infoContainer = view.findViewById(R.id.downloadItemInfoContainer);
        this.hotSaleIcon = (ImageView) view.findViewById(R.id.lookHotSaleIcon);
        this.favoriteIcon = (ImageView) view.findViewById(R.id.lookFavoriteIcon);
        this.howToLayer = view.findViewById(R.id.makeupHowToLayer);
        this.shoppingCartButton = view.findViewById(R.id.item_shopping_cart_button);
        this.freeSampleButton = view.findViewById(R.id.item_free_sample_button);
        this.checkIcon = (ImageView) view.findViewById(R.id.effectGridCheck);
    }

    /**
     * Gives the same visibilities as CanDownloadState but leaves downloadState unchanged, so later
     * progress updates still follow the previous state.
     */
    public void showCanDownload() {
        this.progressContainer.setVisibility(View.GONE);
        this.downloadIcon.setBackgroundResource(R.drawable.btn_icon_inplace_download);
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.infoContainer.setVisibility(View.VISIBLE);
    }

    public void showDownloading() {
        // Resets the bar only when the state is already DownloadingState. Otherwise the bar keeps
        // whatever value it last had.
        this.setDownloadProgress(0);
        this.downloadIcon.setVisibility(View.INVISIBLE);
        this.infoContainer.setVisibility(View.INVISIBLE);
        this.progressContainer.setVisibility(View.VISIBLE);
    }

    public void showDownloaded() {
        this.downloadIcon.setVisibility(View.INVISIBLE);
        this.infoContainer.setVisibility(View.VISIBLE);
        this.progressContainer.setVisibility(View.GONE);
        // A downloaded look also drops its hot-sale badge, both the image and its visibility.
        // DownloadCompletedState does not do this.
        clearHotSale();
        setHotSaleVisible(false);
    }

    public void setNoneViewVisible(final boolean visible) {
        // INVISIBLE rather than GONE keeps both views in the layout, so the cell keeps its size
        // whichever one is shown.
        this.itemContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        this.noneView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setThumbName(final CharSequence thumbName) {
        this.thumbName.setText(thumbName);
    }

    public void loadThumbnail(final LookEffectItem data) {
        if (this.gridPhoto != null) {
            data.loadInto(this.gridPhoto);
        }
    }

    public void setItemTag(final Object tag) {
        this.gridPhoto.setTag(tag);
    }

    public void setNewIconVisible(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        this.newIcon.setVisibility(visibility);
    }

    public void setDeleteIconVisible(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        this.deleteIcon.setVisibility(visibility);
    }

    /**
     * Accepts only 0 to 100 while downloading. For example, in DownloadingState a value of 45
     * shows the container and sets the bar to 45, while -1 or 101 is ignored. In LockedState every
     * value is ignored.
     */
    public void setDownloadProgress(final int progress) {
        if (!this.isDownloadingState()) {
            return;
        }
        if (progress < 0 || progress > 100) {
            return;
        }
        if (this.progressContainer.getVisibility() != View.VISIBLE) {
            this.progressContainer.setVisibility(View.VISIBLE);
        }
        this.progressBar.setProgress(progress);
    }

    public void setDownloadingState() {
        this.downloadState = new DownloadingState();
    }

    public boolean isDownloadingState() {
        return this.downloadState instanceof DownloadingState;
    }

    /**
     * An unmatched value hits the default branch and keeps the previous state. A null argument
     * throws NullPointerException from the enum switch.
     */
    public void setDownloadState(final LookEffectItem.InPlaceDownloadState state) {
        switch (state) {
            case LOCKED:
                // Creating each state also applies its visibilities at once, so assigning the
                // field is enough to update the cell.
                this.downloadState = new LockedState();
                break;
            case CAN_DOWNLOAD:
                this.downloadState = new CanDownloadState();
                break;
            case DOWNLOADING:
                this.downloadState = new DownloadingState();
                break;
            case DOWNLOAD_COMPLETED:
                this.downloadState = new DownloadCompletedState();
                break;
            default:
                break;
        }
    }

    public void clearHotSale() {
        // findViewById returns null when the inflated layout has no such view, so the hot-sale,
        // favorite and How-To views are null-checked before use.
        if (this.hotSaleIcon != null) {
            this.hotSaleIcon.setImageResource(R.color.transparent);
        }
    }

    public void setHotSaleVisible(final boolean visible) {
        if (this.hotSaleIcon == null) {
            return;
        }
        this.hotSaleIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void loadHotSaleIcon(final Uri imageUrl) {
        if (this.hotSaleIcon == null) {
            return;
        }
        // Images are loaded only when the access check passes for the activity that owns this
        // cell. A null Uri falls back to the bundled hot-sale drawable.
        if (AccessChecker.check(AppContext.getActivity(this.getContentView().getContext())).pass()) {
            if (imageUrl == null) {
                Glide
                        .with(this.getContentView())
                        .load(R.drawable.icon_hotsale)
                        .into(hotSaleIcon);
            } else {
                Glide
                        .with(this.getContentView())
                        .load(imageUrl)
                        .into(hotSaleIcon);
            }
        }
    }

    void setFavoriteVisible(final boolean visible) {
        if (this.favoriteIcon != null) {
            this.favoriteIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only turns the matching element on. The setter it calls hides the other two, and the default
     * branch leaves all three as they were.
     */
    public void showLookButton(final ConsultationLookHowToUnit.LookButtonType lookButtonType) {
        switch (lookButtonType) {
            case HOW_TO:
                setHowToVisible(true);
                break;
            case FREE_GIFT:
                setFreeSampleVisible(true);
                break;
            case SHOPPING_CART:
                setShoppingCartVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * The thumbnail name is hidden while the How-To layer covers the cell and is shown again when
     * the layer is removed.
     */
    public void setHowToVisible(final boolean visible) {
        if (howToLayer == null) {
            return;
        }
        if (visible) {
            this.howToLayer.setVisibility(View.VISIBLE);
            this.thumbName.setVisibility(View.GONE);
            // The nested calls pass false, and the false branches do not call back, so the calls
            // never loop. For example, setShoppingCartVisible(true) calls setHowToVisible(false),
            // which restores the name, and then setFreeSampleVisible(false).
            setShoppingCartVisible(false);
            setFreeSampleVisible(false);
        } else {
            this.howToLayer.setVisibility(View.GONE);
            this.thumbName.setVisibility(View.VISIBLE);
        }
    }

    public void setShoppingCartVisible(final boolean visible) {
        if (visible) {
            this.shoppingCartButton.setVisibility(View.VISIBLE);
            setHowToVisible(false);
            setFreeSampleVisible(false);
        } else {
            this.shoppingCartButton.setVisibility(View.GONE);
        }
    }

    public void setFreeSampleVisible(final boolean visible) {
        if (visible) {
            this.freeSampleButton.setVisibility(View.VISIBLE);
            setHowToVisible(false);
            setShoppingCartVisible(false);
        } else {
            this.freeSampleButton.setVisibility(View.GONE);
        }
    }

    public void showSelectedVideoIcon() {
        // While quick launch is enabled, the check icon keeps its current image.
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            return;
        }

        checkIcon.setImageResource(R.drawable.image_selector_camera_thumbnail_selected_video);
    }

    public void showSelectedIcon() {
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            return;
        }

        checkIcon.setImageResource(R.drawable.image_selector_camera_thumbnail_selected);
    }

    // Each state applies its view visibilities when it is created
    interface DownloadState {
    }

    /**
     * The state classes are inner, not static, so their constructors can reach the holder's views.
     * The lock is drawn as the download icon's background.
     */
    class LockedState implements DownloadState {
        LockedState() {
            CameraLookItemViewHolder.this.downloadIcon.setBackgroundResource(R.drawable.lock_icon);
            CameraLookItemViewHolder.this.downloadIcon.setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.this.infoContainer.setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.this.progressContainer.setVisibility(View.GONE);
        }
    }

    class CanDownloadState implements DownloadState {

        CanDownloadState() {
            CameraLookItemViewHolder.this.progressContainer.setVisibility(View.GONE);
            CameraLookItemViewHolder.this.downloadIcon.setBackgroundResource(R.drawable.btn_icon_inplace_download);
            CameraLookItemViewHolder.this.downloadIcon.setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.this.infoContainer.setVisibility(View.VISIBLE);
        }
    }

    class DownloadingState implements DownloadState {

        DownloadingState() {
            // Runs before the new state is assigned to downloadState, so the bar is reset to 0
            // directly rather than through setDownloadProgress.
            CameraLookItemViewHolder.this.progressBar.setProgress(0);
            CameraLookItemViewHolder.this.downloadIcon.setVisibility(View.INVISIBLE);
            CameraLookItemViewHolder.this.infoContainer.setVisibility(View.INVISIBLE);
            CameraLookItemViewHolder.this.progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showDownloaded, this leaves the hot-sale badge untouched.
     */
    class DownloadCompletedState implements DownloadState {

        DownloadCompletedState() {
            CameraLookItemViewHolder.this.downloadIcon.setVisibility(View.INVISIBLE);
            CameraLookItemViewHolder.this.infoContainer.setVisibility(View.VISIBLE);
            CameraLookItemViewHolder.this.progressContainer.setVisibility(View.GONE);
        }
    }
}
