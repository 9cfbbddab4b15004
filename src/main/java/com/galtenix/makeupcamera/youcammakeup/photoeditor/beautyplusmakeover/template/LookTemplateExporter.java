/*
 * Saves a look to favorites and builds its template. loadLookTemplate first gets a purchase
 * product, then runs the stylist to get a bitmap. LookExportFunction writes that bitmap and the
 * rendered detail images into the favorites directory. For user-made looks it also exports a
 * sample image through the beautifier engine, and a final stage builds the template string on a
 * pool thread. Every stage fills the one ExportResult created at the start. Detail images come
 * from inflating a layout, adding adapter-bound item views with their actions hidden, measuring at
 * screen width and scaling to 1080 pixels wide.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyberlink.youcammakeup.jniproxy.UIImageOrientation;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.EditorFacade;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.editview.savemylook.DetailAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventChecker;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.BitmapTransformer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PhotoUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureObserver;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.engine.FaceDetectResult;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Callable;

public class LookTemplateExporter {

    /**
     * Stage order is: product, then copyPurchaseInfo, then the stylist, then LookExportFunction,
     * which returns a template path or null, then resolveTemplate. sourcePath is a new temp image
     * path that is passed on as imageSource.
     */
    public static ListenableFuture<ExportResult> loadLookTemplate(final String lookGuid, final PanelDataCenter.LookType lookType, final Activity activity, DataEditCenter center) {
        final ExportResult result = new ExportResult();
        final String sourcePath = PhotoUtils.createTempImagePath();
        // Without a purchase, DEFAULT_PRODUCT is used at once and the product query is skipped.
        return FutureObserver.observe(IAPInfo.getInstance().hasPurchase() ? IAPActivityHelper.queryProduct(center) : Futures.immediateFuture(IAPActivityHelper.DEFAULT_PRODUCT))
            .then((product) -> copyPurchaseInfo(result, product), CallingThread.ANY)
            .thenAsync((product) -> loadStylistResult(activity, product))
            .thenAsync(new LookExportFunction(activity, result, lookGuid, lookType, sourcePath))
            .thenAsync(new AsyncFunction<String, ExportResult>() {
                @Override
                public ListenableFuture<ExportResult> apply(String templatePath) throws Exception {
                    return resolveTemplate(templatePath);
                }

                private ListenableFuture<ExportResult> resolveTemplate(String templatePath) throws Exception {
                    // Event looks finish with result.template left null, matching
                    // LookExportFunction returning a null path for them.
                    if (EventChecker.isEventLook(lookGuid)) {
                        return Futures.immediateFuture(result);
                    }
                    else {
                        ListenableFutureTask<ExportResult> futureTask = ListenableFutureTask.create(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                return fetchTemplate();
                            }

                            public ExportResult fetchTemplate() throws Exception {
                                // User-made looks pass SupportMode.EDIT and other looks pass null.
                                // For non-event looks that are not user-made, templatePath arrives
                                // here as null.
                                result.template = TemplateUtils.getTemplate(EditorFacade.getCurrentEditData(), lookType == PanelDataCenter.LookType.USERMADE ? PanelDataCenter.SupportMode.EDIT : null, templatePath);
                                return result;
                            }
                        });
                        // The same task is both executed and returned, so the chain completes when
                        // the pool thread finishes fetchTemplate.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);
                        return futureTask;
                    }
                }
            });
    }

    /**
     * Runs the stylist for the result image
     */
    private static ListenableFuture loadStylistResult(Activity activity, IAPActivityHelper.IapProduct product) throws Exception {
        // The stylist's result becomes the input of LookExportFunction, which casts it to Bitmap.
        return Stylist.getInstance().stylize(AccessChecker.check(activity), false);
    }

    private static IAPActivityHelper.IapProduct copyPurchaseInfo(ExportResult result, IAPActivityHelper.IapProduct product) {
        // A null product throws here and fails the whole chain. The product is returned unchanged
        // so the next stage still receives it.
        result.ready = Objects.requireNonNull(product).purchased;
        result.productId = product.productId;
        return product;
    }

    /**
     * Renders the detail-type items and is used for the look-details file, while renderLookDetails
     * renders the product-type items for the product-details file.
     */
    private static Bitmap renderDetailsBitmap(Activity activity, DetailAdapter adapter) {
        ViewGroup container = inflateDetailLayout(activity);
        addDetailItems(adapter, container);
        return captureView(activity, container);
    } 
    
    public static Bitmap renderLookDetails(Activity activity, DetailAdapter adapter) {
        ViewGroup container = inflateDetailLayout(activity);
        addProductItems(adapter, container);
        return captureView(activity, container);
    }

    private static ViewGroup inflateDetailLayout(Activity activity) {
        // It is inflated with no parent so the container can be measured and drawn off screen.
        return (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.unit_look_details, null, false);
    }

    private static Bitmap captureView(Activity activity, View view) {
        // The width is fixed to the screen width and the height is unspecified, so the container
        // grows to fit every added row.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Layout must run before the bitmap is created, because getWidth and getHeight stay zero
        // until the view has been laid out.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmaps.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        
        // The capture is rescaled to a fixed 1080 pixel width, keeping the aspect ratio. For
        // example, a 720×2000 view gives a scale of 1.5 and a 1080×3000 result.
        int finalWidth = 1080;
        float scale = (float) finalWidth / view.getWidth();
        int finalHeight = (int) (view.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, (int) (view.getWidth() * scale), finalHeight, true);
    }

    /**
     * Disabling the item and hiding the purchase and more-info views keeps interactive controls
     * out of the captured image.
     */
    private static void disableItemActions(DetailAdapter.ItemViewHolder holder) {
        holder.itemView.setEnabled(false);
        ViewGroupHelper.findViews(holder.itemView, R.id.details_purchase, R.id.details_more_info).setVisibility(View.GONE);
    }

    private static void addItemsOfTypes(DetailAdapter adapter, ViewGroup container, Collection<DetailAdapter.ViewType> types) {
        // Items are added in adapter position order, not in the order of types. Each match gets a
        // fresh holder created and bound by the adapter itself, so rows look as they do in the
        // list.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DetailAdapter.Item data = adapter.getItem(i);
            if (types.contains(data.type)) {
                DetailAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(container, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                disableItemActions(holder);
                container.addView(holder.itemView);
            }
        }
    }
    
    private static void addProductItems(DetailAdapter adapter, ViewGroup container) {
        addItemsOfTypes(adapter, container,
            Arrays.asList(
                DetailAdapter.ViewType.SECTION_PRODUCT,
                DetailAdapter.ViewType.PRODUCT,
                DetailAdapter.ViewType.PRODUCTS));
            
    }
    
    /**
     * The detail section header is combined with DETAIL_FILTER so that header and rows are added
     * in a single pass.
     */
    private static void addDetailItems(DetailAdapter adapter, ViewGroup container) {
        addItemsOfTypes(adapter, container, 
            CollectionUtils.combine(Collections.singletonList(DetailAdapter.ViewType.SECTION_DETAIL),
                DetailAdapter.DETAIL_FILTER));
    }

    /**
     * Adds both the product items and the detail items
     */
    public static void addAllItems(DetailAdapter adapter, ViewGroup container) {
        // Products are added before details, since each call appends to the container.
        addProductItems(adapter, container);
        addDetailItems(adapter, container);
    }

    /**
     * All three files sit in the favorites directory keyed by guid. For guid "abc" they are
     * abc.jpg, abc_product_details.jpg and abc_look_details.jpg.
     */
    static String productDetailsPath(String guid) {
        return new File(LookFavorites.getFavoritesDir(), guid + "_product_details.jpg").getPath();
    }

    static String lookDetailsPath(String guid) {
        return new File(LookFavorites.getFavoritesDir(), guid + "_look_details.jpg").getPath();
    }

    static String imagePath(String guid) {
        return new File(LookFavorites.getFavoritesDir(), guid + ".jpg").getPath();
    }

    /**
     * This is used as a raw AsyncFunction. The input is cast to Bitmap, so a stylist result of any
     * other type fails with ClassCastException.
     */
    static final class LookExportFunction implements AsyncFunction {
        final Activity activity;
        final ExportResult result;
        final String lookId;
        final PanelDataCenter.LookType lookType;
        final String imageSource;

        LookExportFunction(Activity activity, ExportResult result, String lookId, PanelDataCenter.LookType lookType, String imageSource) {
            this.activity = activity;
            this.result = result;
            this.lookId = lookId;
            this.lookType = lookType;
            this.imageSource = imageSource;
        }

        @Override
        public ListenableFuture apply(Object input) throws Exception {
            return processBitmap((Bitmap) input);
        }

        public ListenableFuture<String> processBitmap(Bitmap bitmap) throws Exception {
            // save look favorite image
            LookFavorites.init();
            final DetailAdapter adapter = new DetailAdapter(activity, EditorFacade.getCurrentEditData());
            // saveImage recycles the bitmap, so it must not be used after this line.
            result.imagePath = saveImage(bitmap);
            // Each details path stays null when the adapter reports no details of that kind.
            result.lookPath = adapter.hasLookDetails() ? saveLookDetailsImage(adapter) : null;
            result.productPath = adapter.hasProductDetails() ? saveProductDetailsImage(adapter) : null;
            
            // Only non-event user-made looks go on to export a sample image. Every other case
            // completes with a null template path.
            if (EventChecker.isEventLook(lookId)) {
                return Futures.immediateFuture(null);
            }
            
            if (lookType != PanelDataCenter.LookType.USERMADE) {
                return Futures.immediateFuture(null);
            }
            return exportSampleImage();
        }

        /**
         * Exports a sample image for template creation
         */
        ListenableFuture<String> exportSampleImage() {
            // This future is completed by ExportTaskCallback when the beautifier reports its task
            // result.
            SettableFuture<String> future = SettableFuture.create();
            BeautifierManager
                .getInstance()
                .exportSampleImage(BeautifierEditCenter
                        .getInstance()
                        .getEditItem(),
                        imageSource,
                        new ExportTaskCallback(this, future));
            return future;
        }

        Bitmap renderEditedBitmap(ImageEditRequest request) {
            // The float width and height are truncated to int. The request is released right after
            // rendering and must not be used again.
            Bitmap output = Bitmaps.createBitmap(
                (int) request.getWidth(),
                (int) request.getHeight(),
                Bitmap.Config.ARGB_8888);
            request.renderTo(output);
            request.release();

            // Faces are detected on imageSource. When there is no result or no face rect, an empty
            // Rect is passed to the transform.
            FaceDetectResult detectResult = PhotoUtils.detectFaces(imageSource, 1.0f, true);
            Rect face = (detectResult != null ? detectResult.getFaceRect() : Optional.<Rect>absent()).or(new Rect());
            return BitmapTransformer.transform(output, face, UIImageOrientation.ImageRotate0, true, false);
        }

        String saveImage(final Bitmap bitmap) {

            final File lookFile = new File(imagePath(lookId));
            Bitmaps.Writer.JPEG.write(bitmap, lookFile);
            bitmap.recycle();
            return "file://" + lookFile.getAbsolutePath();
        }

        String saveProductDetailsImage(DetailAdapter adapter) {
            File productFile = new File(productDetailsPath(lookId));
            Bitmaps.Writer.JPEG.write(renderLookDetails(activity, adapter), productFile);
            return productFile.getAbsolutePath();
        }

        String saveLookDetailsImage(DetailAdapter adapter) {
            File look = new File(lookDetailsPath(lookId));
            Bitmaps.Writer.JPEG.write(renderDetailsBitmap(activity, adapter), look);
            return look.getAbsolutePath();
        }


        /**
         * Bridges the beautifier listener back to the SettableFuture, either completing it with
         * the saved template path or failing it.
         */
        static class ExportTaskCallback implements BeautifierManager.BeautifierListener {
            final LookExportFunction exportFunction;
            final SettableFuture future;

            ExportTaskCallback(LookExportFunction exportFunction, SettableFuture future) {
                this.exportFunction = exportFunction;
                this.future = future;
            }

            @Override
            public void onTaskInfo(BeautifierTaskInfo taskInfo) {
                // Restore the edit item of the current image state
                ImageStateInfo state = EditorFacade.getCurrentImageState();
                // The edit item is restored from the current image state, or set to null when
                // there is none. This runs before the buffer check, so it happens on both success
                // and failure.
                if (state != null && state.getEditData() != null) {
                    BeautifierEditCenter.getInstance().setEditItem(state.getEditData().getItem(), false);
                } else {
                    BeautifierEditCenter.getInstance().setEditItem(null, false);
                }

                // A missing result buffer fails the future, which fails loadLookTemplate's chain.
                if (taskInfo.getResultBuffer() == null) {
                    future.setException(new Throwable("exportSampleImage getResultBuffer is null"));
                } else {
                    ImageEditRequest request = taskInfo.getResultBuffer();
                    // The saved look's path becomes the templatePath that resolveTemplate hands to
                    // TemplateUtils.
                    String templatePath = LookFavorites.saveLook(exportFunction.lookId, exportFunction.renderEditedBitmap(request));
                    future.set(templatePath);
                }
            }
        }
    }

    /**
     * This mutable holder is shared by all stages of one export and written from whichever thread
     * runs each stage.
     */
    public static class ExportResult {
        public String lookPath;
        public String productPath;
        public String productId;
        public boolean ready;
        public String template;
        public String imagePath;

        /**
         * It is valid only when the product was purchased and has a non-empty id. ready false
         * makes it invalid whatever productId holds.
         */
        public boolean isValid() {
            return ready && !TextUtils.isEmpty(productId);
        }

    }
}
