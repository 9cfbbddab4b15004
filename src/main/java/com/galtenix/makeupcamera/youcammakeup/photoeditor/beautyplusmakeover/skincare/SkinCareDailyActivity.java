/*
 * Runs the skin diary screen: it loads skin analysis records and acne records, plots each on its
 * own line chart for a chosen period, fills the score rings, and recommends products for the
 * selected score and brand, with a shopping cart badge. initialize builds the views, then
 * loadInitialRecords loads the first week of data on a computation thread and chooses a starting
 * period; after that, showSkinRecords, setAcneRecords and showAcneChart draw it on the main
 * thread. From then on, SkinCareDaily and AcneDaily call back into onSkinRecordsLoaded and
 * onAcneRecordsLoaded whenever fresh records arrive. The two charts, the score rings and the tabs
 * share one set of state: currentPeriod, selectedScore, the full record maps and the per-period
 * maps that preparePeriodRecords rebuilds. Chart x positions are indices into those period maps,
 * so touching a point on one chart selects the same day on the other.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.UrlHelper;
import com.cyberlink.beautycircle.controller.activity.PfWebShopActivity;
import com.cyberlink.beautycircle.controller.clflurry.BcEventTag;
import com.cyberlink.beautycircle.model.network.NetworkSession;
import com.cyberlink.beautycircle.model.network.NetworkStore;
import com.cyberlink.beautycircle.model.network.NetworkUser;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.cyberlink.beautycircle.view.widgetpool.common.PromoteRegisterView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.DiaryEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.ProductDetailEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SkinCareFeatureName;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKAcneCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKAcneDiagnosticEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSkinDiary;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog.AcneFaceDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog.BrandFilterDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog.DiaryPreviewDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.dialog.GradeTipPopup;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.AcneDaily;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.BrandCount;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.Product;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.ProductMenuAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareBrand;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareBrandCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.VisiblePositionTracker;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CountryPickerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.WebViewerExActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.listener.ValueTouchListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.AxisData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.AxisValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineChartData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineSeries;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.PointValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.SelectedValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.ValueShape;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.Viewport;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.view.LineChartView;
import com.perfectcorp.model.Model;
import com.perfectcorp.model.network.account.UserInfo;
import com.perfectcorp.model.network.store.AddProductResponse;
import com.perfectcorp.model.network.store.QueryShoppingCartResponse;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.rx.RxErrors;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConnectivityUtils;
import com.pf.common.utility.DateUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import w.ScrollView;
import w.dialogs.AlertDialog;
import w.utility.ScrollHelper;

/**
 * Registered as a SkinCareDaily and AcneDaily listener only after the initial records are on
 * screen, and unregistered in onDestroy. It also receives scroll callbacks from its own
 * ScrollView.
 */
