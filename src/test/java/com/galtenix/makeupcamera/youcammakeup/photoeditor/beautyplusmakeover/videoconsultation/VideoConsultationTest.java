/*
 * Covers the video consultation feature from the launcher tile through a call with an advisor,
 * plus the stream control and the service-hour check on their own. The UI tests sign user 7 in,
 * open the brand wall, and some serve edited copies of videoConsultation.json, restarting the
 * shared service afterwards. waitFor idles the main looper and polls a condition, and @After signs
 * out and releases the consultation utility so that later tests start with no account or meeting.
 * The advisor in the call test joins through RtcCall with a listener that records whether user 7
 * left.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberlink.clrtc.RtcCall;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.TestMediaScanner;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc.VideoConsultationStreamingCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.dialogs.VideoFloatingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.GpuBenchmarkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.contentservice.ContentServer;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoConsultationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The account and the started meeting are process-wide; later tests start signed out, with no call.
    @After
    public void signOutAndEndTheCall() {
        AccountManager.setUserInfo(null, null, true);
        AccountManager.setBirthday(null);
        // Ends any meeting a test started, since it would otherwise carry on into later tests.
        VideoConsultationUtility.getInstance().release();
    }

    // A 3:4 screen, so that the camera's 640x480 preview fills the view and its frames are taken;
    // the saved photo's scan answers.
    @Test
    @Config(qualifiers = "w480dp-h640dp", shadows = TestMediaScanner.class)
    public void launcherTileOpensTheBrandWallWhoseCallConnectsWithTheAdvisorCapturesAndHangsUp() throws Exception {
        AccountManager.setUserInfo("token-7", new UserInfo(7, "Ann", "token-7"), false);
        // Sets a birthday so that the account has one on file for the consultation screens.
        AccountManager.setBirthday(new java.util.GregorianCalendar(1990, 0, 1).getTime());
        // Both permissions are granted up front, so the camera and the microphone can open without
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Activity launcher = StartApp.launch(StartApp.startIntent());
        launcher.findViewById(R.id.launcher_tile_consultation).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoConsultationUserActivity.class.getName(), intent.getComponent().getClassName());
        Activity wall = Robolectric.buildActivity(VideoConsultationUserActivity.class, intent).setup().get();

        // The button is shown once the brand settings have loaded.
        waitFor(() -> wall.findViewById(R.id.btnCall) != null && wall.findViewById(R.id.btnCall).isShown());
        wall.findViewById(R.id.btnCall).performClick();
        // The call button starts the call screen only after its setup, so the test polls until a
        // start request has been recorded.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class name is compared as a string built from the wall's package.
        assertEquals(VideoConsultationUserActivity.class.getPackage().getName() + ".VideoConsultationActivity", call.getComponent().getClassName());
        MeetingInfo meeting = call.getParcelableExtra("MEETING_INFO");
        // The meeting targets brand 101 and holds the signed-in user's id 7 as its own.
        assertEquals("101", meeting.getBrandId());
        assertEquals(7L, meeting.selfId);
        assertTrue(meeting.isMeetingValid);

        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0 before the call screen opens it.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // The call screen opens on the live camera and, with no benchmark run yet, starts the benchmark first.
        org.robolectric.android.controller.ActivityController<VideoConsultationActivity> screen =
                Robolectric.buildActivity(VideoConsultationActivity.class, call).setup();
        assertTrue(!screen.get().isFinishing());
        assertTrue(screen.get().findViewById(R.id.cameraGLSurfaceView).isShown());
        // With no benchmark result stored yet, the first activity the screen starts for a result
        // is the GPU benchmark.
        assertEquals(GpuBenchmarkActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The screen has joined the call and waits for the brand's advisor, who answers.
        VideoConsultationActivity callScreen = screen.get();
        // Before anyone answers, the peer name shows the calling text.
        assertEquals(callScreen.getString(R.string.vc_calling), text(callScreen, R.id.others_name));
        final boolean[] hungUp = new boolean[1];
        // The advisor joins the same meeting as user 55. The listener only acts on onPeerLeft,
        // setting hungUp when user 7 is the one who left.
        RtcCall advisor = RtcCall.join(meeting.getMeetingId(), 55L, "Beth", null, new RtcCall.Listener() {
            @Override
            public void onPeerJoined(long userId, String name) {
            }

            @Override
            public void onPeerLeft(long userId) {
                hungUp[0] = userId == 7L;
            }

            @Override
            public void onData(long userId, String data) {
            }

            @Override
            public void onFrame(long userId, com.cyberlink.clgpuimage.FramePipeline.Frame frame) {
            }
        });
        // Runs the join callbacks posted to the main thread, so the screen can show the advisor's
        // name.
        ShadowLooper.idleMainLooper();
        assertEquals("Beth", text(callScreen, R.id.others_name));
        // The duration text starts with "00:0" once the call timer is running.
        waitFor(() -> text(callScreen, R.id.call_duration).startsWith("00:0"));

        // The camera sends a grey frame; a capture in the call shows it, cropped to the 3:4 view, and
        // saves it as a photo (no makeup is on: the call shows no panel).
        Camera camera = ReflectionHelpers.<CameraCtrl>getField(callScreen, "cameraCtrl").getEffectPipeline().getLiveMakeupCtrl().getCamera();
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 4:2:0 preview frame: 307200 luma bytes
        // plus 153600 for chroma.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        // Delivers the frame as if the camera had produced it, so the capture below has a frame to
        // use.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(callScreen.findViewById(R.id.capture_button).isShown());
        callScreen.findViewById(R.id.capture_button).performClick();
        // The saved-photo message appears in the custom toast once the capture has been written.
        waitFor(() -> callScreen.getString(R.string.photo_saved).equals(text(callScreen, R.id.customToast)));
        assertTrue(callScreen.findViewById(R.id.imgCaptureArea).isShown());
        Bitmap captured = ((BitmapDrawable) ((ImageView) callScreen.findViewById(R.id.imgCapture)).getDrawable()).getBitmap();
        // The 640x480 frame cropped to the 3:4 view keeps the full height of 480 and 480 * 3 / 4 =
        // 360 of the width.
        assertEquals(360, captured.getWidth());
        assertEquals(480, captured.getHeight());
        // The centre pixel of the 360x480 capture, at (180, 240), is the grey sent in the frame.
        assertEquals(Color.rgb(200, 200, 200), captured.getPixel(180, 240));

        // Hanging up, once confirmed, leaves the call and the screen.
        assertTrue(callScreen.findViewById(R.id.hangup_button).isShown());
        // The hang-up button first asks for confirmation, and the positive button confirms it.
        callScreen.findViewById(R.id.hangup_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the leave posted by the confirmation, so the advisor's listener sees user 7 go.
        ShadowLooper.idleMainLooper();
        assertTrue(hungUp[0]);
        assertTrue(callScreen.isFinishing());
        // The advisor leaves as well, and the screen is torn down, so no call stays open after the
        // test.
        advisor.leave();
        screen.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        // Reads the text of a TextView with the given id as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoBrandWallPlaysTheIntroInTheFloatingDialogWhichClosesFromItsButton() throws Exception {
        AccountManager.setUserInfo("token-7", new UserInfo(7, "Ann", "token-7"), false);
        AccountManager.setBirthday(new java.util.GregorianCalendar(1990, 0, 1).getTime());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Activity launcher = StartApp.launch(StartApp.startIntent());
        // With a second brand to call the wall is the two-brand one (whether it can list them rests on
        // the device check, CameraFeatureFlags.canUseFastCamera; its intro video does not).
        File content = folder.newFolder("content");
        // A temporary copy of the content, so the settings edit stays out of the shared stubs.
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), content);
        File settings = new File(content, "videoConsultation.json");
        JsonObject reply = new JsonParser().parse(FileUtils.readFileToString(settings, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray brands = reply.getAsJsonObject("brandList").getAsJsonArray("brands");
        // Reparsing the first brand's JSON text gives an independent copy, so changing its id
        // leaves the original brand as it is.
        JsonObject second = new JsonParser().parse(brands.get(0).toString()).getAsJsonObject();
        // The copy becomes a second brand, id 102, at the end of the list.
        second.addProperty("id", 102);
        brands.add(second);
        FileUtils.write(settings, reply.toString(), StandardCharsets.UTF_8);
        // Started after the launcher, so the wall opened below reads the two-brand settings.
        ContentServer server = ContentServer.startForApp(content);
        try {
            launcher.findViewById(R.id.launcher_tile_consultation).performClick();
            Activity wall = Robolectric.buildActivity(VideoConsultationUserActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The intro video plays in the floating dialog, which closes from its button.
            waitFor(() -> wall.findViewById(R.id.introVideoPreview) != null && wall.findViewById(R.id.introVideoPreview).hasOnClickListeners());
            wall.findViewById(R.id.introVideoPreview).performClick();
            Dialog floating = ShadowDialog.getLatestDialog();
            // The latest dialog is the floating video dialog, and it is showing.
            assertTrue(floating instanceof VideoFloatingDialog && floating.isShowing());
            // The video frame becomes visible once playback has been set up.
            waitFor(() -> floating.findViewById(R.id.video_frame).getVisibility() == View.VISIBLE);
            floating.findViewById(R.id.btnDismiss).performClick();
            assertTrue(!floating.isShowing());
            // The preview on the wall stays visible after the dialog closes.
            assertEquals(View.VISIBLE, wall.findViewById(R.id.introVideoPreview).getVisibility());
        } finally {
            server.stop();
            // Restarts the shared service so that later tests see the stock content.
            StartApp.startContentService();
        }
    }

    // A signed-in user whose calls were rated three times sees the average under the wall.
    @Test
    public void aSignedInUserSeesTheirRatingUnderTheBrandWall() throws Exception {
        AccountManager.setUserInfo("token-7", new UserInfo(7, "Ann", "token-7"), false);
        AccountManager.setBirthday(new java.util.GregorianCalendar(1990, 0, 1).getTime());
        Activity launcher = StartApp.launch(StartApp.startIntent());
        File content = folder.newFolder("content");
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), content);
        File settings = new File(content, "videoConsultation.json");
        JsonObject reply = new JsonParser().parse(FileUtils.readFileToString(settings, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject stats = new JsonObject();
        // Stats are keyed by user id; user 7 has three ratings totalling 13.
        stats.add("7", new JsonParser().parse("{\"rateCount\": 3, \"totalRate\": 13}"));
        reply.add("stats", stats);
        FileUtils.write(settings, reply.toString(), StandardCharsets.UTF_8);
        ContentServer server = ContentServer.startForApp(content);
        try {
            launcher.findViewById(R.id.launcher_tile_consultation).performClick();
            Activity wall = Robolectric.buildActivity(VideoConsultationUserActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The call button appearing means that the wall has loaded its settings, stats
            // included.
            waitFor(() -> wall.findViewById(R.id.btnCall) != null && wall.findViewById(R.id.btnCall).isShown());
            assertTrue(wall.findViewById(R.id.ratingScoreArea).isShown());
            // The average 13 / 3 = 4.33 is shown with one decimal as "4.3".
            assertEquals("4.3", text(wall, R.id.userRate));
        } finally {
            server.stop();
            StartApp.startContentService();
        }
    }

    @Test
    public void theCallsStreamStartsOnTheSecondStartPausesResumesAndStaysOffOnceDisposed() {
        VideoConsultationStreamingCtrl stream = new VideoConsultationStreamingCtrl();
        java.util.List<Boolean> streaming = new java.util.ArrayList<>();
        // Each change in streaming state is recorded in the list through the callback.
        stream.setStreamCallback(streaming::add);
        stream.start();
        // The first start alone does not begin streaming, so nothing is recorded.
        assertEquals(java.util.Collections.emptyList(), streaming);
        // The second start begins the stream (true); the third, while already streaming, reports
        // nothing.
        stream.start();
        stream.start();
        // pause reports false, and the following start reports true again.
        stream.pause();
        stream.start();
        // dispose reports false, and a start after dispose reports nothing, which gives the
        // sequence true, false, true, false.
        stream.dispose();
        stream.start();
        assertEquals(java.util.Arrays.asList(true, false, true, false), streaming);
    }

    @Test
    public void serviceHoursCoverTheirDaysFromOpeningUntilClosing() {
        long mondayTen = new java.util.GregorianCalendar(2024, 0, 1, 10, 0).getTimeInMillis();
        long mondayNine = new java.util.GregorianCalendar(2024, 0, 1, 9, 59).getTimeInMillis();
        long mondayClose = new java.util.GregorianCalendar(2024, 0, 1, 18, 0).getTimeInMillis();
        long sunday = new java.util.GregorianCalendar(2024, 0, 7, 12, 0).getTimeInMillis();
        // mondayTen, at exactly 10:00, is inside the hours, so opening time counts as open.
        assertTrue(VideoConsultationUtility.isInServiceHours("Mon-Fri, 10:00-18:00", mondayTen));
        // mondayNine, at 9:59, is one minute before opening and outside.
        assertTrue(!VideoConsultationUtility.isInServiceHours("Mon-Fri, 10:00-18:00", mondayNine));
        // mondayClose, at exactly 18:00, is outside, so closing time counts as closed.
        assertTrue(!VideoConsultationUtility.isInServiceHours("Mon-Fri, 10:00-18:00", mondayClose));
        // The sunday value is outside Mon-Fri.
        assertTrue(!VideoConsultationUtility.isInServiceHours("Mon-Fri, 10:00-18:00", sunday));
        // A range from Sat to Mon wraps over the end of the week and covers the same sunday value.
        assertTrue(VideoConsultationUtility.isInServiceHours("Sat-Mon, 10:00-18:00", sunday));
        // Text that gives no day and hour range counts as outside service hours.
        assertTrue(!VideoConsultationUtility.isInServiceHours("around the clock", sunday));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries with 25 ms of sleep between them, about five seconds of waiting in all,
        // and the main looper is idled before each check.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // Fails the test when the condition never held within the tries.
        throw new AssertionError("timed out");
    }
}
