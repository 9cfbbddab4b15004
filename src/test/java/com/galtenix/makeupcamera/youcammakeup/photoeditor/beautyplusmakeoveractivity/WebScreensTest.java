/*
 * Robolectric tests of screens reached from the launcher that sign in, show web pages or talk to
 * the content service. These cover the one-to-one consultation sign-in and its age check, a test
 * setting that starts the app on the tutorial, the premium store page's app links and an
 * unconfirmed purchase, and the QR code page for a photo saved in a business build. The account,
 * the test config, the content host property and the business brand are process-wide. The @After
 * method clears the first two, and the QR test restores the others in finally blocks. Helpers open
 * the sign-in page, set a signed-in user and find fragments and web views.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.widget.TextView;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.VideoConsultationUserActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.BusinessBuild;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.SaveMyLookCollageShareDialog;
import com.perfectcorp.model.network.account.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    // The account and the test setting are process-wide; later tests start signed out, with no tutorial.
    @After
    public void signOut() {
        // Runs after every test whatever its outcome, so a user or birthday set by signIn never
        // leaks into the next test.
        AccountManager.setUserInfo(null, null, true);
        AccountManager.setBirthday(null);
        TestConfigHelper.getInstance().setForceEnableOpeningTutorial(false);
    }

    @Test
    public void signedOutTheConsultationTileAsksForASignInAndOpensTheConsultationOnceSignedIn() throws Exception {
        OpeningTutorialActivity tutorial = openOneToOneSignIn();
        // The page's title is the one-to-one sign-in string, email sign-in is shown and skip is
        // hidden, so this page cannot be skipped past.
        assertEquals(tutorial.getString(R.string.login_for_one_to_one_service), ((TextView) tutorial.findViewById(R.id.tutorialTitle)).getText().toString());
        assertTrue(tutorial.findViewById(R.id.bc_email_login).isShown());
        assertFalse(tutorial.findViewById(R.id.tutorialSkipBtn).isShown());

        // The social network's sign-in screen signs the user in and answers.
        signIn(new GregorianCalendar(1990, 0, 1));
        // signIn runs first so the account and birthday are already set when the result reaches
        // the tutorial; the request and result codes are passed as the screen expects them.
        tutorial.onActivityResult(48144, 48256, new Intent().putExtra("isUser", true));
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows still reads it.
        SettingsTest.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(VideoConsultationUserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aUserUnderTheConsultationsAgeIsToldSoAndSentToTheLauncher() throws Exception {
        OpeningTutorialActivity tutorial = openOneToOneSignIn();
        // A birthday of 1 January ten years before the current year makes the user 9 or 10, which
        // is under the 13 the prompt below is formatted with.
        signIn(new GregorianCalendar(new GregorianCalendar().get(GregorianCalendar.YEAR) - 10, 0, 1));
        tutorial.onActivityResult(48144, 48256, new Intent().putExtra("isUser", true));
        SettingsTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's message must equal min_age_prompt with 13 filled in.
        assertEquals(String.format(tutorial.getString(R.string.min_age_prompt), 13), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK button posted, which is what records the launcher as started.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(LauncherActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTestSettingStartsTheAppOnTheTutorialWhoseSkipGoesToTheLauncherOnceConfirmed() throws Exception {
        // This forces start onto the tutorial; the @After method switches it off again.
        TestConfigHelper.getInstance().setForceEnableOpeningTutorial(true);
        Activity start = StartApp.launch(StartApp.startIntent());
        assertTrue(start instanceof OpeningTutorialActivity);
        android.support.v4.view.ViewPager pages = start.findViewById(R.id.tutorialPager);
        // The pager's three pages match the indicator's three children, one per page.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) start.findViewById(R.id.bc_view_indicator)).getChildCount());

        start.findViewById(R.id.tutorialSkipBtn).performClick();
        // getLatestDialog returns the last dialog of any kind; the cast below fails unless it is
        // an AlertDialog.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(LauncherActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    // Signed out, the launcher's consultation tile opens the tutorial's one-to-one sign-in page.
    private static OpeningTutorialActivity openOneToOneSignIn() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_consultation).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpeningTutorialActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial is built from the recorded intent so that the extras set by the
        // consultation tile reach it.
        return Robolectric.buildActivity(OpeningTutorialActivity.class, next).setup().get();
    }

    private static void signIn(GregorianCalendar birthday) {
        // Sets a signed-in user whose token matches the one held in its user info, then the
        // birthday the age check reads.
        AccountManager.setUserInfo("token-8", new UserInfo(8, "Bea", "token-8"), false);
        AccountManager.setBirthday(birthday.getTime());
    }

    @Test
    public void goPremiumShowsTheStorePageWhoseAppLinkOpensItsScreenAndABuyThatBillingDoesNotConfirmLeavesPremiumLocked() throws Exception {
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_premium).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IAPWebViewActivity.class.getName(), next.getComponent().getClassName());
        IAPWebViewActivity store = (IAPWebViewActivity) StartApp.launch(next);

        WebView page = findWebView(store.getWindow().getDecorView());
        // The web view's URL is set asynchronously, so the test waits until it points at the store
        // page.
        SettingsTest.await(() -> page.getUrl() != null && page.getUrl().contains("/files/store.html"));
        // The page has to come from the host in the ymk.content.host property, which is the
        // running content service.
        assertTrue(page.getUrl().startsWith(System.getProperty("ymk.content.host")));

        // The page's app link opens its screen.
        store.shouldOverrideUrlLoading(page, "ymk://action_makeupcam");
        // The camera screen is recorded on the store activity's own shadow, since the store
        // started it.
        assertEquals(CameraActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

        // The purchase link is handled by the screen itself, hence true. Billing does not confirm
        // here, so the error toast shows, the store closes and premium stays locked.
        assertTrue(store.shouldOverrideUrlLoading(page, "ymk://purchase?sku=" + IAPInfo.PREMIUM_SKU));
        assertEquals(store.getString(R.string.more_error), ShadowToast.getTextOfLatestToast());
        assertTrue(store.isFinishing());
        assertFalse(IAPInfo.getInstance().isPremium());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaScanner.class)
    public void aCountersSavedPhotoGetsTheQrCodeOfThePhotoTheServiceKeepsAndTellsWhenNoCodeCanBeMade() throws Exception {
        // The business build on brand B1, which lets customers get their photo: the editor saves one, get photo takes it.
        String host = StartApp.startContentService().getHost();
        // The finally block at the end leaves the brand again, even when an assertion fails.
        BusinessBuild.enterBrand("B1");
        try {
            EditViewActivity editor = PhotoInEditor.open(79);
            editor.findViewById(R.id.editViewSaveBtn).performClick();
            // The save dialog is added as a fragment and builds its view later, so both must exist
            // before its button is read.
            TestMediaStore.waitFor(() -> saveDialog(editor) != null && saveDialog(editor).getView() != null);
            TextView getPhoto = saveDialog(editor).getView().findViewById(R.id.collageRightButtonText);
            assertEquals(editor.getString(R.string.get_photo), getPhoto.getText().toString());
            getPhoto.performClick();
            TestMediaStore.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent open = PhotoInEditor.nextStarted();
            assertEquals(PhotoQRCodeActivity.class.getName(), open.getComponent().getClassName());
            // The saved photo's file comes from the KEY_IMAGE_URI extra; its bytes are compared
            // later with the copy the service keeps.
            java.io.File photo = new java.io.File(((android.net.Uri) open.getParcelableExtra("KEY_IMAGE_URI")).getPath());

            Activity page = Robolectric.buildActivity(PhotoQRCodeActivity.class, open).setup().get();
            // The photo itself shows at once, while the code image below only appears after the
            // upload.
            assertTrue(((android.widget.ImageView) page.findViewById(R.id.photoQRCodeImage)).getDrawable() != null);
            android.widget.ImageView code = page.findViewById(R.id.photoQRCodeContentImage);
            // Each poll moves the main looper on by a second, so delayed posts run before the code
            // image is checked again.
            SettingsTest.await(() -> {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return code.getDrawable() != null;
            });
            // The code is the address where the service keeps the uploaded photo.
            android.graphics.Bitmap image = ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap();
            // getPixels fills width times height ARGB values. ZXing turns them into luminance,
            // binarizes them and decodes the QR code, and decode throws if no code is found.
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            String url = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
            // The code must hold an upload address on the content service's host; downloading it
            // must give back the saved photo's exact bytes.
            assertTrue(url.startsWith(host + "/uploads/"));
            try (java.io.InputStream kept = new java.net.URL(url).openStream()) {
                assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(photo.toPath()), org.apache.commons.io.IOUtils.toByteArray(kept)));
            }

            // With the service down, the page shows its error.
            PhotoQRCodeActivity.clearCache();
            // The cache is cleared first so the new page cannot reuse the earlier code; with the
            // dead host, its upload is expected to fail.
            System.setProperty("ymk.content.host", com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await.deadHost());
            try {
                Activity failed = Robolectric.buildActivity(PhotoQRCodeActivity.class, open).setup().get();
                SettingsTest.await(() -> {
                    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                    return failed.findViewById(R.id.photoQRCodeErrorLayout).getVisibility() == View.VISIBLE;
                });
                // While the error layout shows, the layout that holds the code is hidden.
                assertEquals(View.GONE, failed.findViewById(R.id.photoQRCodeContentLayout).getVisibility());
            } finally {
                // Starts the content service again, even when the error check fails, so later
                // tests have a live service.
                StartApp.startContentService();
            }
        } finally {
            BusinessBuild.leave();
        }
    }

    private static SaveMyLookCollageShareDialog saveDialog(EditViewActivity editor) {
        // Looks the dialog up by its tag; this is null until the editor has added it.
        return (SaveMyLookCollageShareDialog) editor.getSupportFragmentManager().findFragmentByTag("SaveMyLookCollageShareDialog");
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none. It is
     * package-private and static, so other tests in this package can call it.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
