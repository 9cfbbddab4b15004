/*
 * Builds the start intent from system properties in startIntent, hands it to launch, then prints
 * the last activity's view tree and draws it to a PNG. launch starts the shared content service
 * only when no host property is set yet, builds each activity through Robolectric's full setup,
 * runs its posted work, and follows the intent it started. The server handle is one static field
 * shared by every caller in the JVM, and startContentService is also called straight from other
 * tests. printViews and saveScreenshot only read the window and need a laid-out activity to show
 * anything useful.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.contentservice.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's Application, then the launcher
 * activity (or the intent given by -Dstart.activity, -Dstart.action, -Dstart.data, -Dstart.extras=key=value,...),
 * following each activity it starts. Prints the screen that then shows and saves it to target/screen.png.
 * Unless ymk.content.host names one already, the content service replacement runs over the project's content set
 * (stubs/com/pf/contentservice/content/, or -Dcontent.dir) and the app is pointed at it.
 * Run by the README's start command only (surefire leaves it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Null until the first startContentService call, then kept for the rest of the JVM run;
     * nothing here stops it.
     */
    private static ContentServer contentServer;

    @Test
    public void start() throws Exception {
        // The activity returned is the last one in the chain, so what gets printed is the screen
        // the user would end on.
        Activity activity = launch(startIntent());
        System.out.println("== " + activity.getClass().getName());
        printViews(activity.getWindow().getDecorView(), "");
        saveScreenshot(activity, new File("target/screen.png"));
    }

    /** Starts the intent and each activity that it hands over to, the way the system would; returns the last. */
    public static Activity launch(Intent intent) throws Exception {
        // startContentService sets this property, so only the first launch in a run starts the
        // server; a host given on the command line skips it entirely.
        if (System.getProperty(YMKNetworkAPI.HOST_PROPERTY) == null) {
            startContentService();
        }
        Activity activity = null;
        // At most ten activities are built, so a chain of activities that keep starting one
        // another still ends, returning the tenth.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            // The component is always set here: startIntent names a class, and later hops get one
            // from the resolution below or the loop ends.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the activity is on
            // screen before its posted work runs.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Advances the main looper's clock by ten seconds, running tasks posted or delayed
            // within that span, which is where an activity that hands over starts the next one.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            // Takes the next intent recorded by the shadow application; null means no activity
            // started another, and the loop ends.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An implicit intent is pinned to the app's package and resolved to its first matching
            // activity; with no match the loop stops and the current activity is returned.
            if (intent != null && intent.getComponent() == null) {
                intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
                List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
                if (found.isEmpty()) {
                    break;
                }
                intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            }
        }
        return activity;
    }

    /** Starts the content service over the content set once per run and points ymk.content.host at it. */
    public static synchronized ContentServer startContentService() throws java.io.IOException {
        // Synchronized and null-checked, so concurrent or repeated callers share one server
        // started over content.dir or the stubs folder.
        if (contentServer == null) {
            contentServer = ContentServer.startForApp(new File(System.getProperty("content.dir", "stubs/com/pf/contentservice/content")));
        }
        // Set on every call, not just the first, so the host property always names the running
        // server.
        System.setProperty(YMKNetworkAPI.HOST_PROPERTY, contentServer.getHost());
        return contentServer;
    }

    public static Intent startIntent() {
        // Each property defaults to an empty string, and empty means not given.
        String name = System.getProperty("start.activity", "");
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        String extras = System.getProperty("start.extras", "");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // With no action given the intent is ACTION_MAIN.
        Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        // The launcher category is added only when no activity, action or data is given, so
        // resolution picks the manifest's launcher activity.
        if (name.isEmpty() && action.isEmpty() && data.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Each comma-separated pair is split at its first '=': "a=1,b=x=y" gives a="1" and
        // b="x=y"; pairs with no '=' or a leading '=' are skipped, including the single empty pair
        // from an empty property, and every value is a String.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!name.isEmpty()) {
            // A name starting with a dot is relative to the package: ".MainActivity" becomes the
            // package name followed by ".MainActivity".
            intent.setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        } else {
            intent.setPackage(pkg);
            // The first resolved activity is taken, so the query must find at least one.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(pkg, found.get(0).activityInfo.name);
        }
        return intent;
    }

    /**
     * A view that is not VISIBLE hides its whole subtree; views with neither id nor text are not
     * printed but their children still are, each level indented two more spaces.
     */
    public static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws for ids with no resource entry, such as generated ones, and the
     * numeric id is printed instead.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out reports zero size, so the screenshot falls back to
        // a 1080 by 1920 bitmap.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folder, such as target, when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
