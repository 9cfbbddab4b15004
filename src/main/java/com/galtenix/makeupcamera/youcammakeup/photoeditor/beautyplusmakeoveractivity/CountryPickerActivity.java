/*
 * Lets the user pick a country from a list fragment, asks for confirmation in a dialog, then
 * applies the choice and leaves the screen. On OK there are two paths. If user info exists and its
 * code differs from AccountManager.b(), the code is first written into that user info and sent
 * with AccountManager.a(token, info, callback, false), and setCountry runs only from that call's
 * success callback. Otherwise setCountry runs at once. setCountry blocks SKU downloads, stores the
 * country, clears SKU data and caches on a background pool, and then re-allows downloads, closes
 * the busy session and runs the given success runnable. syncAccountCountry reuses setCountry from
 * other screens when the stored country code differs from AccountManager.b().
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.cyberlink.beautycircle.controller.fragment.CountryListFragment;
import com.cyberlink.beautycircle.model.Country;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.PointSystemHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.LauncherBannerRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequester;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySessionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppStateHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CleanHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleUtils;

import java.util.Locale;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

public class CountryPickerActivity extends BaseFragmentActivity {
    /**
     * Wraps finishWithCleanup in AccessChecker.guard, using a check built for this activity. It is
     * the success runnable handed to setCountry, so it runs only after the cache clearing has
     * succeeded.
     */
    private final Runnable onDoneRunnable = AccessChecker.guard(AccessChecker.forActivity(this), new Runnable() {
        @Override
        public void run() {
            finishWithCleanup();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);
        initCountryFragment();
        bindBackButton();
    }

    private void initCountryFragment() {
        Bundle bundle = new Bundle();
        // The fragment gets the currently stored country code to pre-activate, plus flags to show
        // the current country and a search bar. These plain string keys must match the ones
        // CountryListFragment reads.
        bundle.putString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE", CountryParamHelper.getCountryCode());
        bundle.putBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY", true);
        bundle.putBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR", true);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        final CountryListFragment createCountryFragment = createCountryFragment();
        createCountryFragment.setArguments(bundle);
        // An item click only opens the confirmation dialog. The country is applied in the dialog's
        // OK handler, and Cancel resets the fragment's selection.
        createCountryFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showConfirmDialog(createCountryFragment);
            }
        });
        // The fragment replaces the scroll content container and the transaction is committed
        // without adding it to the back stack.
        beginTransaction.replace(R.id.country_picker_scroll_content, createCountryFragment);
        beginTransaction.commit();
    }

    /**
     * Protected factory so a subclass can supply its own CountryListFragment. Arguments and the
     * click listener are set on whatever it returns.
     */
    protected CountryListFragment createCountryFragment() {
        return new CountryListFragment();
    }

    /**
     * The dialog message formats the description string with the point-system text when
     * PointSystemHelper.isEnabled(), and with an empty string otherwise.
     */
    private void showConfirmDialog(final CountryListFragment countryListFragment) {
        new AlertDialog.a_2(this).d().a(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countryListFragment.resetSelection();
            }
        }).c(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TraceHelper.TraceSection clickTrace = TraceHelper.begin("CountryPickerActivity", "showConfirmDialog::onClick");
                TraceHelper.TraceSection stepTrace = TraceHelper.begin("CountryPickerActivity", "countryPicker.getActivatedCountry");
                final Country activatedCountry = countryListFragment.getActivatedCountry();
                stepTrace.close();
                stepTrace = TraceHelper.begin("CountryPickerActivity", "AccountManager.getAccountInfo");
                final UserInfo accountInfo = AccountManager.i();
                stepTrace.close();
                // The busy session is created before branching, and every path must close it.
                // setCountry closes it when the clearing completes; the account path closes it
                // itself on an error callback or an exception.
                final BusySession busySession = createBusySession(0L, 0);
                // The local-only path runs when there is no user info, or when the chosen code
                // matches AccountManager.b() ignoring case (for example "us" against "US"). In
                // that case no account request is sent before setCountry.
                if (accountInfo == null || activatedCountry.getCode().equalsIgnoreCase(AccountManager.b())) {
                    TraceHelper.TraceSection localeTrace = TraceHelper.begin("CountryPickerActivity", "AccountManager.setLocale");
                    AccountManager.a(activatedCountry.getCode());
                    localeTrace.close();
                    localeTrace = TraceHelper.begin("CountryPickerActivity", "AccountManager.dispatchAccountInfo");
                    AccountManager.a();
                    localeTrace.close();
                    CountryPickerActivity.setCountry(activatedCountry, busySession, onDoneRunnable);
                } else {
                    stepTrace = TraceHelper.begin("CountryPickerActivity", "country.getCode");
                    // Changes the user info object in place, so the request below carries the new
                    // code.
                    accountInfo.region = activatedCountry.getCode();
                    stepTrace.close();
                    try {
                        stepTrace = TraceHelper.begin("CountryPickerActivity", "AccountManager.getAccountToken");
                        final String token = AccountManager.f();
                        stepTrace.close();
                        stepTrace = TraceHelper.begin("CountryPickerActivity", "AccountManager.setAccountInfo");
                        // setCountry runs only from the success callback. On an error callback the
                        // busy session is closed, the list selection is reset and a no-internet
                        // dialog is shown, so the stored country stays as it was.
                        AccountManager.a(token, accountInfo, new AccountManager.d() {
                            @Override
                            public void a() {
                                CountryPickerActivity.setCountry(activatedCountry, busySession, onDoneRunnable);
                            }

                            @Override
                            public void a(int errorCode) {
                                busySession.close();
                                countryListFragment.resetSelection();
                                showNoInternetDialog();
                            }
                        }, false).execute();
                        stepTrace.close();
                    } catch (Throwable error) {
                        Log.e("CountryPickerActivity", "", error);
                        busySession.close();
                        countryListFragment.resetSelection();
                    }
                }
                // The outer trace closes as soon as either branch returns. In the account path
                // that is before the asynchronous callback has fired.
                clickTrace.close();
            }
        }).b((CharSequence) String.format(Globals.getInstance().getResources().getString(R.string.confirm_select_country_description), new Object[]{PointSystemHelper.isEnabled() ? Globals.getInstance().getResources().getString(R.string.confirm_select_country_point_system) : ""})).h();
    }

    /**
     * Calls AppStateHelper.reset() before navigateBack(). It is protected so a subclass can change
     * what follows a successful change.
     */
    protected void finishWithCleanup() {
        AppStateHelper.reset();
        navigateBack();
    }

    /**
     * Does nothing when AccountManager.b() is empty, when it already equals the stored code
     * ignoring case, or when splitLocale returns null.
     */
    public static void syncAccountCountry(final Activity callingActivity, final BusySessionProvider busySessionProvider) {
        String accountLocale = AccountManager.b();
        if (!TextUtils.isEmpty(accountLocale) && !CountryParamHelper.getCountryCode().equalsIgnoreCase(accountLocale)) {
            String[] localeParts = CountryParamHelper.splitLocale(accountLocale);
            if (localeParts != null) {
                // Uses part 0 as the language and part 1 as the country. setCountry is posted
                // through Globals.post, and on success SKUs are reloaded for the calling activity.
                final Locale locale = new Locale(localeParts[0], localeParts[1]);
                Globals.post(new Runnable() {
                    @Override
                    public void run() {
                        setCountry(new Country(locale, LocaleUtils.getDefaultLocale()), busySessionProvider.create(0L, 0), new Runnable() {
                            @Override
                            public void run() {
                                SkuRequester.loadSkus(callingActivity);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Order matters here. Downloads are blocked before the country is stored and the clearing
     * starts, and they are re-allowed only in onComplete once the clearing future has finished.
     */
    public static void setCountry(Country country, final BusySession busySession, final Runnable onSuccess) {
        TraceHelper.TraceSection trace = TraceHelper.begin(CountryPickerActivity.class.getSimpleName(), "setCountry");
        TraceHelper.TraceSection stepTrace = TraceHelper.begin(CountryPickerActivity.class.getSimpleName(), "AccountManager.setAppLocale");
        AccountManager.b(country.getCode());
        stepTrace.close();
        stepTrace = TraceHelper.begin(CountryPickerActivity.class.getSimpleName(), "SettingHelper.setCountry");
        SkuManager2.getInstance().blockSkuDownload();
        CountryParamHelper.setCountry(country);
        stepTrace.close();
        // The callbacks are registered with CallingThread.MAIN.
        FutureUtils.addCallback(clearSkuAndCachesAsync(), new ResultCallback<Void>() {
            @Override
            public void onComplete() {
                SkuManager2.getInstance().allowSkuDownload();
                busySession.close();
            }

            @Override
            public void onSuccess(Void result) {
                TraceHelper.TraceSection successTrace = TraceHelper.begin(CountryPickerActivity.class.getSimpleName(), "setCountry::onSuccess");
                // Marks the launcher banner for refresh before running onSuccess. onFailure only
                // logs, so the success runnable does not run when clearing fails.
                LauncherBannerRequest.needRefresh = true;
                if (onSuccess != null) {
                    onSuccess.run();
                }
                successTrace.close();
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e("CountryPickerActivity", "", error);
            }
        }, CallingThread.MAIN);
        trace.close();
    }

    /**
     * Wraps CleanHelper.cleanSkuAndAllCaches in a ListenableFutureTask and runs it on
     * AsyncTask.THREAD_POOL_EXECUTOR. The returned future completes with null, or fails with
     * whatever the cleanup threw.
     */
    public static ListenableFuture<Void> clearSkuAndCachesAsync() {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                TraceHelper.TraceSection trace = TraceHelper.begin("CountryPickerActivity", "CleanHelper.cleanSkuAndAllCaches");
                CleanHelper.cleanSkuAndAllCaches();
                trace.close();
                return null;
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    private void showNoInternetDialog() {
        new AlertDialog.a_2(this).e(R.string.confirm_select_country_no_internet_dialog_title).g(R.string.confirm_select_country_no_internet_dialog_message).c(R.string.dialog_Ok, null).h();
    }

    private void bindBackButton() {
        findViewById(R.id.countryPickerBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause records "countryPicker" as the last paused page and onResume clears it to null,
        // so the value is set only while this screen is paused.
        Globals.getInstance().setLastPausedPage((String) null);
    }

    @Override
    protected void onPause() {
        Globals.getInstance().setLastPausedPage("countryPicker");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key's first press is tracked and consumed.
        // Repeats and other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        keyEvent.startTracking();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Navigates back only for a back key that was tracked from onKeyDown and not canceled, and
        // only when the fragment back stack is empty. Any other key-up gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0 && keyEvent.isTracking() && !keyEvent.isCanceled()) {
            navigateBack();
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public boolean openSettings() {
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        return true;
    }
}