public final class SkinCareDailyActivity
  extends BaseFragmentActivity
  implements AcneDaily.Listener, SkinCareDaily.Listener, ScrollView.OnScrollViewListener
{
  /**
   * Period-sliced acne map rebuilt by preparePeriodRecords. Its entry order gives chart x indices,
   * and values may be null placeholders for days without a record.
   */
  private TreeMap<Date, AcneDaily.AcneRecord> periodAcneRecords;
  /**
   * Holds one entry keyed at epoch 0 with a null value. When there is no acne data this map is
   * drawn instead, so the axis still renders, and formatAxisLabel prints a blank label for time 0.
   */
  private TreeMap<Date, AcneDaily.AcneRecord> emptyAcneRecords;
  /**
   * Full skin map last handed to showSkinRecords; hasSkinData and the latest-record lookups read
   * its last entry.
   */
  private TreeMap<Date, SkinCareDaily.SkinRecord> skinRecords;
  private TreeMap<Date, SkinCareDaily.SkinRecord> periodSkinRecords;
  private TreeMap<Date, SkinCareDaily.SkinRecord> emptySkinRecords;
  /**
   * Stays null until the first selectScore call. Its ordinal indexes scoreHolders, mainColors and
   * lightColors.
   */
  private SkinCareDaily.Score selectedScore;
  /**
   * Score last drawn on the skin chart. While ACNE is selected the skin chart keeps drawing this
   * score, because acne has no skin chart series.
   */
  private SkinCareDaily.Score chartScore;
  private SkinCareDaily.SkinRecord currentSkinRecord;
  private AcneDaily.AcneRecord currentAcneRecord;
  /**
   * Date to reselect on the skin chart after a reload; showSkinRecords consumes it and resets it
   * to null.
   */
  private Date pendingSelectDate;
  /**
   * Set once any 1D result arrives through onSkinRecordsLoaded, so later 1D tab clicks skip
   * another network request.
   */
  private boolean dayRecordsLoaded;
  private ScrollView scrollView;
  private Long cartId;
  /**
   * True while the 1D period is shown. The listener callbacks apply 1D results only in this mode
   * and longer-period results only outside it.
   */
  private boolean dayMode;
  private boolean productsEmpty;
  private ConnectivityReceiver connectivityReceiver;
  private DiaryPreviewDialog previewDialog;
  private boolean historyViewed;
  private String cartUrl;
  private SkinCareBrandCenter brandCenter;
  /**
   * Set by skin period tab clicks so that the next pending auto scroll is dropped instead of
   * moving the page.
   */
  private boolean skipScroll;
  private View detectAcneButton;
  private View analyzeSkinButton;
  private View acneRedDot;
  private View skinRedDot;
  private View gradeTip;
  private View scrollButton;
  private ObjectAnimator scrollButtonAnimator;
  private boolean acneSupported;
  private BrandFilterDialog brandFilterDialog;
  private TextView detectAcneText;
  private TextView analyzeSkinText;
  private TextView bottomBarTextSample;
  private ShoppingCartWidget shoppingCartWidget;
  private ShoppingCartWidget.Summary cartSummary;
  private View productPanel;
  private ImageView brandIcon;
  private View brandIndicator;
  private View backMenu;
  private View brandBorder;
  private View bottomLeftContainer;
  private ProductMenuAdapter productAdapter;
  private RecyclerView productGridView;
  private VisiblePositionTracker positionTracker;
  private RecyclerView.OnScrollListener productScrollListener;
  private View acnePanel;
  private View leftFace;
  private View frontFace;
  private View rightFace;
  private AcneFaceDialog acneFaceDialog;
  /**
   * Read from the DIARY_INIT_ACNE extra. While true, incoming acne records force the ACNE score
   * and keep the acne chart's latest point selected.
   */
  private boolean initAcne;
  /**
   * Consumed by the scroll view's layout listener, which scrolls toward the products once the
   * layout settles.
   */
  private boolean pendingScroll;
  /**
   * Captured once in initViews and used as the anchor date when building period maps.
   */
  private Date today;
  private TextView recordDate;
  private TextView recordSkinAge;
  private LineChartView skinLineChart;
  private LineChartData skinChartData;
  private LineChartView acneLineChart;
  private LineChartData acneChartData;
  private TextView noDataText;
  private TextView acneNoDataText;
  private ImageView avatarView;
  private View skinChartPanel;
  private View scorePanel;
  private View cartContainer;
  private TextView cartCount;
  private TreeMap<Date, AcneDaily.AcneRecord> acneRecords;
  /**
   * Tab index i stands for SkinCareDaily.Period.values()[i]. selectPeriod and showSkinRecords rely
   * on this order matching the Period ordinals.
   */
  private final int[] skinPeriodTabIds = { R.id.daily_1D, R.id.daily_1W, R.id.daily_1M, R.id.daily_3M };
  private final int[] acnePeriodTabIds = { R.id.daily_1D_acne, R.id.daily_1W_acne, R.id.daily_1M_acne, R.id.daily_3M_acne };
  private final TextView[] skinPeriodTabs = new TextView[4];
  private final TextView[] acnePeriodTabs = new TextView[4];
  /**
   * Indexed by Score ordinal. Index 5 is the acne entry, matching the special case for 5 in
   * selectScore.
   */
  private final int[] mainColors = {
    R.color.skin_care_main_style_color,
    R.color.skin_care_color_generic_red,
    R.color.skin_care_color_generic_green,
    R.color.skin_care_color_generic_purple,
    R.color.skin_care_color_generic_yellow,
    R.color.skin_care_acne_main_color };
  private final int[] lightColors = {
    R.color.skin_care_light_blue,
    R.color.skin_care_color_light_red,
    R.color.skin_care_color_light_green,
    R.color.skin_care_color_light_purple,
    R.color.skin_care_color_light_yellow,
    R.color.skin_care_acne_light_color };
  /**
   * Indexed by Period ordinal.
   */
  private final int[] noDataTexts = {
    R.string.skin_care_no_data_for_this_period_D1,
    R.string.skin_care_no_data_for_this_period_D7,
    R.string.skin_care_no_data_for_this_period_D30,
    R.string.skin_care_no_data_for_this_period_D90,
    R.string.skin_care_no_data_for_this_period_D180 };
  /**
   * One holder per Score ordinal, filled in initViews; the last one is the acne ring.
   */
  private final ScoreHolder[] scoreHolders = new ScoreHolder[6];
  /**
   * Each message redraws the skin chart with random values and posts another message 300 ms later,
   * so after one message it keeps repeating until its messages are removed.
   */
  private final Handler chartAnimationHandler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      SkinCareDailyActivity.this.randomizeChartValues();
      SkinCareDailyActivity.this.skinLineChart.startDataAnimation();
      SkinCareDailyActivity.this.chartAnimationHandler.sendMessageDelayed(SkinCareDailyActivity.this.chartAnimationHandler.obtainMessage(), 300L);
    }
  };
  /**
   * Period whose tab is selected. The listener callbacks redraw with this period rather than the
   * one the result was loaded for.
   */
  private SkinCareDaily.Period currentPeriod = SkinCareDaily.Period.TITLE_1D;
  private ClickDebouncer clickDebouncer = new ClickDebouncer();
  /**
   * Set when the user leaves for the cart or a shoppable product page. onResume clears it and
   * queries the cart once.
   */
  private AtomicBoolean refreshCart = new AtomicBoolean(false);
  private final Map<String, String> shownEvents = new TreeMap<>();
  /**
   * NULL_BRAND is the "nothing chosen yet" marker; updateBrands replaces it with a default brand
   * once brands are known.
   */
  private SkinCareBrand selectedBrand = SkinCareBrand.NULL_BRAND;
  private final Random random = new Random();
  private List<SkinCareBrand> brands = Collections.emptyList();
  private final ScrollHelper scrollHelper = new ScrollHelper();
  /**
   * The three lists make each routine, product or brand analytics event fire once.
   * clearLoggedEvents resets products and brands, and onPause resets routines.
   */
  private final List<String> loggedRoutines = new ArrayList<>();
  private final List<String> loggedProducts = new ArrayList<>();
  private final List<String> loggedBrands = new ArrayList<>();
  /**
   * Replaced by the brand filter dialog's counts when it closes; onPause sends both maps and
   * clears them.
   */
  private Map<String, BrandCount> brandShowCounts = new HashMap<>();
  private Map<String, BrandCount> brandClickCounts = new HashMap<>();
  private List<Product> acneProducts = Collections.emptyList();
  /**
   * Cleared on the computation thread when the 3-month range is empty; onLoaded then hides the
   * skin chart panel.
   */
  private boolean hasSkinRecords = true;
  private final int scrollOffset = ResourceUtils.getDimension(R.dimen.t25dp);
  /**
   * Indices 0, 1 and 2 tell AcneFaceDialog which of the left, front and right faces to open first.
   */
  private final View.OnClickListener faceClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if (view == SkinCareDailyActivity.this.leftFace)
      {
        SkinCareDailyActivity.this.showAcneFaceDialog(0);
      }
      else if (view == SkinCareDailyActivity.this.frontFace)
      {
        SkinCareDailyActivity.this.showAcneFaceDialog(1);
      }
      else if (view == SkinCareDailyActivity.this.rightFace)
      {
        SkinCareDailyActivity.this.showAcneFaceDialog(2);
      }
    }
  };
  /**
   * A click on the tab that is already selected does nothing. Setting skipScroll keeps the page
   * from jumping when the chart redraws.
   */
  private final View.OnClickListener periodClickListener = new View.OnClickListener()
  {
    @Override
    @SuppressLint("CheckResult")
    public void onClick(View view)
    {
      if (view.isSelected())
      {
        return;
      }
      SkinCareDailyActivity.this.skipScroll = true;
      SkinCareDailyActivity.this.onTabClicked(view);
    }
  };
  /**
   * Same as the skin tab listener except that it leaves skipScroll alone, so a pending auto scroll
   * may still run.
   */
  private final View.OnClickListener acnePeriodClickListener = new View.OnClickListener()
  {
    @Override
    @SuppressLint("CheckResult")
    public void onClick(View view)
    {
      if (view.isSelected())
      {
        return;
      }
      SkinCareDailyActivity.this.onTabClicked(view);
    }
  };
  /**
   * Only a login (non-null info) is handled. The screen reloads after a network session is
   * available, and logouts are ignored here.
   */
  private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener()
  {
    @Override
    public void onAccountChanged(UserInfo info)
    {
      if (info != null)
      {
        NetworkSession.query().done(new PromisedTask.PromisedTaskCallback()
        {
          @Override
          protected void onDone(Object o)
          {
            onSessionReady((NetworkSession) o);
          }

          protected void onSessionReady(NetworkSession session)
          {
            SkinCareDailyActivity.this.reloadForAccount();
          }
        });
      }
    }
  };
  /**
   * Reselecting the current ring is ignored. pendingScroll asks the layout listener to scroll
   * toward the products after the score changes.
   */
  private final View.OnClickListener scoreClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if (view.isSelected())
      {
        return;
      }
      SkinCareDailyActivity.this.pendingScroll = true;
      SkinCareDailyActivity.this.selectScore(view);
      String name;
      switch (SkinCareDailyActivity.this.selectedScore)
      {
        case ACNE:
          name = "acne";
          break;
        case SPOT:
          name = "spot";
          break;
        case WRINKLE:
          name = "wrinkle";
          break;
        case TEXTURE:
          name = "texture";
          break;
        case DARK_CIRCLE:
          name = "dark_circle";
          break;
        default:
          name = "all";
          break;
      }
      YMKSkinDiary.of(name).send();
    }
  };
  /**
   * Opens the brand filter only when there is more than one brand to choose from and the score is
   * not ACNE, since acne products come from a separate query.
   */
  private final View.OnClickListener brandClickListener = clickDebouncer.wrap(new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if (SkinCareDailyActivity.this.brands.size() > 1 && SkinCareDailyActivity.this.selectedScore != SkinCareDaily.Score.ACNE)
      {
        if (SkinCareDailyActivity.this.productAdapter != null && SkinCareDailyActivity.this.productAdapter.isDetailMode())
        {
          SkinCareDailyActivity.this.collapseProductMenu();
        }
        YMKSkinDiary.of("product_filter").send();
        SkinCareDailyActivity.this.getIntent().getStringExtra("BRAND_CENTER_KEY");
        SkinCareDailyActivity activity = SkinCareDailyActivity.this;
        // The dialog receives the running show and click count maps. With apply it goes through
        // onBrandSelected, which also switches to the ALL score; otherwise it only previews the
        // brand's products.
        activity.brandFilterDialog = new BrandFilterDialog(activity,
          activity.brands, activity.selectedBrand, activity.brandCenter,
          activity.selectedScore, activity.currentSkinRecord, getWindowY(view),
          activity.brandShowCounts, activity.brandClickCounts,
          new BrandFilterDialog.OnBrandChosenListener()
          {
            @Override
            public void onBrandChosen(SkinCareBrand brand, boolean apply)
            {
              if (apply)
              {
                SkinCareDailyActivity.this.onBrandSelected(brand);
              }
              else
              {
                SkinCareDailyActivity.this.setSelectedBrand(brand);
                SkinCareDailyActivity.this.showProducts(SkinCareDailyActivity.this.getDisplayProducts());
              }
            }
          });
        SkinCareDailyActivity.this.brandFilterDialog.show();
        // On close, the product list is rebuilt for the final brand and the dialog's counts
        // replace the activity's. Product impressions are logged here because logProductsShown
        // skips while the dialog is showing.
        SkinCareDailyActivity.this.brandFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            SkinCareDailyActivity.this.showProducts(SkinCareDailyActivity.this.getDisplayProducts());
            SkinCareDailyActivity.this.brandShowCounts = SkinCareDailyActivity.this.brandFilterDialog.getShownCounts();
            SkinCareDailyActivity.this.brandClickCounts = SkinCareDailyActivity.this.brandFilterDialog.getClickedCounts();
            SkinCareDailyActivity.this.logProductsShown();
          }
        });
      }
    }

    // Returns the top of the view in window coordinates, used to place the dialog next to the
    // brand icon.
    private int getWindowY(View view)
    {
      int[] location = new int[2];
      view.getLocationInWindow(location);
      return location[1];
    }
  });
  private final View.OnClickListener backClickListener = clickDebouncer.wrap(new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      SkinCareDailyActivity.this.onBackPressedLogged();
    }
  });
  private final View.OnClickListener homeClickListener = clickDebouncer.wrap(new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      ActivityHelper.goHome((Context) SkinCareDailyActivity.this);
      SkinCareDailyActivity.this.finish();
      YMKSkinDiary.of("home").send();
    }
  });
  private View.OnClickListener avatarClickListener = clickDebouncer.wrap(new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if (SkinCareDailyActivity.this.currentSkinRecord != null && SkinCareDailyActivity.this.currentSkinRecord.originalUrl != null)
      {
        // An empty original URL marks a photo that was deleted, so a toast is shown instead of the
        // preview.
        if (SkinCareDailyActivity.this.currentSkinRecord.originalUrl.toString().isEmpty())
        {
          ToastUtils.show((CharSequence) Globals.getInstance().getString(R.string.skin_care_photo_deleted));
          return;
        }
        YMKSkinDiary.of("click_photo").send();
        SkinCareDailyActivity.this.logShowEvent();
        SkinCareDailyActivity activity = SkinCareDailyActivity.this;
        activity.previewDialog = new DiaryPreviewDialog(activity, activity.currentSkinRecord, activity, activity.selectedScore);
        SkinCareDailyActivity.this.previewDialog.show();
        SkinCareDailyActivity.this.previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            // When the preview changed the record, the current date is kept for reselection. The
            // records are then reloaded, either by redrawing directly when that record is now
            // deleted, or by requesting the other granularity with true and the current one with
            // false.
            if (SkinCareDailyActivity.this.previewDialog.isModified())
            {
              SkinCareDailyActivity.this.pendingSelectDate = SkinCareDailyActivity.this.currentSkinRecord.date;
              SkinCareDaily.observeRecords(SkinCareDailyActivity.this.currentPeriod).subscribe(new Consumer()
              {
                @Override
                public void accept(Object o) throws Exception
                {
                  onRecordsReloaded((TreeMap) o);
                }

                public void onRecordsReloaded(TreeMap<Date, SkinCareDaily.SkinRecord> map) throws Exception
                {
                  SkinCareDaily.SkinRecord record = map.get(SkinCareDailyActivity.this.pendingSelectDate);
                  if (record != null && record.isDeleted)
                  {
                    SkinCareDailyActivity.this.showSkinRecords(SkinCareDailyActivity.this.currentPeriod, map);
                  }
                  else
                  {
                    switch (SkinCareDailyActivity.this.currentPeriod)
                    {
                      case TITLE_1D:
                        SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1W, true);
                        break;
                      default:
                        SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, true);
                        break;
                    }
                    SkinCareDaily.requestRecords(SkinCareDailyActivity.this.currentPeriod, false);
                  }
                  SkinCareDailyActivity.this.clearLoggedEvents();
                }
              });
            }
            // Cleared so that onResume and onPause treat the preview as closed when they decide
            // which show event to log.
            SkinCareDailyActivity.this.previewDialog = null;
            YMKSkinDiary.of("show")
              .setAcneShown(SkinCareDailyActivity.this.scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].getView().getVisibility() == View.VISIBLE)
              .setInitAcne(SkinCareDailyActivity.this.initAcne)
              .send();
          }
        });
      }
    }
  });
  /**
   * Attached only when debug info is enabled (see updateAvatar). It reprocesses the current skin
   * record.
   */
  private View.OnLongClickListener avatarLongClickListener = clickDebouncer.wrapLongClick(new View.OnLongClickListener()
  {
    @Override
    public boolean onLongClick(View view)
    {
      ToastUtils.show((CharSequence) "Processing...");
      SkinCareDaily.reprocess(SkinCareDailyActivity.this.currentSkinRecord);
      return true;
    }
  });
  private final ProductMenuAdapter.OnProductClickListener productClickListener = new ProductMenuAdapter.OnProductClickListener()
  {
    @Override
    public void onProductClick(int position)
    {
      SkinCareDailyActivity.this.onProductClicked(position);
    }
  };
  /**
   * Selects the tapped item first so that getSelectedItem returns the product whose page is
   * opened.
   */
  private final ProductMenuAdapter.OnProductActionListener productActionListener = new ProductMenuAdapter.OnProductActionListener()
  {
    @Override
    public void onProductAction(int position)
    {
      SkinCareDailyActivity.this.productAdapter.setSelectedPosition(position);
      SkinCareDailyActivity activity = SkinCareDailyActivity.this;
      activity.openProductPage(((ProductMenuAdapter.ProductItem) activity.productAdapter.getSelectedItem()).getProduct());
    }
  };

  @Override
  protected void onCreate(Bundle bundle)
  {
    // Passing null instead of the saved bundle means no saved state is restored, so the screen
    // always rebuilds from its intent.
    super.onCreate(null);
    Log.d("SkinCareDailyActivity", "Create");
    initAcne = getIntent().getBooleanExtra("DIARY_INIT_ACNE", false);
    // Removed again in onDestroy.
    AccountManager.addListener(accountListener);
    initialize();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // initialize and loadInitialRecords read BRAND_CENTER_KEY and the other extras through
    // getIntent(), so the new intent is stored first.
    setIntent(intent);
    initAcne = intent.getBooleanExtra("DIARY_INIT_ACNE", false);
    initialize();
  }

  /**
   * Can run several times, from onCreate, onNewIntent and reloadForAccount. Each run sets the
   * content view again, rebuilds every view reference and reloads the records.
   */
  private void initialize()
  {
    String brandCenterKey = getIntent().getStringExtra("BRAND_CENTER_KEY");
    // With an empty key the previous brandCenter is kept. reloadForAccount relies on this by
    // writing "" into the intent.
    if (!TextUtils.isEmpty(brandCenterKey))
    {
      Optional<SkinCareBrandCenter> optional = SkinCareBrandCenter.find(brandCenterKey);
      brandCenter = optional.isPresent() ? optional.get() : null;
    }
    // A missing lookup, or the very first run, gets a fresh brand center whose load runs in the
    // background; only load errors are logged.
    if (brandCenter == null)
    {
      brandCenter = new SkinCareBrandCenter();
      addDisposable(brandCenter.load().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxErrors.LOG));
    }
    File file = new File(DownloadFolderHelper.getAcneModelPath());
    // The acne model is downloaded only when acne is supported and the model file is not on disk.
    if (AcneDaily.isSupported() && !file.exists())
    {
      addDisposable(LauncherFragment.downloadAcneModel());
    }
    // Snapshot used by reloadForAccount to notice that acne support changed after an account
    // switch.
    acneSupported = AcneDaily.isSupported();
    setContentView(R.layout.activity_skin_care_acne_daily);
    initViews();
    loadInitialRecords();
    setupShoppingCart();
    SkinCareDaily.sync();
    AcneDaily.sync();
    // Warns only when offline and records are still waiting to sync.
    if (!ConnectivityUtils.isConnected(Globals.getInstance()) && SkinCareDaily.needsSync())
    {
      ToastUtils.showResource(R.string.skin_care_no_network_connection);
    }
    // Unregistering the previous receiver first leaves at most one receiver registered across
    // repeated initialize calls.
    if (connectivityReceiver != null)
    {
      Globals.getInstance().unregisterReceiver(connectivityReceiver);
    }
    Globals.getInstance().registerReceiver(connectivityReceiver = new ConnectivityReceiver(getApplicationContext()),
      new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
  }

  @Override
  public void onScrollChanged(ScrollView view, int left, int top, int oldLeft, int oldTop)
  {
    // Hides the button when the user scrolls up while it is visible or reaches the top, and shows
    // it when scrolling down while hidden. showScrollButton still refuses for guests and for
    // devices without acne support.
    if (scrollButton.getVisibility() == View.VISIBLE && top - oldTop < 0 || top == 0)
    {
      hideScrollButton();
    }
    else if (scrollButton.getVisibility() != View.VISIBLE && top - oldTop > 0)
    {
      showScrollButton();
    }
  }

  @SuppressLint("CheckResult")
  private void loadInitialRecords()
  {
    // An explicit SELECTED_SCORE ordinal takes priority over the DIARY_INIT_ACNE flag.
    int scoreIndex = getIntent().getIntExtra("SELECTED_SCORE", -1);
    if (scoreIndex != -1)
    {
      selectedScore = SkinCareDaily.Score.values()[scoreIndex];
    }
    else if (initAcne)
    {
      selectedScore = SkinCareDaily.Score.ACNE;
    }
    SkinCareDaily.init();
    AcneDaily.init();
    // The map step runs on a computation thread and onLoaded runs on the main thread, so the views
    // are touched only after loading finishes.
    addDisposable(Single.just(getIntent()).map(new Function()
    {
      @Override
      public Object apply(Object o) throws Exception
      {
        return load((Intent) o);
      }

      public InitialData load(Intent intent) throws Exception
      {
        boolean wholeLog = intent.getBooleanExtra("QUERY_WHOLE_LOG", false);
        // Starts at 1W. It switches to 1D day mode when the first entry of the 3-month range is
        // from today; otherwise periodOf chooses the period from that record.
        SkinCareDaily.Period period = SkinCareDaily.Period.TITLE_1W;
        TreeMap<Date, SkinCareDaily.SkinRecord> weekSkin = SkinCareDaily.loadRecords(SkinCareDaily.Period.TITLE_1W);
        TreeMap<Date, SkinCareDaily.SkinRecord> rangeSkin = SkinCareDaily.buildPeriodRecords(new Date(), weekSkin,
          SkinCareDaily.Period.TITLE_3M, false);
        TreeMap<Date, AcneDaily.AcneRecord> weekAcne = AcneDaily.loadRecords(SkinCareDaily.Period.TITLE_1W);
        TreeMap<Date, AcneDaily.AcneRecord> rangeAcne = AcneDaily.buildPeriodRecords(new Date(), weekAcne,
          SkinCareDaily.Period.TITLE_3M, false);
        // A null or empty 3-month range hides the skin chart later in onLoaded.
        if (rangeSkin == null || rangeSkin.isEmpty())
        {
          SkinCareDailyActivity.this.hasSkinRecords = false;
        }
        // With initAcne the acne range decides the period and skin data is ignored for that
        // choice; without it the skin range decides.
        if (SkinCareDailyActivity.this.initAcne)
        {
          if (rangeAcne != null && !rangeAcne.isEmpty())
          {
            AcneDaily.AcneRecord value = (AcneDaily.AcneRecord) rangeAcne.firstEntry().getValue();
            if (value != null && DateUtils.isSameDay(value.date, new Date()))
            {
              weekAcne = AcneDaily.loadRecords(SkinCareDaily.Period.TITLE_1D);
              period = SkinCareDaily.Period.TITLE_1D;
              SkinCareDailyActivity.this.dayMode = true;
              // Day mode also sets wholeLog, so the week is requested from the network as well as
              // the day.
              wholeLog = true;
            }
            else
            {
              period = AcneDaily.periodOf(value);
            }
          }
        }
        else if (rangeSkin != null && !rangeSkin.isEmpty())
        {
          SkinCareDaily.SkinRecord value = (SkinCareDaily.SkinRecord) rangeSkin.firstEntry().getValue();
          if (value != null && DateUtils.isSameDay(value.date, new Date()))
          {
            weekSkin = SkinCareDaily.loadRecords(SkinCareDaily.Period.TITLE_1D);
            period = SkinCareDaily.Period.TITLE_1D;
            SkinCareDailyActivity.this.dayMode = true;
            wholeLog = true;
          }
          else
          {
            period = SkinCareDaily.periodOf(value);
          }
        }
        return new InitialData(weekSkin, weekAcne, period, wholeLog);
      }
    }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer()
    {
      @Override
      public void accept(Object o) throws Exception
      {
        onLoaded((InitialData) o);
      }

      // Runs on the main thread. The listeners are added only after the initial maps are drawn, so
      // callbacks always apply to a populated screen.
      public void onLoaded(InitialData data) throws Exception
      {
        if (!SkinCareDailyActivity.this.hasSkinRecords)
        {
          SkinCareDailyActivity.this.skinChartPanel.setVisibility(View.GONE);
        }
        SkinCareDailyActivity.this.showSkinRecords(data.period, data.skinRecords);
        SkinCareDailyActivity.this.setAcneRecords(data.acneRecords, data.period);
        SkinCareDailyActivity.this.showAcneChart(data.period, true);
        SkinCareDaily.addListener(SkinCareDailyActivity.this);
        AcneDaily.addListener(SkinCareDailyActivity.this);
        // Logged-in users always get a 1D request, plus a 1W request when wholeLog is set. Guests
        // instead get the newest record's avatar URL stored in the intent.
        if (AccountManager.getUserInfo() != null)
        {
          if (data.wholeLog)
          {
            SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1W, false);
            AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1W, false);
          }
          SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, false);
          AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, false);
        }
        else if (SkinCareDailyActivity.this.hasSkinData())
        {
          SkinCareDaily.SkinRecord value = (SkinCareDaily.SkinRecord) SkinCareDailyActivity.this.skinRecords.lastEntry().getValue();
          SkinCareDailyActivity.this.getIntent().putExtra("AvatarThumbnail", value.avatarUrl.toString());
        }
      }
    }));
  }

  private void initViews()
  {
    scrollView = (ScrollView) findViewById(R.id.skinDetailListView);
    scrollView.setOnScrollViewListener(this);
    // Runs after each layout pass, and acts only when a scroll is pending and the product panel is
    // present.
    scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
      {
        if (SkinCareDailyActivity.this.pendingScroll && SkinCareDailyActivity.this.productPanel.getVisibility() != View.GONE)
        {
          SkinCareDailyActivity.this.pendingScroll = false;
          if (SkinCareDailyActivity.this.skipScroll)
          {
            SkinCareDailyActivity.this.skipScroll = false;
            return;
          }
          // For ACNE the page stops just above the bottom of the skin chart, minus scrollOffset,
          // and the bounce button appears; every other score scrolls to the bottom.
          switch (SkinCareDailyActivity.this.selectedScore)
          {
            case ACNE:
              SkinCareDailyActivity.this.scrollView.smoothScrollTo(0,
                SkinCareDailyActivity.this.skinChartPanel.getBottom() - SkinCareDailyActivity.this.scrollOffset);
              SkinCareDailyActivity.this.showScrollButton();
              break;
            default:
              SkinCareDailyActivity.this.scrollView.smoothScrollTo(0, SkinCareDailyActivity.this.scrollView.getBottom());
              break;
          }
        }
      }
    });
    View ageHeader = findViewById(R.id.ageHeader);
    skinChartPanel = findViewById(R.id.skinLineChart);
    scorePanel = findViewById(R.id.scorePanel);
    productPanel = findViewById(R.id.productPanel);
    productGridView = (RecyclerView) findViewById(R.id.productGridView);
    positionTracker = new VisiblePositionTracker(productGridView);
    acnePanel = findViewById(R.id.acnePanel);
    // The acne panel, the acne ring, the grade tip and the detect button are all hidden or shown
    // on AcneDaily.isSupported().
    acnePanel.setVisibility(AcneDaily.isSupported() ? View.VISIBLE : View.GONE);
    leftFace = findViewById(R.id.leftFace);
    frontFace = findViewById(R.id.frontFace);
    rightFace = findViewById(R.id.rightFace);
    leftFace.setOnClickListener(faceClickListener);
    frontFace.setOnClickListener(faceClickListener);
    rightFace.setOnClickListener(faceClickListener);
    View backButton = findViewById(R.id.back_button);
    if (backButton != null)
    {
      backButton.setOnClickListener(backClickListener);
    }
    View backHome = findViewById(R.id.back_home);
    if (backHome != null)
    {
      backHome.setOnClickListener(homeClickListener);
    }
    cartContainer = findViewById(R.id.cartContainer);
    cartCount = (TextView) findViewById(R.id.cartCount);
    recordDate = (TextView) ageHeader.findViewById(R.id.record_date);
    recordSkinAge = (TextView) ageHeader.findViewById(R.id.record_skin_age);
    avatarView = (ImageView) ageHeader.findViewById(R.id.post_avatar);
    for (int i = 0; i < scoreHolders.length; i++)
    {
      scoreHolders[i] = new ScoreHolder(scorePanel.findViewById(SkinCareDaily.SCORE_VIEW_IDS[i]), i);
      scoreHolders[i].getView().setOnClickListener(clickDebouncer.wrap(scoreClickListener));
      // The last holder is the acne ring, so it is hidden when acne is unsupported.
      if (!AcneDaily.isSupported() && i == scoreHolders.length - 1)
      {
        scoreHolders[i].getView().setVisibility(View.GONE);
      }
    }
    // Both tab rows have four tabs and are wired in the same loop, so index i is the same period
    // in each row.
    for (int i = 0; i < skinPeriodTabs.length; i++)
    {
      skinPeriodTabs[i] = (TextView) skinChartPanel.findViewById(skinPeriodTabIds[i]);
      skinPeriodTabs[i].setOnClickListener(clickDebouncer.wrap(periodClickListener));
      skinPeriodTabs[i].setEnabled(true);
      acnePeriodTabs[i] = (TextView) acnePanel.findViewById(acnePeriodTabIds[i]);
      acnePeriodTabs[i].setOnClickListener(clickDebouncer.wrap(acnePeriodClickListener));
      acnePeriodTabs[i].setEnabled(true);
    }
    noDataText = (TextView) skinChartPanel.findViewById(R.id.no_data_text);
    acneNoDataText = (TextView) acnePanel.findViewById(R.id.no_data_text_acne);
    skinLineChart = (LineChartView) skinChartPanel.findViewById(R.id.line_chart_view);
    // Automatic viewport calculation is off because setViewport fixes the vertical range to 0..100
    // and the horizontal range to the whole period.
    skinLineChart.setOnValueTouchListener(new SkinValueTouchListener());
    skinLineChart.setViewportCalculationEnabled(false);
    acneLineChart = (LineChartView) acnePanel.findViewById(R.id.acne_line_chart_view);
    acneLineChart.setOnValueTouchListener(new AcneValueTouchListener());
    acneLineChart.setViewportCalculationEnabled(false);
    today = new Date(System.currentTimeMillis());
    // Epoch-keyed single-entry placeholders drawn when a period has no data.
    emptySkinRecords = new TreeMap<>();
    emptySkinRecords.put(new Date(0L), null);
    emptyAcneRecords = new TreeMap<>();
    emptyAcneRecords.put(new Date(0L), null);
    brandIcon = (ImageView) productPanel.findViewById(R.id.brandIcon);
    brandIcon.setOnClickListener(brandClickListener);
    brandIndicator = productPanel.findViewById(R.id.brandIndicator);
    brandBorder = productPanel.findViewById(R.id.brandBorder);
    backMenu = productPanel.findViewById(R.id.backMenu);
    backMenu.setOnClickListener(clickDebouncer.wrap(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SkinCareDailyActivity.this.collapseProductMenu();
      }
    }));
    bottomLeftContainer = productPanel.findViewById(R.id.bottomLeftContainer);
    acneRedDot = findViewById(R.id.acneRedDot);
    skinRedDot = findViewById(R.id.skinRedDot);
    detectAcneButton = findViewById(R.id.detectAcneBtn);
    detectAcneButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        YMKSkinDiary.of("detect_acne").send();
        YMKAcneCamEvent.send(YMKAcneCamEvent.Source.SKIN_DIARY_BUTTON, null);
        YMKAcneDiagnosticEvent.send(YMKAcneDiagnosticEvent.Source.SKIN_DIARY_BUTTON, null);
        Intent intent = new Intent(SkinCareDailyActivity.this, AcneCamActivity.class);
        intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
        SkinCareDailyActivity.this.startActivity(intent);
      }
    });
    if (AcneDaily.isSupported())
    {
      detectAcneButton.setVisibility(View.VISIBLE);
    }
    analyzeSkinButton = findViewById(R.id.analyzeSkinBtn);
    analyzeSkinButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        YMKSkinDiary.of("analyze_skin").send();
        Intent intent = new Intent(SkinCareDailyActivity.this, SkinCareActivity.class);
        intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
        SkinCareDailyActivity.this.startActivity(intent);
      }
    });
    detectAcneText = (TextView) findViewById(R.id.detectAcneText);
    analyzeSkinText = (TextView) findViewById(R.id.analyzeSkinText);
    bottomBarTextSample = (TextView) findViewById(R.id.bottomBarTextSample);
    SkinCareCtrl.fitTextSize(bottomBarTextSample);
    // Once the sample text is laid out, both bottom bar buttons take over its text size.
    bottomBarTextSample.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
      {
        // Waits until the detect acne button is visible, then copies the fitted size once and
        // removes the listener so later layouts don't reapply it.
        if (SkinCareDailyActivity.this.detectAcneButton.getVisibility() == View.VISIBLE)
        {
          SkinCareDailyActivity.this.bottomBarTextSample.removeOnLayoutChangeListener(this);
          float textSize = SkinCareDailyActivity.this.bottomBarTextSample.getTextSize();
          // The pixel size from getTextSize is reused unchanged.
          SkinCareDailyActivity.this.detectAcneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
          SkinCareDailyActivity.this.analyzeSkinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
      }
    });
    gradeTip = findViewById(R.id.gradeTip);
    gradeTip.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        int[] location = new int[2];
        SkinCareDailyActivity.this.gradeTip.getLocationInWindow(location);
        SkinCareDailyActivity activity = SkinCareDailyActivity.this;
        // The popup is anchored at the horizontal center of the tip icon and at its top edge.
        new GradeTipPopup(activity, location[0] + activity.gradeTip.getWidth() / 2, location[1]).show();
      }
    });
    gradeTip.setVisibility(AcneDaily.isSupported() ? View.VISIBLE : View.GONE);
    scrollButton = findViewById(R.id.scrollBtn);
  }

  private void showScrollButton()
  {
    ObjectAnimator animator = scrollButtonAnimator;
    // Returns while a bounce is already running, for guests, or when acne is unsupported.
    if (animator != null && animator.isStarted() || AccountManager.getUserInfo() == null || !AcneDaily.isSupported())
    {
      return;
    }
    // Bounces the button down by t5dp and back forever (repeat count -1, reverse mode 2), starting
    // after 800 ms.
    scrollButtonAnimator = ObjectAnimator.ofFloat(scrollButton, "translationY",
      new float[] { 0.0F, ResourceUtils.getDimension(R.dimen.t5dp) });
    scrollButtonAnimator.setInterpolator(new AccelerateInterpolator());
    scrollButtonAnimator.setRepeatCount(-1);
    scrollButtonAnimator.setRepeatMode(2);
    scrollButtonAnimator.setStartDelay(800L);
    scrollButton.setVisibility(View.VISIBLE);
    scrollButtonAnimator.start();
  }

  private void hideScrollButton()
  {
    // INVISIBLE keeps the button's space in the layout; the bounce is cancelled so it does not
    // keep running off screen.
    scrollButton.setVisibility(View.INVISIBLE);
    ObjectAnimator animator = scrollButtonAnimator;
    if (animator != null && animator.isStarted())
    {
      scrollButtonAnimator.cancel();
    }
  }

  @SuppressLint("CheckResult")
  private void showAcneFaceDialog(int faceIndex)
  {
    AcneDaily.AcneRecord record = currentAcneRecord;
    if (record == null)
    {
      return;
    }
    // The dialog needs all three face result images. If any is empty the photo counts as deleted
    // and a toast appears instead.
    if (!TextUtils.isEmpty(record.leftFaceResultImg) && !TextUtils.isEmpty(currentAcneRecord.frontFaceResultImg)
      && !TextUtils.isEmpty(currentAcneRecord.rightFaceResultImg))
    {
      acneFaceDialog = new AcneFaceDialog(this, disposables, currentAcneRecord, faceIndex);
      acneFaceDialog.show();
      SkinCareDailyActivity activity = this;
      acneFaceDialog.setOnDismissListener(dialog -> activity.onAcneFaceDialogDismissed(dialog));
      return;
    }
    ToastUtils.show((CharSequence) Globals.getInstance().getString(R.string.skin_care_photo_deleted));
  }

  private void onAcneFaceDialogDismissed(DialogInterface dialog)
  {
    // Only a changed record triggers a reload. The dialog's copy replaces currentAcneRecord before
    // the reload runs.
    if (acneFaceDialog.isRecordChanged())
    {
      Date date = currentAcneRecord.date;
      currentAcneRecord = acneFaceDialog.getRecord();
      SkinCareDailyActivity activity = this;
      AcneDaily.observeRecords(currentPeriod).subscribe(map -> {
        activity.onAcneRecordsReloaded(map);
      });
    }
    acneFaceDialog = null;
  }

  private void onAcneRecordsReloaded(TreeMap map) throws Exception
  {
    // A deleted record is redrawn at once through showAcneRecord; otherwise the other granularity
    // is requested with true and the current period with false, as on the skin side.
    if (currentAcneRecord.isDeleted)
    {
      showAcneRecord(currentAcneRecord, true);
    }
    else
    {
      switch (currentPeriod)
      {
        case TITLE_1D:
          AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1W, true);
          break;
        default:
          AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, true);
          break;
      }
      AcneDaily.requestRecords(currentPeriod, false);
    }
  }

  /**
   * Three cases. The first tab (1D) loads day records for both charts and turns on day mode.
   * Another tab chosen while 1D is shown has to fetch that period's records for both charts. Any
   * other change only re-slices the maps already held, through selectPeriod.
   */
  private void onTabClicked(View view)
  {
    if (skinPeriodTabs[0] != view && acnePeriodTabs[0] != view)
    {
      dayMode = false;
      if (currentPeriod == SkinCareDaily.Period.TITLE_1D)
      {
        SkinCareDaily.Period tabPeriod = SkinCareDaily.Period.TITLE_1D;
        // Tab index i maps to Period.values()[i]; for example, the second tab in either row gives
        // ordinal 1.
        for (int i = 0; i < skinPeriodTabs.length; i++)
        {
          if (view == skinPeriodTabs[i] || view == acnePeriodTabs[i])
          {
            tabPeriod = SkinCareDaily.Period.values()[i];
          }
        }
        TreeMap skinMap = new TreeMap<>();
        TreeMap acneMap = new TreeMap<>();
        SkinCareDaily.Period chosenPeriod = tabPeriod;
        // Both loads run together on the io thread. mergeRecords copies the results into the two
        // local maps, and its Boolean only carries a value through zip.
        addDisposable(Single.zip(SkinCareDaily.observeRecords(tabPeriod), AcneDaily.observeRecords(tabPeriod), (skin, acne) -> mergeRecords(skinMap, acneMap, skin, acne))
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer()
          {
            @Override
            public void accept(Object o) throws Exception
            {
              onMerged((Boolean) o);
            }

            public void onMerged(Boolean merged) throws Exception
            {
              SkinCareDailyActivity.this.setAcneRecords(acneMap, chosenPeriod);
              SkinCareDailyActivity.this.showSkinRecords(chosenPeriod, skinMap);
              SkinCareDailyActivity.this.showAcneChart(chosenPeriod, true);
            }
          }, RxErrors.LOG));
      }
      else
      {
        selectPeriod(view);
      }
    }
    else
    {
      addDisposable(SkinCareDaily.observeRecords(SkinCareDaily.Period.TITLE_1D).subscribe(new Consumer()
      {
        @Override
        public void accept(Object o) throws Exception
        {
          onLoaded((TreeMap) o);
        }

        public void onLoaded(TreeMap<Date, SkinCareDaily.SkinRecord> map) throws Exception
        {
          SkinCareDailyActivity.this.showSkinRecords(SkinCareDaily.Period.TITLE_1D, map);
          SkinCareDailyActivity.this.dayMode = true;
          // The network request is made only until the first 1D result has arrived through the
          // listener.
          if (!SkinCareDailyActivity.this.dayRecordsLoaded)
          {
            SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, false);
          }
        }
      }, RxErrors.LOG));
      addDisposable(AcneDaily.observeRecords(SkinCareDaily.Period.TITLE_1D).subscribe(new Consumer()
      {
        @Override
        public void accept(Object o) throws Exception
        {
          onLoaded((TreeMap) o);
        }

        public void onLoaded(TreeMap<Date, AcneDaily.AcneRecord> map) throws Exception
        {
          SkinCareDailyActivity.this.setAcneRecords(map, SkinCareDaily.Period.TITLE_1D);
          SkinCareDailyActivity.this.showAcneChart(SkinCareDaily.Period.TITLE_1D, true);
          SkinCareDailyActivity.this.dayMode = true;
          if (!SkinCareDailyActivity.this.dayRecordsLoaded)
          {
            AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, false);
          }
        }
      }, RxErrors.LOG));
    }
    logPeriodTab(view);
  }

  private static Boolean mergeRecords(TreeMap skinTarget, TreeMap acneTarget, TreeMap skinSource, TreeMap acneSource) throws Exception
  {
    skinTarget.putAll(skinSource);
    acneTarget.putAll(acneSource);
    return true;
  }

  private void logPeriodTab(View view)
  {
    // Only skin tabs are matched, so a click on an acne tab leaves index at -1 and sends no event.
    int index = -1;
    for (int i = 0; i < skinPeriodTabs.length; i++)
    {
      if (skinPeriodTabs[i] == view)
      {
        index = i;
        break;
      }
    }
    String name = null;
    if (index == 0)
    {
      name = "one_day";
    }
    else if (index == 1)
    {
      name = "one_week";
    }
    else if (index == 2)
    {
      name = "one_month";
    }
    else if (index == 3)
    {
      name = "three_month";
    }
    else if (index == 4)
    {
      name = "six_month";
    }
    if (name != null)
    {
      YMKSkinDiary.of(name).send();
    }
  }

  /**
   * Stores the full map, then (when not in acne mode) reselects the score ring, falling back to
   * ALL, and the period tab. It then draws the skin chart and shows the newest record, and finally
   * reselects pendingSelectDate if one was set.
   */
  private void showSkinRecords(SkinCareDaily.Period period, TreeMap<Date, SkinCareDaily.SkinRecord> map)
  {
    skinRecords = map;
    SkinCareDaily.updateRecords(skinRecords);
    if (!initAcne)
    {
      SkinCareDaily.Score score = selectedScore;
      selectScore(scoreHolders[(score == null ? SkinCareDaily.Score.ALL : score).ordinal()].getView());
      selectPeriod(skinPeriodTabs[period.ordinal()]);
    }
    SkinCareDaily.Score score = selectedScore;
    // ACNE has no skin series, so ALL is drawn while ACNE is selected or nothing is selected yet.
    showSkinChart(period, score != null && score != SkinCareDaily.Score.ACNE ? selectedScore : SkinCareDaily.Score.ALL);
    showSkinRecord(hasSkinData() ? (SkinCareDaily.SkinRecord) skinRecords.lastEntry().getValue() : null, (Date) null);
    if (pendingSelectDate != null)
    {
      selectSkinRecord(SkinCareDaily.buildPeriodRecords(new Date(), map, period, false), pendingSelectDate);
      pendingSelectDate = null;
    }
  }

  /**
   * The index counts the map's entries in order; the first entry whose date equals the given date
   * selects that x position on the skin chart's last line.
   */
  private void selectSkinRecord(Map<Date, SkinCareDaily.SkinRecord> map, Date date)
  {
    Log.d("SkinCareDailyActivity", "selectCurSkinRecord start");
    int index = 0;
    for (SkinCareDaily.SkinRecord record : map.values())
    {
      Log.d("SkinCareDailyActivity", "selectCurSkinRecord");
      if (record.date.equals(date))
      {
        Log.d("SkinCareDailyActivity", "selectCurSkinRecord mLineChart selectValue");
        skinLineChart.selectValue(new SelectedValue(skinChartData.getLines().size() - 1, index, SelectedValue.SelectedValueType.LINE));
        break;
      }
      index++;
    }
  }

  /**
   * True only when both the period slice and the full skin map are non-empty.
   */
  private boolean hasSkinData()
  {
    TreeMap<Date, SkinCareDaily.SkinRecord> periodMap = periodSkinRecords;
    if (periodMap != null && !periodMap.isEmpty())
    {
      TreeMap<Date, SkinCareDaily.SkinRecord> allMap = skinRecords;
      if (allMap != null && !allMap.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  private boolean hasAcneData()
  {
    TreeMap<Date, AcneDaily.AcneRecord> periodMap = periodAcneRecords;
    if (periodMap != null && !periodMap.isEmpty())
    {
      TreeMap<Date, AcneDaily.AcneRecord> allMap = acneRecords;
      if (allMap != null && !allMap.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A null or empty list hides the panel. Otherwise the list is rebuilt in whichever mode is
   * showing, detail (expanded) or compact.
   */
  private void showProducts(List<Product> list)
  {
    productsEmpty = CollectionUtils.isEmpty((Collection) list);
    productPanel.setVisibility(productsEmpty ? View.GONE : View.VISIBLE);
    if (!productsEmpty)
    {
      ProductMenuAdapter adapter = productAdapter;
      if (adapter != null && adapter.isDetailMode())
      {
        expandProductMenu();
      }
      else
      {
        collapseProductMenu();
      }
    }
  }

  /**
   * Queries products matching the record's grade, acne type, symptoms and flags. A null record
   * clears the list, while an empty result leaves the previous list in place.
   */
  private void queryAcneProducts(AcneDaily.AcneRecord record)
  {
    if (record == null)
    {
      acneProducts = Collections.emptyList();
      return;
    }
    NetworkUser.queryAcneProducts(AccountManager.getAccessToken(), record.geaGrade, AcneDaily.getAcneTypeParam(record), AcneDaily.getSymptomParam(record), false,
      record.doctor, record.tight, Value.getCountryCode(), null, null, CountryParamHelper.getLanguageCode())
      .then(new PromisedTask<String, Object, List<SkinCareDaily.Product>>()
      {
        @Override
        protected List<SkinCareDaily.Product> run(String response) throws PromisedTask.TaskError
        {
          List list = Collections.emptyList();
          // An empty response string is treated as no products rather than being parsed.
          return !TextUtils.isEmpty(response) ? Model.parseList(SkinCareDaily.Product.class, response) : list;
        }
      }).done(new PromisedTask.PromisedTaskCallback()
      {
        @Override
        protected void onDone(Object o)
        {
          onProductsLoaded((List) o);
        }

        protected void onProductsLoaded(List<SkinCareDaily.Product> list)
        {
          if (!CollectionUtils.isEmpty((Collection) list))
          {
            ImmutableList.Builder builder = ImmutableList.builder();
            for (SkinCareDaily.Product product : list)
            {
              builder.add(new Product(product));
            }
            SkinCareDailyActivity.this.acneProducts = builder.build();
            // The score may have changed while the request ran, so the panel is refreshed only if
            // ACNE is still selected.
            if (SkinCareDailyActivity.this.selectedScore == SkinCareDaily.Score.ACNE)
            {
              SkinCareDailyActivity activity = SkinCareDailyActivity.this;
              activity.showProducts(activity.acneProducts);
            }
          }
        }
      });
  }

  /**
   * For non-acne scores it returns null until a brand is chosen and a skin record is shown.
   * ALL_BRANDS concatenates every brand's products, and a brand with none falls back to a random
   * brand that has some. For ACNE it returns the queried list and shows the first product's brand
   * logo.
   */
  private List<Product> getDisplayProducts()
  {
    if (selectedScore != SkinCareDaily.Score.ACNE)
    {
      if (selectedBrand != SkinCareBrand.NULL_BRAND && currentSkinRecord != null)
      {
        List<Product> list = new ArrayList<>();
        if (selectedBrand.getId().equals(SkinCareBrand.ALL_BRANDS.getId()))
        {
          for (SkinCareBrand brand : brands)
          {
            list.addAll(getBrandProducts(brand));
          }
        }
        else
        {
          list = getBrandProducts(selectedBrand);
          if (list.isEmpty())
          {
            list = fallbackProducts(list);
          }
        }
        // Called again so that the icon and border follow the current score, even when the brand
        // itself did not change.
        setSelectedBrand(selectedBrand);
        return list;
      }
      return null;
    }
    if (CollectionUtils.isEmpty((Collection) acneProducts))
    {
      return null;
    }
    brandIndicator.setVisibility(View.GONE);
    brandBorder.setBackgroundResource(R.drawable.unit_skincare_acne_border);
    if (AccessChecker.of(this).pass())
    {
      Glide.with(this).load(Uri.parse(acneProducts.get(0).getBrandLogoUrl())).into(brandIcon);
      logBrandIconShown(acneProducts.get(0).getBrandName());
    }
    return acneProducts;
  }

  private List<Product> fallbackProducts(List<Product> list)
  {
    // A copy is passed because pickRandomBrand removes entries from its argument.
    Optional<SkinCareBrand> optional = pickRandomBrand(new ArrayList(brands));
    if (optional.isPresent())
    {
      SkinCareBrand brand = optional.get();
      List<Product> products = getBrandProducts(brand);
      setSelectedBrand(brand);
      list = products;
    }
    return list;
  }

  /**
   * Draws random brands, removing each one that has no products. For example, with three brands of
   * which only one has products, at most three draws are needed. It returns absent when the list
   * runs out.
   */
  private Optional<SkinCareBrand> pickRandomBrand(List<SkinCareBrand> list)
  {
    while (!list.isEmpty())
    {
      SkinCareBrand brand = list.get(random.nextInt(list.size()));
      if (!getBrandProducts(brand).isEmpty())
      {
        return Optional.of(brand);
      }
      list.remove(brand);
    }
    return Optional.absent();
  }

  /**
   * Needs a non-null currentSkinRecord for every non-acne score. ACNE, or any other score without
   * a case, gives an empty list.
   */
  private List<Product> getBrandProducts(SkinCareBrand brand)
  {
    List<Product> list = Collections.emptyList();
    switch (selectedScore)
    {
      case SPOT:
        list = brandCenter.getProductsByScore(brand.getId(), Product.Type.SPOT, currentSkinRecord.skinAge, currentSkinRecord.spot);
        break;
      case WRINKLE:
        list = brandCenter.getProductsByScore(brand.getId(), Product.Type.WRINKLE, currentSkinRecord.skinAge, currentSkinRecord.wrinkle);
        break;
      case TEXTURE:
        list = brandCenter.getProductsByScore(brand.getId(), Product.Type.TEXTURE, currentSkinRecord.skinAge, currentSkinRecord.texture);
        break;
      case DARK_CIRCLE:
        list = brandCenter.getProductsByScore(brand.getId(), Product.Type.DARK_CIRCLE, currentSkinRecord.skinAge, currentSkinRecord.darkCircle);
        break;
      case ALL:
        list = brandCenter.getTopProducts(brand.getId(), currentSkinRecord.skinAge, currentSkinRecord.spot, currentSkinRecord.wrinkle,
          currentSkinRecord.texture, currentSkinRecord.darkCircle);
        break;
      default:
        break;
    }
    return list;
  }

  private void initShoppingCart()
  {
    shoppingCartWidget = new ShoppingCartWidget.Builder(this, cartContainer).setCountView(cartCount).setCheckoutCallback(new FutureCallback()
    {
      @Override
      public void onSuccess(Object o)
      {
        onCheckout((String) o);
      }

      public void onCheckout(String url)
      {
        // Only when the cart actually opened is its URL kept for the cookie lookup, and a cart
        // refresh scheduled for the next resume.
        if (SkinCareDailyActivity.this.openCart(url))
        {
          SkinCareDailyActivity.this.cartUrl = url;
          SkinCareDailyActivity.this.refreshCart.set(true);
          SkinCareDailyActivity activity = SkinCareDailyActivity.this;
          activity.cartSummary = activity.shoppingCartWidget.getCart().getSummary();
          YMKSkinDiary.of("shop_cart")
            .setCartItemCount(SkinCareDailyActivity.this.cartSummary != null ? SkinCareDailyActivity.this.cartSummary.getItemCount() : 0).send();
        }
      }

      @Override
      public void onFailure(Throwable throwable)
      {
        Log.e("SkinCareDailyActivity", "shoppingCartWidget checkout cart server response error.", throwable);
        // A connected device means the server failed, so the two messages tell a server error
        // apart from missing network.
        if (YMKNetworkAPI.isNetworkConnected())
        {
          ToastUtils.showResource(R.string.network_server_not_available);
        }
        else
        {
          ToastUtils.showResource(R.string.network_not_available);
        }
      }
    }).setSourceType(ShoppingCartWidget.SourceType.UNDEFINE).build();
  }

  private void setupShoppingCart()
  {
    if (cartContainer != null && cartCount != null)
    {
      initShoppingCart();
      queryShoppingCart();
    }
  }

  /**
   * Runs on every resume while logged in (see checkAccount). It re-requests both granularities for
   * both record types, rebuilds the cart and starts syncing.
   */
  private void refreshAfterLogin()
  {
    CountryPickerActivity.syncAccountCountry(this, this);
    SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1W, false);
    SkinCareDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, false);
    AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1W, false);
    AcneDaily.requestRecords(SkinCareDaily.Period.TITLE_1D, false);
    setupShoppingCart();
    SkinCareDaily.sync();
    AcneDaily.sync();
  }

  /**
   * Returns false when the activity fails AccessChecker or the URL throws. Schemes other than http
   * and https go to the deep link handler; http(s) opens a web viewer through a redirect URL.
   */
  private boolean openCart(String url)
  {
    if (AccessChecker.of(this).pass())
    {
      try
      {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme))
        {
          Intents.handleDeepLink(this, uri, "ymk", "", true, true);
        }
        else
        {
          String redirectUrl = UrlHelper.buildRedirectUrl(url, uri, null, null);
          Intent intent = new Intent(getApplicationContext(), WebViewerExActivity.class);
          intent.putExtra("RedirectUrl", redirectUrl);
          intent.putExtra("Title", Globals.getInstance().getString(R.string.ycs_shopping_cart_title));
          intent.putExtra("PULL_TO_REFRESH", false);
          startActivity(intent);
        }
        return true;
      }
      catch (Exception e)
      {
        Log.d("SkinCareDailyActivity", "", e);
        return false;
      }
    }
    return false;
  }

  private void selectScore(View view)
  {
    int selected = -1;
    // Every holder's select is called, so the matching one becomes selected and all others are
    // cleared.
    for (int i = 0; i < scoreHolders.length; i++)
    {
      if (scoreHolders[i].select(view))
      {
        selected = i;
      }
    }
    if (selected != -1)
    {
      // Index 5 is the acne ring, so its color goes to the acne no-data text.
      if (selected == 5)
      {
        acneNoDataText.setTextColor(getResources().getColor(mainColors[selected]));
      }
      else
      {
        noDataText.setTextColor(getResources().getColor(mainColors[selected]));
      }
      // The rest runs only when the score actually changes; before the first selection there is
      // none to compare with.
      if (selectedScore == null || selected != selectedScore.ordinal())
      {
        selectedScore = SkinCareDaily.Score.values()[selected];
        // A skin score recolors the chart and hides the acne panel. The cart is shown again when
        // its text is "99+" or a positive count. ACNE shows the acne panel and hides the cart.
        if (selected != 5)
        {
          updateChartScore(selectedScore);
          acnePanel.setVisibility(View.GONE);
          String count = cartCount.getText().toString();
          if ("99+".equals(count) || Integer.parseInt(count) > 0)
          {
            cartContainer.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          acnePanel.setVisibility(View.VISIBLE);
          cartContainer.setVisibility(View.GONE);
        }
        showProducts(getDisplayProducts());
      }
    }
  }

  private void selectPeriod(View view)
  {
    SkinCareDaily.Period selected = null;
    for (int i = 0; i < skinPeriodTabs.length; i++)
    {
      // The same value sets the selected state on both
      // tab rows.
      int style = view == skinPeriodTabs[i] || view == acnePeriodTabs[i] ? Typeface.BOLD : Typeface.NORMAL;
      // Typeface.BOLD marks the chosen index, and its position gives the Period.
      skinPeriodTabs[i].setSelected(style != Typeface.NORMAL);
      skinPeriodTabs[i].setTypeface(null, style);
      acnePeriodTabs[i].setSelected(style != Typeface.NORMAL);
      acnePeriodTabs[i].setTypeface(null, style);
      if (style != 0)
      {
        selected = SkinCareDaily.Period.values()[i];
      }
    }
    if (selected != null)
    {
      noDataText.setText(Globals.getInstance().getString(noDataTexts[selected.ordinal()]));
      acneNoDataText.setText(Globals.getInstance().getString(noDataTexts[selected.ordinal()]));
      currentPeriod = selected;
      // The skin chart cannot show ACNE, so it keeps chartScore while ACNE is selected.
      showSkinChart(currentPeriod, selectedScore == SkinCareDaily.Score.ACNE ? chartScore : selectedScore);
      showAcneChart(currentPeriod, initAcne);
    }
  }

  /**
   * When record is null the rings show emptyScore. It is -1 when there is no skin data or the
   * given date is today, which brings up each ring's camera button, and 0 otherwise. For example,
   * touching today's acne point with no skin record for today gives -1.
   */
  private void showSkinRecord(SkinCareDaily.SkinRecord record, Date date)
  {
    currentSkinRecord = record;
    boolean missingToday = record == null && date != null && DateUtils.isToday(date);
    int emptyScore = hasSkinData() && !missingToday ? 0 : -1;
    scoreHolders[SkinCareDaily.Score.ALL.ordinal()].setScore(record != null ? record.totalScore : emptyScore, record != null);
    scoreHolders[SkinCareDaily.Score.SPOT.ordinal()].setScore(record != null ? record.spot : emptyScore, record != null);
    scoreHolders[SkinCareDaily.Score.WRINKLE.ordinal()].setScore(record != null ? record.wrinkle : emptyScore, record != null);
    scoreHolders[SkinCareDaily.Score.TEXTURE.ordinal()].setScore(record != null ? record.texture : emptyScore, record != null);
    scoreHolders[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].setScore(record != null ? record.darkCircle : emptyScore, record != null);
    recordDate.setText(record != null ? DateUtils.formatDate(record.date) + " " + DateUtils.formatTime(record.date) : "");
    recordSkinAge.setText(record != null ? String.valueOf(record.skinAge) : "0");
    // Brands depend on the record's scores, and the product list depends on the brands, so these
    // run after the record is set.
    updateBrands(record);
    updateDayCount(record);
    updateAvatar(record);
    showProducts(getDisplayProducts());
  }

  private void setAcneInfoVisibility(int visibility)
  {
    acnePanel.findViewById(R.id.acneInfoPanel).setVisibility(visibility);
    if (selectedScore == SkinCareDaily.Score.ACNE)
    {
      // The product panel follows the acne info only while ACNE is selected, and stays hidden when
      // there are no acne products.
      productPanel.setVisibility(CollectionUtils.isEmpty((Collection) acneProducts) ? View.GONE : visibility);
    }
  }

  /**
   * Today without a record shows -1 (camera button). With acne data in the period, a missing
   * record shows 0 and disabled, and a record shows its grade. Without any acne data it shows 0.
   */
  private void showAcneScore(AcneDaily.AcneRecord record, Date date)
  {
    queryAcneProducts(record);
    if (DateUtils.isToday(date) && record == null)
    {
      scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].setScore(-1, false);
      setAcneInfoVisibility(View.GONE);
    }
    else if (hasAcneData())
    {
      if (record == null)
      {
        scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].setScore(0, false);
        setAcneInfoVisibility(View.GONE);
      }
      else
      {
        scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].setScore(record.geaGrade, true);
        if (selectedScore == SkinCareDaily.Score.ACNE)
        {
          View view = scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].getView();
          // Reselects the acne ring, because setScore can clear the selection when the ring was
          // disabled.
          scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].select(view);
        }
        setAcneInfoVisibility(View.VISIBLE);
      }
    }
    else
    {
      scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].setScore(0, false);
      setAcneInfoVisibility(View.GONE);
    }
  }

  /**
   * Brands are filtered by the record's skin age and scores. A null record or a missing brand
   * center empties the list, and a default brand is chosen only while none is selected.
   */
  private void updateBrands(SkinCareDaily.SkinRecord record)
  {
    SkinCareBrandCenter center = brandCenter;
    if (center != null && record != null)
    {
      brands = center.filterBrands(record.skinAge, record.spot, record.wrinkle, record.texture, record.darkCircle);
    }
    else
    {
      brands = Collections.emptyList();
    }
    if (selectedBrand == SkinCareBrand.NULL_BRAND && !brands.isEmpty())
    {
      selectDefaultBrand();
    }
  }

  private void selectDefaultBrand()
  {
    int index = findDefaultBrandIndex();
    if (index >= 0)
    {
      // onBrandSelected also clicks the ALL ring, so a default brand switches the score to ALL.
      onBrandSelected(brands.get(index));
    }
  }

  // Prefers a featured brand that has products, otherwise any random brand that has products.
  private int findDefaultBrandIndex()
  {
    // Works on a copy so that removing promoted brands without products leaves brands intact; the
    // returned index always refers to brands.
    List list = new ArrayList<>(brands);
    Iterator iterator = list.iterator();
    while (iterator.hasNext())
    {
      SkinCareBrand brand = (SkinCareBrand) iterator.next();
      if (brand.isPromoted())
      {
        if (!getBrandProducts(brand).isEmpty())
        {
          return brands.indexOf(brand);
        }
        iterator.remove();
      }
    }
    // After the loop the copy holds only non-promoted brands, because every promoted brand either
    // returned or was removed.
    if (list.isEmpty())
    {
      return -1;
    }
    Optional<SkinCareBrand> optional = pickRandomBrand(list);
    if (optional.isPresent())
    {
      return brands.indexOf(optional.get());
    }
    return -1;
  }

  private void updateDayCount(SkinCareDaily.SkinRecord record)
  {
    int days = AccountManager.getDayCount(record != null ? record.date : new Date());
    String.valueOf(days <= 0 ? 0 : days);
  }

  private void updateAvatar(SkinCareDaily.SkinRecord record)
  {
    SkinCareDaily.SkinRecord current = currentSkinRecord;
    // currentSkinRecord is the record just set by showSkinRecord. An empty original URL gets the
    // default mugshot.
    if (current != null && current.originalUrl != null && !currentSkinRecord.originalUrl.toString().isEmpty())
    {
      avatarView.setVisibility(View.VISIBLE);
      Glide.with(this).load(record.avatarUrl)
        .apply(new RequestOptions().placeholder(avatarView.getDrawable())
          .error(R.drawable.bc_avatar_mugshot)
          .circleCrop())
        .into(avatarView);
    }
    else
    {
      Glide.with(this).load(Integer.valueOf(R.drawable.bc_avatar_mugshot)).into(avatarView);
    }
    // The click listener is attached even for the default mugshot, and it ignores clicks when
    // there is no record.
    avatarView.setOnClickListener(avatarClickListener);
    if (TestConfigHelper.getInstance().isDebugInfoEnabled())
    {
      avatarView.setOnLongClickListener(avatarLongClickListener);
    }
  }

  // When skin and acne data start on different days, each map gets an empty entry so both charts share the same first day.
  private void preparePeriodRecords(SkinCareDaily.Period period)
  {
    TreeMap skinMap = SkinCareDaily.buildPeriodRecords(today, skinRecords, period, true);
    TreeMap acneMap = AcneDaily.buildPeriodRecords(today, acneRecords, period, true);
    periodSkinRecords = new TreeMap<>();
    periodAcneRecords = new TreeMap<>();
    // Only for periods longer than 1D when both slices exist. A positive daysBetween(skinFirst,
    // acneFirst) puts a null entry at the skin map's first date into the acne map; otherwise the
    // acne map's first date goes into the skin map.
    if (period != SkinCareDaily.Period.TITLE_1D && skinMap != null && !skinMap.isEmpty() && acneMap != null && !acneMap.isEmpty()
      && !DateUtils.isSameDay((Date) skinMap.firstKey(), (Date) acneMap.firstKey()))
    {
      if (DateUtils.daysBetween((Date) skinMap.firstKey(), (Date) acneMap.firstKey()) > 0L)
      {
        ((TreeMap) periodAcneRecords).put(skinMap.firstKey(), null);
      }
      else
      {
        ((TreeMap) periodSkinRecords).put(acneMap.firstKey(), null);
      }
    }
    // The placeholder is added before putAll, so a real record on the same key replaces it.
    if (skinMap != null)
    {
      periodSkinRecords.putAll(skinMap);
    }
    if (acneMap != null)
    {
      periodAcneRecords.putAll(acneMap);
    }
  }

  private void showSkinChart(SkinCareDaily.Period period, SkinCareDaily.Score score)
  {
    // A null period or score does nothing; selectScore can pass a null chartScore before the first
    // draw.
    if (period != null && score != null)
    {
      preparePeriodRecords(period);
      SkinCareDaily.updateRecords(periodSkinRecords);
      TreeMap<Date, SkinCareDaily.SkinRecord> map = periodSkinRecords;
      if (map != null && !map.isEmpty())
      {
        drawSkinChart(periodSkinRecords, period, score);
        skinChartPanel.setVisibility(View.VISIBLE);
        setNoDataVisible(false);
      }
      else
      {
        // Without data the record display is cleared and the one-entry placeholder is drawn so
        // that the axis still renders.
        showSkinRecord((SkinCareDaily.SkinRecord) null, (Date) null);
        drawSkinChart(emptySkinRecords, period, score);
        setNoDataVisible(true);
      }
    }
  }

  /**
   * Deletes the stored record when it has a uid, then marks the in-memory copy deleted and blanks
   * its thumbnails.
   */
  private void markDeleted(AcneDaily.AcneRecord record)
  {
    if (!TextUtils.isEmpty(record.uid))
    {
      AcneDaily.deleteRecord(record.uid);
    }
    record.isDeleted = true;
    record.frontFaceThumbnail = "";
    record.leftFaceThumbnail = "";
    record.rightFaceThumbnail = "";
  }

  /**
   * With show false nothing happens. A null record shows only the score, using the current skin
   * record's date, or now, to decide whether the camera button appears.
   */
  private void showAcneRecord(AcneDaily.AcneRecord record, boolean show)
  {
    if (!show)
    {
      return;
    }
    if (record == null)
    {
      SkinCareDaily.SkinRecord skinRecord = currentSkinRecord;
      showAcneScore((AcneDaily.AcneRecord) null, skinRecord != null ? skinRecord.date : new Date());
      return;
    }
    currentAcneRecord = record;
    AcneDaily.AcneRecord current = currentAcneRecord;
    showAcneScore(current, current.date);
    // A record whose date is in AcneDaily's deleted set is marked deleted before its images load.
    if (AcneDaily.getDeletedRecords().keySet().contains(record.date))
    {
      markDeleted(record);
    }
    ImageView frontImage = (ImageView) acnePanel.findViewById(R.id.frontFaceImage);
    if (record.frontFaceThumbnail != null)
    {
      Glide.with(this).load(record.frontFaceThumbnail).into(frontImage);
    }
    ImageView leftImage = (ImageView) acnePanel.findViewById(R.id.leftFaceImage);
    if (record.leftFaceThumbnail != null)
    {
      Glide.with(this).load(record.leftFaceThumbnail).into(leftImage);
    }
    ImageView rightImage = (ImageView) acnePanel.findViewById(R.id.rightFaceImage);
    if (record.rightFaceThumbnail != null)
    {
      Glide.with(this).load(record.rightFaceThumbnail).into(rightImage);
    }
    TextView frontInfo = (TextView) acnePanel.findViewById(R.id.frontFaceInfo);
    TextView leftInfo = (TextView) acnePanel.findViewById(R.id.leftFaceInfo);
    TextView rightInfo = (TextView) acnePanel.findViewById(R.id.rightFaceInfo);
    // Each face line fills acne_detail_info with three counts: pimples, blackheads and pigmented
    // marks.
    frontInfo.setText(Html.fromHtml(String.format(getString(R.string.acne_detail_info),
      Integer.valueOf(record.frontFacePimple), Integer.valueOf(record.frontFaceBlackhead),
      Integer.valueOf(record.frontFacePigmentedMark))));
    leftInfo.setText(Html.fromHtml(String.format(getString(R.string.acne_detail_info),
      Integer.valueOf(record.leftFacePimple), Integer.valueOf(record.leftFaceBlackhead),
      Integer.valueOf(record.leftFacePigmentedMark))));
    rightInfo.setText(Html.fromHtml(String.format(getString(R.string.acne_detail_info),
      Integer.valueOf(record.rightFacePimple), Integer.valueOf(record.rightFaceBlackhead),
      Integer.valueOf(record.rightFacePigmentedMark))));
  }

  private void setAcneRecords(TreeMap<Date, AcneDaily.AcneRecord> records, SkinCareDaily.Period period)
  {
    acneRecords = records;
    // In acne mode every incoming acne map selects the matching period tab and the ACNE ring
    // again, and asks for a scroll.
    if (initAcne)
    {
      pendingScroll = true;
      selectPeriod(skinPeriodTabs[period.ordinal()]);
      selectScore(scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].getView());
    }
  }

  /**
   * Rebuilds both period slices. Outside acne mode, on periods longer than 1D, it selects the acne
   * record for the same day as the current skin record; otherwise it selects the newest acne
   * record.
   */
  private void showAcneChart(SkinCareDaily.Period period, boolean show)
  {
    preparePeriodRecords(period);
    TreeMap<Date, AcneDaily.AcneRecord> map = periodAcneRecords;
    if (map != null && !map.isEmpty())
    {
      drawAcneChart((Map) periodAcneRecords, period);
      setAcneNoDataVisible(false);
      if (!initAcne && currentSkinRecord != null && currentPeriod != SkinCareDaily.Period.TITLE_1D)
      {
        showAcneRecord(findAcneRecord(currentSkinRecord.date), show);
      }
      else
      {
        showAcneRecord((AcneDaily.AcneRecord) acneRecords.lastEntry().getValue(), show);
      }
    }
    else
    {
      drawAcneChart((Map) emptyAcneRecords, period);
      setAcneNoDataVisible(true);
      showAcneRecord((AcneDaily.AcneRecord) null, true);
    }
  }

  private void setNoDataVisible(boolean visible)
  {
    TextView text = noDataText;
    if (text == null)
    {
      return;
    }
    text.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void setAcneNoDataVisible(boolean visible)
  {
    TextView text = acneNoDataText;
    if (text == null)
    {
      return;
    }
    text.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void reloadForAccount()
  {
    // Acne was supported when the screen started but not for the new account, and the screen was
    // opened for acne, so the user is sent to skin analysis.
    if (acneSupported && !AcneDaily.isSupported() && initAcne)
    {
      new AlertDialog.Builder(this).hideTitle()
        .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Intent intent = new Intent(SkinCareDailyActivity.this, SkinCareActivity.class);
            SkinCareDailyActivity.this.startActivity(intent);
            SkinCareDailyActivity.this.finish();
          }
        }).setMessage(R.string.account_not_support_acne)
        .show();
    }
    else
    {
      // Clearing the brand and writing an empty key lets initialize keep the current brand center
      // and choose a default brand again.
      selectedBrand = SkinCareBrand.NULL_BRAND;
      getIntent().putExtra("BRAND_CENTER_KEY", "");
      initialize();
    }
  }

  private boolean updateRegisterPanel()
  {
    UserInfo info = AccountManager.getUserInfo();
    boolean loggedIn = info != null;
    if (!loggedIn)
    {
      BcEventTag.source = "my_skin_diary";
    }
    View panel = findViewById(R.id.register_panel);
    panel.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    // Returning true consumes every touch, so the page behind the register panel cannot be used
    // while logged out.
    panel.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        return true;
      }
    });
    panel.findViewById(R.id.promote_back_button).setOnClickListener(backClickListener);
    ((PromoteRegisterView) panel.findViewById(R.id.bc_promote_register_view)).setup(this, null, null);
    return loggedIn;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    updateRegisterPanel();
    StatusManager.getInstance().setCurrentView("skinCareDailyActivity");
    // The cart is queried once after returning from the cart or a shoppable product page.
    if (refreshCart.get())
    {
      refreshCart.set(false);
      queryShoppingCart();
    }
    Globals.getInstance().setPausedActivityName((String) null);
    DiaryPreviewDialog dialog = previewDialog;
    if (dialog != null && dialog.isShowing())
    {
      DiaryEvent.of("show").setSource("diary_preview").send();
    }
    else
    {
      YMKSkinDiary.of("show").setAcneShown(scoreHolders[SkinCareDaily.Score.ACNE.ordinal()].getView().getVisibility() == View.VISIBLE)
        .setInitAcne(initAcne).send();
    }
    // Clearing lets product and brand impressions be logged again on each visit.
    clearLoggedEvents();
    checkAccount();
  }

  private void checkAccount()
  {
    SkinCareDailyActivity activity = this;
    // User info is read on the io thread; a logged-in result triggers refreshAfterLogin on the
    // main thread.
    Single.fromCallable((Callable<UserInfo>) AccountManager::getUserInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe((Consumer<UserInfo>) info -> {
        activity.onUserInfoLoaded(info);
      }, (Consumer<Throwable>) throwable -> {
        onCheckAccountError(throwable);
      });
  }

  private void onUserInfoLoaded(UserInfo info) throws Exception
  {
    Log.d("SkinCareDailyActivity", "check account userInfo: " + info);
    if (info != null)
    {
      refreshAfterLogin();
    }
  }

  private static void onCheckAccountError(Throwable throwable) throws Exception
  {
    Log.e("SkinCareDailyActivity", "check account error: ", throwable);
  }

  @Override
  protected void onPause()
  {
    Globals.getInstance().setPausedActivityName("skinCareDailyActivity");
    DiaryPreviewDialog dialog = previewDialog;
    // While the preview is showing, its own events cover the visit, so the diary show event is
    // skipped.
    if (dialog == null || !dialog.isShowing())
    {
      logShowEvent();
    }
    super.onPause();
    // The brand list counts are sent once per pause and then cleared.
    logBrandListShown();
    logBrandListClicked();
    loggedRoutines.clear();
  }

  private void logShowEvent()
  {
    YMKSkinDiary.of(null).setCartShown(cartContainer.getVisibility() == View.VISIBLE).setHistoryViewed(historyViewed).send();
  }

  @Override
  protected void onDestroy()
  {
    // Releases acne resources and undoes the registrations made in initialize and
    // loadInitialRecords.
    AcneDaily.release();
    SkinCareDaily.removeListener(this);
    AcneDaily.removeListener(this);
    Globals.getInstance().unregisterReceiver(connectivityReceiver);
    AccountManager.removeListener(accountListener);
    super.onDestroy();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // This applies only with an empty fragment back stack and
    // a tracked, uncancelled press.
    if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0 && event.isTracking()
      && !event.isCanceled())
    {
      onBackPressedLogged();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onBackTargetRequested()
  {
    String key = getResources().getString(R.string.BACK_TARGET_CLASS);
    // The BACK_TARGET_CLASS extra holds a Class. When present that screen is started and this one
    // finishes; with SKINCAM_BACK_TO_MAKEUPCAM the camera becomes that screen's back target, and
    // the camera facing flag is passed along.
    Class target = (Class) getIntent().getSerializableExtra(key);
    boolean backToMakeupCam = getIntent().getBooleanExtra("SKINCAM_BACK_TO_MAKEUPCAM", false);
    if (target != null)
    {
      Intent intent = new Intent(getApplicationContext(), target);
      if (backToMakeupCam)
      {
        intent.putExtra(key, CameraActivity.class);
      }
      intent.putExtra("CAMERA_FACING_BACK", getIntent().getBooleanExtra("CAMERA_FACING_BACK", false));
      startActivity(intent);
      finish();
      return true;
    }
    return super.onBackTargetRequested();
  }

  @Override
  public boolean onBackPressedLogged()
  {
    YMKSkinDiary.of("back").send();
    return super.onBackPressedLogged();
  }

  /**
   * Returns 0 for a null record and for ACNE, which skin records do not score.
   */
  private static int getScore(SkinCareDaily.SkinRecord record, SkinCareDaily.Score score)
  {
    if (record != null)
    {
      switch (score)
      {
        case SPOT:
          return record.spot;
        case WRINKLE:
          return record.wrinkle;
        case TEXTURE:
          return record.texture;
        case DARK_CIRCLE:
          return record.darkCircle;
        case ALL:
          return record.totalScore;
        default:
          break;
      }
    }
    return 0;
  }

  /**
   * -1 marks a missing record, and drawAcneChart plots no point for it.
   */
  private static int getGrade(AcneDaily.AcneRecord record)
  {
    if (record != null)
    {
      return record.geaGrade;
    }
    return -1;
  }

  private String formatAxisLabel(Date date, SkinCareDaily.Period period)
  {
    // Keys at epoch 0 or Long.MAX_VALUE are placeholders and get a blank label. 1D shows the time
    // of day, and other periods show month/day.
    if (date.getTime() != 0L && date.getTime() != Long.MAX_VALUE)
    {
      if (SkinCareDaily.Period.TITLE_1D == period)
      {
        return DateUtils.formatTime(date);
      }
      return new SimpleDateFormat("MM/dd", Locale.US).format(date);
    }
    return " ";
  }

  /**
   * 1W labels every point. 1D labels everything up to 7 points, and beyond that only indices 1 and
   * size-2. Longer periods label the first day, the last day and every getDays()/6th index; for
   * example, if getDays() returned 30, indices 0, 5, 10, 15, 20, 25 and 29.
   */
  private boolean shouldShowLabel(SkinCareDaily.Period period, int index, int size)
  {
    if (period == SkinCareDaily.Period.TITLE_1W)
    {
      return true;
    }
    if (period == SkinCareDaily.Period.TITLE_1D)
    {
      if (size <= 7)
      {
        return true;
      }
      if (index == 1 || index == size - 2)
      {
        return true;
      }
    }
    else
    {
      if (index == 0 || index == period.getDays() - 1)
      {
        return true;
      }
      if (index % (period.getDays() / 6) == 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Every map entry gets an x slot, including null placeholders, but only non-null records become
   * points. The x range is fixed to the whole period so a short slice does not stretch.
   */
  private void drawSkinChart(Map<Date, SkinCareDaily.SkinRecord> map, SkinCareDaily.Period period, SkinCareDaily.Score score)
  {
    if (map != null && score != null)
    {
      chartScore = score;
      List<AxisValue> xAxisValues = new ArrayList<>();
      List yAxisValues = new ArrayList<>();
      List<PointValue> points = new ArrayList<>();
      int size = map.size();
      int max = 0;
      int index = 0;
      int min = 100;
      for (Map.Entry<Date, SkinCareDaily.SkinRecord> entry : map.entrySet())
      {
        if (shouldShowLabel(period, index, size))
        {
          xAxisValues.add(new AxisValue(index).setLabel(formatAxisLabel(entry.getKey(), period)));
        }
        else
        {
          xAxisValues.add(new AxisValue(index).setLabel(""));
        }
        if (entry.getValue() != null)
        {
          int value = getScore(entry.getValue(), score);
          points.add(new PointValue(index, value));
          if (value < min)
          {
            min = value;
          }
          if (value > max)
          {
            max = value;
          }
        }
        index++;
      }
      int right;
      if (period == SkinCareDaily.Period.TITLE_1D)
      {
        right = xAxisValues.size() - 1;
      }
      else
      {
        right = period.getDays() - 1;
      }
      // Adds y labels at 20, 40, 60 and 80.
      for (int value = 20; value < 100; value += 20)
      {
        yAxisValues.add(new AxisValue(value).setLabel("" + value));
      }
      LineSeries line = new LineSeries(points);
      line.setColor(ContextCompat.getColor(this, mainColors[score.ordinal()]));
      line.setAreaColor(ContextCompat.getColor(this, lightColors[score.ordinal()]));
      line.setPointColor(ContextCompat.getColor(this, mainColors[score.ordinal()]));
      line.setShape(ValueShape.CIRCLE);
      line.setCubic(false);
      line.setFilled(true);
      line.setHasLines(true);
      line.setAreaTransparency(30);
      // Points are drawn only when the range is narrow; for example, 1W gives right = 6.
      line.setHasPoints(right < 30);
      line.setPointRadius(4);
      line.setStrokeWidth(2);
      skinChartData = new LineChartData(Collections.singletonList(line));
      skinChartData.setAxisXBottom(new AxisData(xAxisValues)
        .setTextSize(9).setMaxLabelChars(0)
        .setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color))
        .setLineColor(ContextCompat.getColor(this, R.color.skin_care_line_chart_color)));
      skinChartData.setAxisYLeft(new AxisData(yAxisValues)
        .setTextSize(9).setMaxLabelChars(0)
        .setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color))
        .setLineColor(ContextCompat.getColor(this, R.color.transparent)));
      LineChartView chart = skinLineChart;
      chart.setChartRenderer(chart.getChartRenderer());
      skinLineChart.setContentPadding(20, 0, 20, 0);
      skinLineChart.setLineChartData(skinChartData);
      // Outside acne mode, or on 1D, the newest x position is highlighted and the last point
      // selected.
      if (!initAcne || currentPeriod == SkinCareDaily.Period.TITLE_1D)
      {
        skinLineChart.setValueSelectionEnabled(true);
        skinLineChart.getAxesRenderer().setHighlightIndex(map.size() - 1);
        skinLineChart.selectValue(new SelectedValue(skinChartData.getLines().size() - 1, points.size() - 1, SelectedValue.SelectedValueType.LINE));
      }
      skinLineChart.setZoomEnabled(false);
      skinLineChart.setScrollEnabled(false);
      // The -1 arguments select the full 0..100 vertical range.
      setViewport(0, right, -1.0F, -1.0F, skinLineChart);
    }
  }

  private void drawAcneChart(Map<Date, AcneDaily.AcneRecord> map, SkinCareDaily.Period period)
  {
    if (map == null)
    {
      return;
    }
    List<AxisValue> xAxisValues = new ArrayList<>();
    List<AxisValue> yAxisValues = new ArrayList<>();
    List<PointValue> points = new ArrayList<>();
    int size = map.size();
    int index = 0;
    for (Map.Entry<Date, AcneDaily.AcneRecord> entry : map.entrySet())
    {
      if (shouldShowLabel(period, index, size))
      {
        xAxisValues.add(new AxisValue(index).setLabel(formatAxisLabel(entry.getKey(), period)));
      }
      else
      {
        xAxisValues.add(new AxisValue(index).setLabel(""));
      }
      // Null placeholders and negative grades get an axis slot but no point.
      if (entry.getValue() != null)
      {
        int grade = getGrade(entry.getValue());
        if (grade > -1)
        {
          points.add(new PointValue(index, gradeToChartY(grade)));
        }
      }
      index++;
    }
    int right;
    if (period == SkinCareDaily.Period.TITLE_1D)
    {
      right = xAxisValues.size() - 1;
    }
    else
    {
      right = period.getDays() - 1;
    }
    // Labels 0 to 4 at the heights gradeToChartY gives, with the last shown as "4+".
    for (int grade = 0; grade <= 4; grade++)
    {
      yAxisValues.add(new AxisValue(gradeToChartY(grade)).setLabel(grade + (grade == 4 ? "+" : "")));
    }
    LineSeries line = new LineSeries(points);
    line.setColor(ContextCompat.getColor(this, R.color.skin_care_acne_main_color));
    line.setAreaColor(ContextCompat.getColor(this, R.color.skin_care_acne_light_color));
    line.setPointColor(ContextCompat.getColor(this, R.color.skin_care_acne_main_color));
    line.setShape(ValueShape.CIRCLE);
    line.setCubic(false);
    line.setFilled(true);
    line.setHasLines(true);
    line.setAreaTransparency(30);
    line.setHasPoints(right < 30);
    line.setPointRadius(4);
    line.setStrokeWidth(2);
    acneChartData = new LineChartData(Collections.singletonList(line));
    acneChartData.setAxisXBottom(new AxisData(xAxisValues)
      .setTextSize(9).setMaxLabelChars(0)
      .setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color))
      .setLineColor(ContextCompat.getColor(this, R.color.skin_care_line_chart_color)));
    acneChartData.setAxisYLeft(new AxisData(yAxisValues)
      .setTextSize(9).setMaxLabelChars(0)
      .setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color))
      .setLineColor(ContextCompat.getColor(this, R.color.transparent)));
    LineChartView chart = acneLineChart;
    chart.setChartRenderer(chart.getChartRenderer());
    acneLineChart.setContentPadding(20, 0, 20, 0);
    acneLineChart.setLineChartData(acneChartData);
    if (!initAcne && currentPeriod != SkinCareDaily.Period.TITLE_1D)
    {
      SkinCareDaily.SkinRecord record = currentSkinRecord;
      if (record != null)
      {
        // indexOfAcneRecord counts only non-null entries, which lines up with the point list built
        // above for records with a non-negative grade.
        int position = indexOfAcneRecord(findAcneRecord(record.date));
        if (position > -1)
        {
          acneLineChart.selectValue(new SelectedValue(acneChartData.getLines().size() - 1, position, SelectedValue.SelectedValueType.LINE));
        }
      }
    }
    else
    {
      acneLineChart.setValueSelectionEnabled(true);
      acneLineChart.getAxesRenderer().setHighlightIndex(map.size() - 1);
      acneLineChart.selectValue(new SelectedValue(acneChartData.getLines().size() - 1, points.size() - 1, SelectedValue.SelectedValueType.LINE));
    }
    acneLineChart.setZoomEnabled(false);
    acneLineChart.setScrollEnabled(false);
    setViewport(0, right, -1.0F, -1.0F, acneLineChart);
  }

  /**
   * Viewport arguments are left, top, right, bottom. With both top and bottom above -1, top
   * becomes the midpoint of top and 100 and bottom is scaled by 0.9; for example, 60 and 40 give
   * 80 and 36.
   */
  private void setViewport(float left, float right, float top, float bottom, LineChartView view)
  {
    Viewport maximum = new Viewport(0.0F, 100.0F, right, 0.0F);
    Viewport current = top > -1.0F && bottom > -1.0F ? new Viewport(left, (top + 100.0F) / 2.0F, right, bottom * 0.9F)
      : new Viewport(left, 100.0F, right, 0.0F);
    view.setMaximumViewport(maximum);
    view.setCurrentViewport(current);
  }

  /**
   * Changes the score in place on the existing line instead of rebuilding it. It walks the
   * non-null period entries with a separate index into the line's points, which only works while
   * skinChartData was built from the same periodSkinRecords.
   */
  private void updateChartScore(SkinCareDaily.Score score)
  {
    TreeMap<Date, SkinCareDaily.SkinRecord> map = periodSkinRecords;
    if (map != null && !map.isEmpty())
    {
      int max = 0;
      int min = 100;
      int index = 0;
      for (Map.Entry<Date, SkinCareDaily.SkinRecord> entry : periodSkinRecords.entrySet())
      {
        if (entry.getValue() == null)
        {
          continue;
        }
        PointValue point = (PointValue) ((LineSeries) skinChartData.getLines().get(0)).getValues().get(index);
        int value = getScore(entry.getValue(), score);
        point.set(point.getX(), value);
        if (value < min)
        {
          min = value;
        }
        if (value > max)
        {
          max = value;
        }
        index++;
      }
      // Keeps the current horizontal range and resets the vertical one to 0..100.
      setViewport(skinLineChart.getCurrentViewport().left, skinLineChart.getCurrentViewport().right, -1.0F, -1.0F, skinLineChart);
    }
    LineChartData data = skinChartData;
    if (data != null && data.getLines().get(0) != null)
    {
      ((LineSeries) skinChartData.getLines().get(0)).setColor(ContextCompat.getColor(this, mainColors[score.ordinal()]))
        .setAreaColor(ContextCompat.getColor(this, lightColors[score.ordinal()]))
        .setPointColor(ContextCompat.getColor(this, mainColors[score.ordinal()]));
    }
    LineChartView chart = skinLineChart;
    if (chart != null)
    {
      chart.startDataAnimation();
    }
  }

  private void randomizeChartValues()
  {
    Iterator<LineSeries> iterator = skinChartData.getLines().iterator();
    while (iterator.hasNext())
    {
      for (PointValue point : iterator.next().getValues())
      {
        // Each y becomes a random value from 0 up to 80.
        point.set(point.getX(), (float) Math.random() * 80.0F);
      }
    }
  }

  @Override
  public void onSkinRecordsLoaded(SkinCareDaily.Period period, TreeMap<Date, SkinCareDaily.SkinRecord> map)
  {
    if (SkinCareDaily.Period.TITLE_1D == period)
    {
      dayRecordsLoaded = true;
    }
    // A 1D result applies only in day mode and a longer-period result only outside it, so a late
    // response cannot overwrite the granularity on screen.
    if (SkinCareDaily.Period.TITLE_1D == period && dayMode || SkinCareDaily.Period.TITLE_1D != period && !dayMode)
    {
      SkinCareDaily.SkinRecord record = currentSkinRecord;
      showSkinRecords(currentPeriod, map);
    }
    // The red dot is updated whichever period the result was for.
    updateRedDot(skinRedDot, map.keySet());
  }

  @Override
  public void onAcneRecordsLoaded(SkinCareDaily.Period period, TreeMap<Date, AcneDaily.AcneRecord> map)
  {
    if (SkinCareDaily.Period.TITLE_1D == period && dayMode || SkinCareDaily.Period.TITLE_1D != period && !dayMode)
    {
      // Like the skin side, the acne side keeps currentPeriod, the period the user has selected.
      setAcneRecords(map, currentPeriod);
      showAcneChart(currentPeriod, true);
    }
    updateRedDot(acneRedDot, map.keySet());
  }

  // The red dot is shown until a record exists for today.
  private void updateRedDot(View view, Set<Date> dates)
  {
    Date now = new Date();
    boolean hasToday = false;
    // For example, a set that contains any time on today's date hides the dot.
    for (Date date : dates)
    {
      if (DateUtils.isSameDay(now, date))
      {
        hasToday = true;
        break;
      }
    }
    view.setVisibility(hasToday ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * Returns the first record in the period slice on the same calendar day, or null when none
   * matches or the slice is missing.
   */
  private SkinCareDaily.SkinRecord findSkinRecord(Date date)
  {
    TreeMap<Date, SkinCareDaily.SkinRecord> map = periodSkinRecords;
    SkinCareDaily.SkinRecord found = null;
    if (map == null)
    {
      return null;
    }
    for (SkinCareDaily.SkinRecord record : map.values())
    {
      if (record != null && DateUtils.isSameDay(date, record.date))
      {
        found = record;
        break;
      }
    }
    return found;
  }

  /**
   * Matches by exact date and counts only non-null entries, so the result is the point index on
   * the skin line; -1 means no point.
   */
  private int indexOfSkinRecord(SkinCareDaily.SkinRecord record)
  {
    if (record == null)
    {
      return -1;
    }
    int index = 0;
    for (SkinCareDaily.SkinRecord other : periodSkinRecords.values())
    {
      if (other != null)
      {
        if (other.date.equals(record.date))
        {
          return index;
        }
        index++;
      }
    }
    return -1;
  }

  private AcneDaily.AcneRecord findAcneRecord(Date date)
  {
    TreeMap<Date, AcneDaily.AcneRecord> map = periodAcneRecords;
    AcneDaily.AcneRecord found = null;
    if (map == null)
    {
      return null;
    }
    for (AcneDaily.AcneRecord record : map.values())
    {
      if (record != null && DateUtils.isSameDay(date, record.date))
      {
        found = record;
        break;
      }
    }
    return found;
  }

  private int indexOfAcneRecord(AcneDaily.AcneRecord record)
  {
    if (record == null)
    {
      return -1;
    }
    int index = 0;
    for (AcneDaily.AcneRecord other : periodAcneRecords.values())
    {
      if (other != null)
      {
        if (other.date.equals(record.date))
        {
          return index;
        }
        index++;
      }
    }
    return -1;
  }

  /**
   * Reloads the week, builds the 3-month range, and compares its last entry's time with the tapped
   * record's time. A difference sets historyViewed, which stays true from then on. Any exception,
   * such as an empty range, counts as no difference.
   */
  private void checkHistoryViewed(SkinCareDaily.SkinRecord record)
  {
    new PromisedTask<Void, Void, Boolean>()
    {
      @Override
      protected Boolean run(Void unused) throws PromisedTask.TaskError
      {
        TreeMap<Date, SkinCareDaily.SkinRecord> weekRecords = SkinCareDaily.loadRecords(SkinCareDaily.Period.TITLE_1W);
        TreeMap<Date, SkinCareDaily.SkinRecord> rangeRecords = SkinCareDaily.buildPeriodRecords(new Date(), weekRecords,
          SkinCareDaily.Period.TITLE_3M, false);
        try
        {
          return ((SkinCareDaily.SkinRecord) rangeRecords.lastEntry().getValue()).time.getTime() != record.time.getTime();
        }
        catch (Exception e)
        {
          return false;
        }
      }
    }.execute(null).done(new PromisedTask.PromisedTaskCallback()
    {
      @Override
      protected void onDone(Object o)
      {
        onChecked((Boolean) o);
      }

      protected void onChecked(Boolean notLatest)
      {
        if (notLatest)
        {
          SkinCareDailyActivity.this.historyViewed = true;
        }
      }
    });
  }

  private void queryShoppingCart()
  {
    // Without a cart id the badge is hidden and no request is made.
    cartId = shoppingCartWidget.getCartId();
    if (cartId == null)
    {
      updateCartCount(0);
      return;
    }
    ActivityUtils.Condition condition = AccessChecker.of(this);
    String cookie;
    // The cookie for the last opened cart page is used once, and the URL is then cleared.
    if (!TextUtils.isEmpty(cartUrl))
    {
      cookie = CookieManager.getInstance().getCookie(cartUrl);
      cartUrl = null;
    }
    else
    {
      cookie = null;
    }
    // The callback is wrapped with the access condition taken before the request.
    FutureUtils.addCallback(NetworkStore.INSTANCE.queryShoppingCart(cartId, cookie), AccessChecker.wrap(condition, new FutureCallback()
    {
      @Override
      public void onSuccess(Object o)
      {
        onCartLoaded((QueryShoppingCartResponse) o);
      }

      public void onCartLoaded(QueryShoppingCartResponse response)
      {
        if (response != null && response.cartId != null)
        {
          SkinCareDailyActivity.this.cartId = Long.valueOf(response.cartId);
          SkinCareDailyActivity.this.updateCartCount(response.totalQuantity);
          SkinCareDailyActivity.this.shoppingCartWidget.updateCart(response.cartId, response.totalQuantity);
        }
        else
        {
          SkinCareDailyActivity.this.cartContainer.setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(Throwable throwable)
      {
        Log.d("SkinCareDailyActivity", "", throwable);
      }
    }));
  }

  /**
   * For example, 0 hides the badge, 42 shows "42" and 150 shows "99+".
   */
  private void updateCartCount(int count)
  {
    cartContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    cartCount.setText(count < 100 ? String.valueOf(count) : "99+");
  }

  private void clearLoggedEvents()
  {
    if (!CollectionUtils.isEmpty(shownEvents))
    {
      shownEvents.clear();
    }
    loggedBrands.clear();
    loggedProducts.clear();
  }

  /**
   * Clicking the ALL ring does nothing when ALL is already selected, so in that case only the
   * brand icon and border change here.
   */
  public void onBrandSelected(SkinCareBrand brand)
  {
    setSelectedBrand(brand);
    if (selectedBrand != SkinCareBrand.NULL_BRAND)
    {
      scoreClickListener.onClick(scoreHolders[SkinCareDaily.Score.ALL.ordinal()].getView());
    }
  }

  /**
   * The indicator arrow appears only when there is more than one brand to switch to. ACNE has no
   * case, so the border stays as it was.
   */
  public void setSelectedBrand(SkinCareBrand brand)
  {
    selectedBrand = brand;
    Glide.with(this).load(Uri.parse(selectedBrand.getImageUrl())).into(brandIcon);
    logBrandIconShown(selectedBrand.getId());
    brandIndicator.setVisibility(brands.size() > 1 ? View.VISIBLE : View.GONE);
    switch (selectedScore)
    {
      case SPOT:
        brandBorder.setBackgroundResource(R.drawable.unit_skincare_brand_border);
        break;
      case WRINKLE:
        brandBorder.setBackgroundResource(R.drawable.unit_skincare_wrinkles_border);
        break;
      case TEXTURE:
        brandBorder.setBackgroundResource(R.drawable.unit_skincare_texture_border);
        break;
      case DARK_CIRCLE:
        brandBorder.setBackgroundResource(R.drawable.unit_skincare_darkcircle_border);
        break;
      case ALL:
        brandBorder.setBackgroundResource(R.drawable.unit_skincare_light_green_border);
        break;
      default:
        break;
    }
  }

  private void setupProductList(List<Product> list, boolean expanded)
  {
    List<Product> products;
    // Only non-acne scores fall back to a random brand when the list is empty.
    if (CollectionUtils.isEmpty((Collection) list) && selectedScore != SkinCareDaily.Score.ACNE)
    {
      products = fallbackProducts(list);
    }
    else
    {
      products = list;
    }
    if (CollectionUtils.isEmpty((Collection) products))
    {
      productPanel.setVisibility(View.GONE);
    }
    // A new adapter is built on every call, and the old scroll listener is removed so listeners do
    // not pile up.
    productAdapter = new ProductMenuAdapter(this, products, expanded, selectedScore, productClickListener, productActionListener);
    productGridView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    productGridView.setAdapter(productAdapter);
    if (productScrollListener != null)
    {
      productGridView.removeOnScrollListener(productScrollListener);
    }
    productScrollListener = new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        SkinCareDailyActivity.this.logProductsShown();
        SkinCareDailyActivity.this.logRoutineShown();
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
    };
    productGridView.addOnScrollListener(productScrollListener);
    // Only the expanded (detail) list uses the scroll helper; detaching it with null is the
    // collapsed case.
    if (expanded)
    {
      scrollHelper.attach(productGridView);
    }
    else
    {
      scrollHelper.attach((RecyclerView) null);
    }
  }

  private void openProductPage(Product product)
  {
    // Products without a URL are ignored. Skin products open the web shop, and shoppable ones also
    // hide the top bar and schedule a cart refresh. Acne products open their store URL.
    if (!TextUtils.isEmpty(product.getUrl()))
    {
      if (selectedScore != SkinCareDaily.Score.ACNE)
      {
        YMKSkinDiary.of("more_info").setProductId(product.getId()).setPage(YMKSkinDiary.Page.fromScore(selectedScore)).send();
        Intent intent = new Intent(this, PfWebShopActivity.class);
        intent.putExtra("RedirectUrl", product.getUrl());
        if (!product.isShoppable())
        {
          intent.putExtra("Title", Globals.getInstance().getString(R.string.app_name));
        }
        else
        {
          refreshCart.set(true);
          intent.putExtra("HideTopBar", true);
        }
        startActivity(intent);
      }
      else
      {
        YMKSkinDiary.of("find_store").setProductId(product.getId()).setPage(YMKSkinDiary.Page.fromScore(selectedScore)).send();
        Intent intent = new Intent(this, WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", product.getStoreUrl());
        startActivity(intent);
      }
    }
  }

  private void collapseProductMenu()
  {
    bottomLeftContainer.setTranslationX(0.0F);
    backMenu.setVisibility(View.INVISIBLE);
    setupProductList(getDisplayProducts(), false);
  }

  private void expandProductMenu()
  {
    // The left container is shifted by f_40dp while expanded and reset to 0 when collapsed.
    float offset = ResourceUtils.getDimension(R.dimen.f_40dp);
    backMenu.setVisibility(View.VISIBLE);
    bottomLeftContainer.setTranslationX(offset);
    setupProductList(getDisplayProducts(), true);
  }

  /**
   * In compact mode a tap expands the list and scrolls to that product. In detail mode a tap on a
   * shoppable skin product adds it to the cart (or shows a sold-out toast), and any other product
   * opens its info page.
   */
  private void onProductClicked(int position)
  {
    if (!productAdapter.isDetailMode())
    {
      YMKSkinDiary.of("product_detail_show").send();
      expandProductMenu();
      productAdapter.setSelectedPosition(position);
      ItemScroller.scrollToPosition(productGridView, position);
      Product product = ((ProductMenuAdapter.ProductItem) productAdapter.getSelectedItem()).getProduct();
      new ProductDetailEvent(SkinCareFeatureName.fromScore(selectedScore), product.getId()).send();
    }
    else
    {
      productAdapter.setSelectedPosition(position);
      Product product = ((ProductMenuAdapter.ProductItem) productAdapter.getSelectedItem()).getProduct();
      if (product.isShoppable() && selectedScore != SkinCareDaily.Score.ACNE)
      {
        if (product.isSoldOut())
        {
          ToastUtils.showResource(R.string.ycs_sold_out);
        }
        else
        {
          Long currentCartId = shoppingCartWidget.getCartId();
          FutureUtils.addCallback(NetworkStore.INSTANCE.addProduct(product.getId(), currentCartId), new FutureCallback()
          {
            @Override
            public void onSuccess(Object o)
            {
              onProductAdded((AddProductResponse) o);
            }

            public void onProductAdded(AddProductResponse response)
            {
              if (response != null && response.cartId != null)
              {
                SkinCareDailyActivity.this.cartId = Long.valueOf(response.cartId);
                SkinCareDailyActivity.this.updateCartCount(response.totalQuantity);
                SkinCareDailyActivity.this.shoppingCartWidget.updateCart(response.cartId, response.totalQuantity);
                ToastUtils.showResource(R.string.skin_add_to_cart);
                YMKSkinDiary.of("add_cart").setProductId(product.getId()).setPage(YMKSkinDiary.Page.fromScore(SkinCareDailyActivity.this.selectedScore))
                  .send();
              }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
              // A connected device means the server refused, so the two messages tell a failed add
              // apart from missing network.
              if (YMKNetworkAPI.isNetworkConnected())
              {
                ToastUtils.showResource(R.string.skin_add_to_cart_failed);
              }
              else
              {
                ToastUtils.showResource(R.string.network_not_available);
              }
            }
          });
        }
      }
      else
      {
        YMKSkinDiary.of("more_info").setProductId(product.getId()).setPage(YMKSkinDiary.Page.fromScore(selectedScore)).send();
        Intent intent = new Intent(this, WebViewerExActivity.class);
        intent.putExtra("RedirectUrl", product.getUrl());
        startActivity(intent);
      }
    }
  }

  private void logRoutineShown()
  {
    // Acne only. The routine of the first item is logged once until onPause clears the list.
    if (selectedScore == SkinCareDaily.Score.ACNE && productAdapter.getItem(0) != null)
    {
      String routine = ((ProductMenuAdapter.ProductItem) productAdapter.getItem(0)).getProduct().getRoutine();
      if (!loggedRoutines.contains(routine))
      {
        YMKSkinDiary.of("product_routine_show").setRoutine(routine).setPage(YMKSkinDiary.Page.fromScore(selectedScore)).send();
        loggedRoutines.add(routine);
      }
    }
  }

  /**
   * Skipped while the brand dialog is open. Each visible product id is logged once until
   * clearLoggedEvents, with the brand only for non-acne scores, and the tracker is reset
   * afterwards.
   */
  private void logProductsShown()
  {
    if (positionTracker == null)
    {
      return;
    }
    BrandFilterDialog dialog = brandFilterDialog;
    if (dialog != null && dialog.isShowing())
    {
      return;
    }
    for (Integer position : positionTracker.getVisiblePositions())
    {
      ProductMenuAdapter.ProductItem item = (ProductMenuAdapter.ProductItem) productAdapter.getItem(position.intValue());
      if (item != null)
      {
        Product product = item.getProduct();
        if (!loggedProducts.contains(product.getId()))
        {
          loggedProducts.add(product.getId());
          YMKSkinDiary.Builder builder = YMKSkinDiary.of("product_show").setProductId(product.getId()).setPage(YMKSkinDiary.Page.fromScore(selectedScore));
          if (selectedScore != SkinCareDaily.Score.ACNE)
          {
            builder.setBrandId(selectedBrand.getId());
          }
          builder.send();
        }
      }
    }
    positionTracker.reset();
  }

  private void logBrandIconShown(String brandId)
  {
    BrandFilterDialog dialog = brandFilterDialog;
    if (dialog != null && dialog.isShowing())
    {
      return;
    }
    // Each brand id is logged once until clearLoggedEvents.
    if (!loggedBrands.contains(brandId))
    {
      loggedBrands.add(brandId);
      YMKSkinDiary.of("brand_icon_show").setBrandId(brandId).setPage(YMKSkinDiary.Page.fromScore(selectedScore)).send();
    }
  }

  private void logBrandListShown()
  {
    if (!brandShowCounts.isEmpty())
    {
      YMKSkinDiary.of("brand_list_show").setBrandCounts(brandShowCounts).send();
    }
    brandShowCounts.clear();
  }

  private void logBrandListClicked()
  {
    if (!brandClickCounts.isEmpty())
    {
      YMKSkinDiary.of("brand_list_click").setBrandCounts(brandClickCounts).send();
    }
    brandClickCounts.clear();
  }

  // Maps an acne grade (0..4+) to a chart height; higher grades sit lower.
  private int gradeToChartY(int grade)
  {
    // For example, grade 0 gives 90, grade 2 gives 50, and grade 4 or higher gives 10.
    return (4 - (grade > 4 ? 4 : grade)) * 20 + 10;
  }

  /**
   * Watches connectivity broadcasts and starts a sync of both record types when the device comes
   * back online; the starting state is read when the receiver is created.
   */
  private class ConnectivityReceiver
    extends BroadcastReceiver
  {
    private boolean connected;

    public ConnectivityReceiver(Context context)
    {
      connected = ConnectivityUtils.isConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      boolean nowConnected = ConnectivityUtils.isConnected(context);
      // connected follows every change, so each offline-to-online change syncs.
      if (!connected && nowConnected)
      {
        connected = true;
        SkinCareDaily.sync();
        AcneDaily.sync();
      }
      connected = nowConnected;
    }
  }

  /**
   * Wraps one score ring; index is its Score ordinal. The ring view may be null, so each method
   * checks before use.
   */
  private class ScoreHolder
  {
    private final View view;
    private final boolean isAcne;
    private TextView scoreValue;
    private TextView scoreText;
    private View scoreContainer;
    private View cameraButton;

    ScoreHolder(View view, int index)
    {
      this.view = view;
      isAcne = index == SkinCareDaily.Score.ACNE.ordinal();
      View root = this.view;
      if (root != null)
      {
        scoreValue = (TextView) root.findViewById(R.id.score_value);
        scoreText = (TextView) this.view.findViewById(R.id.score_text);
        scoreContainer = this.view.findViewById(R.id.score_container);
        cameraButton = this.view.findViewById(R.id.camera_button);
      }
      View camera = cameraButton;
      if (camera != null)
      {
        camera.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            logScoreTab();
            YMKAcneCamEvent.send(YMKAcneCamEvent.Source.SKIN_DIARY_RING, null);
            YMKAcneDiagnosticEvent.send(YMKAcneDiagnosticEvent.Source.SKIN_DIARY_RING, null);
            Intent intent = new Intent(SkinCareDailyActivity.this,
              ScoreHolder.this.isAcne ? AcneCamActivity.class : SkinCareActivity.class);
            intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
            SkinCareDailyActivity.this.startActivity(intent);
          }

          private void logScoreTab()
          {
            // The names follow the Score ordinal order used by scoreHolders.
            YMKSkinDiary.of((new String[] { "all", "spot", "wrinkle", "texture", "dark_circle", "acne" })[index])
              .send();
          }
        });
      }
    }

    public void setScore(int score, boolean hasRecord)
    {
      TextView value = scoreValue;
      if (value != null)
      {
        // A negative score gives empty text, and an acne score of 4 or more gives "4+". For
        // example, setScore(-1, false) shows the camera and disables the ring, and setScore(0,
        // false) shows "0" disabled.
        value.setText(score >= 0 ? isAcne && score >= 4 ? "4+" : String.valueOf(score) : "");
      }
      showCameraButton(score < 0);
      setEnabledState(score, score > 0 || hasRecord);
    }

    /**
     * Returns whether target is this ring's view. The selected state and the bold typeface (style
     * 1) change only when they differ from the current state.
     */
    boolean select(View target)
    {
      View root = view;
      int style = 0;
      if (root != null)
      {
        if (root == target)
        {
          style = 1;
        }
        if (style != (view.isSelected() ? 1 : 0))
        {
          view.setSelected(style != 0);
          scoreText.setTypeface(null, style);
        }
      }
      return style != 0;
    }

    public void setEnabledState(int score, boolean enabled)
    {
      View root = view;
      if (root != null)
      {
        boolean selected = root.isSelected();
        // A ring that becomes disabled also loses its selection.
        if (selected && !enabled)
        {
          view.setSelected(false);
        }
        view.setEnabled(enabled);
        View container = scoreContainer;
        if (container != null)
        {
          container.setEnabled(enabled);
        }
        TextView value = scoreValue;
        if (value != null)
        {
          value.setEnabled(enabled);
        }
        TextView text = scoreText;
        if (text != null)
        {
          // The label stays enabled for -1 so that the camera prompt does not look greyed out.
          text.setEnabled(score == -1 || enabled);
        }
      }
    }

    private void showCameraButton(boolean show)
    {
      View camera = cameraButton;
      if (camera != null)
      {
        // The camera button and the score container replace each other; a ring showing the camera
        // also loses its selection.
        camera.setVisibility(show ? View.VISIBLE : View.GONE);
      }
      View container = scoreContainer;
      if (container != null)
      {
        container.setVisibility(!show ? View.VISIBLE : View.GONE);
      }
      View root = view;
      if (root != null && root.isSelected())
      {
        view.setSelected(!show);
      }
      TextView text = scoreText;
      if (text != null)
      {
        Typeface typeface = text.getTypeface();
        // Showing the camera resets the label to normal; otherwise the label keeps its current
        // style.
        scoreText.setTypeface(null, !show && typeface != null ? typeface.getStyle() : 0);
      }
    }

    public View getView()
    {
      return view;
    }
  }

  private class AcneValueTouchListener
    implements ValueTouchListener
  {
    @Override
    public void onValueSelected(int lineIndex, int pointIndex, PointValue value)
    {
      // The point's x is an index into periodAcneRecords, null entries included. Outside 1D the
      // skin side moves to the same day, and passing the date lets a missing record for today show
      // the camera prompt.
      int index = (int) value.getX();
      if (index >= 0 && SkinCareDailyActivity.this.periodAcneRecords != null && index < SkinCareDailyActivity.this.periodAcneRecords.size())
      {
        AcneDaily.AcneRecord record = (AcneDaily.AcneRecord) SkinCareDailyActivity.this.periodAcneRecords.values().toArray()[index];
        SkinCareDailyActivity.this.showAcneRecord(record, true);
        if (SkinCareDailyActivity.this.currentPeriod != SkinCareDaily.Period.TITLE_1D && record != null)
        {
          SkinCareDaily.SkinRecord skinRecord = SkinCareDailyActivity.this.findSkinRecord(record.date);
          SkinCareDailyActivity.this.showSkinRecord(skinRecord, record.date);
          // indexOfSkinRecord gives -1 when no skin record exists for that day.
          int position = SkinCareDailyActivity.this.indexOfSkinRecord(skinRecord);
          if (SkinCareDailyActivity.this.skinLineChart != null && SkinCareDailyActivity.this.skinChartData != null)
          {
            SkinCareDailyActivity.this.skinLineChart.setSelectValue(new SelectedValue(SkinCareDailyActivity.this.skinChartData.getLines()
              .size() - 1, position, SelectedValue.SelectedValueType.LINE));
          }
        }
      }
    }

    @Override
    public void onValueDeselected() {}
  }

  private class SkinValueTouchListener
    implements ValueTouchListener
  {
    @Override
    public void onValueSelected(int lineIndex, int pointIndex, PointValue value)
    {
      // The point's x is an index into periodSkinRecords. Touching an older record may set
      // historyViewed, and outside 1D the acne chart moves to the same day.
      int index = (int) value.getX();
      if (index >= 0 && SkinCareDailyActivity.this.periodSkinRecords != null && index < SkinCareDailyActivity.this.periodSkinRecords.size())
      {
        SkinCareDaily.SkinRecord record = (SkinCareDaily.SkinRecord) SkinCareDailyActivity.this.periodSkinRecords.values()
          .toArray()[index];
        SkinCareDailyActivity.this.showSkinRecord(record, (Date) null);
        if (SkinCareDailyActivity.this.currentSkinRecord != null && !SkinCareDailyActivity.this.historyViewed)
        {
          SkinCareDailyActivity activity = SkinCareDailyActivity.this;
          activity.checkHistoryViewed(activity.currentSkinRecord);
        }
        if (SkinCareDailyActivity.this.currentPeriod != SkinCareDaily.Period.TITLE_1D && record != null)
        {
          AcneDaily.AcneRecord acneRecord = SkinCareDailyActivity.this.findAcneRecord(record.date);
          SkinCareDailyActivity.this.showAcneRecord(acneRecord, true);
          int position = SkinCareDailyActivity.this.indexOfAcneRecord(acneRecord);
          if (SkinCareDailyActivity.this.acneLineChart != null && SkinCareDailyActivity.this.acneChartData != null)
          {
            SkinCareDailyActivity.this.acneLineChart.setSelectValue(new SelectedValue(SkinCareDailyActivity.this.acneChartData.getLines()
              .size() - 1, position, SelectedValue.SelectedValueType.LINE));
          }
        }
      }
    }

    @Override
    public void onValueDeselected() {}
  }

  /**
   * Carries the maps, period and wholeLog flag from the computation thread to onLoaded on the main
   * thread.
   */
  private class InitialData
  {
    TreeMap<Date, SkinCareDaily.SkinRecord> skinRecords;
    TreeMap<Date, AcneDaily.AcneRecord> acneRecords;
    SkinCareDaily.Period period;
    boolean wholeLog;

    InitialData(TreeMap<Date, SkinCareDaily.SkinRecord> skinRecords, TreeMap<Date, AcneDaily.AcneRecord> acneRecords, SkinCareDaily.Period period,
      boolean wholeLog)
    {
      this.skinRecords = skinRecords;
      this.acneRecords = acneRecords;
      this.period = period;
      this.wholeLog = wholeLog;
    }
  }
}
