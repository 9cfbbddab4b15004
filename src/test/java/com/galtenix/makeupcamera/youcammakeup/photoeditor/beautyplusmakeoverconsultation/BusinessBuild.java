package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Await;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.StartApp;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.DeepLinkActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pf.common.android.PackageUtils;
import com.pf.contentservice.ContentServer;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** The app as the business build that brand counters run, entered the way a counter's staff do, on the tests' brand set. */
public final class BusinessBuild {
    private static ContentServer brandSet;
    private static File brandSetDir;

    private BusinessBuild() {
    }

    /**
     * Serves the content set (its brands B1, one brand, B2, whose watermark is missing, and B3, several brands, with
     * a watermark of its own) with each SKU named first served again under the name after it, its items and download
     * renamed alike (a name "guid@brand" makes the copy that brand's).
     */
    public static void serveBrandSet(String... skuThenCopy) throws Exception {
        File dir = Files.createTempDirectory("brand-set").toFile();
        FileUtils.copyDirectory(new File("stubs/com/pf/contentservice/content"), dir);
        File skusFile = new File(dir, "skus.json");
        JsonArray skus = JsonParser.parseString(FileUtils.readFileToString(skusFile, StandardCharsets.UTF_8)).getAsJsonArray();
        for (int i = 0; i < skuThenCopy.length; i += 2) {
            String[] copy = (skuThenCopy[i + 1] + "@").split("@");
            for (JsonElement sku : skus.deepCopy()) {
                if (sku.getAsJsonObject().get("skuGUID").getAsString().equals(skuThenCopy[i])) {
                    JsonElement added = JsonParser.parseString(sku.toString().replace(skuThenCopy[i], copy[0]));
                    if (copy.length > 1) {
                        added.getAsJsonObject().addProperty("brandId", copy[1]);
                    }
                    skus.add(added);
                }
            }
            FileUtils.copyDirectory(new File(dir, "files/sku/" + skuThenCopy[i]), new File(dir, "files/sku/" + copy[0]));
        }
        FileUtils.writeStringToFile(skusFile, skus.toString(), StandardCharsets.UTF_8);
        brandSet = ContentServer.startForApp(dir);
        brandSetDir = dir;
    }

    /** The brand set served also has this collage template as the brand's own, under the name, with its picture. */
    public static void serveBrandTemplate(String template, String copy, String brandId) throws Exception {
        File templatesFile = new File(brandSetDir, "templates.json");
        JsonArray templates = JsonParser.parseString(FileUtils.readFileToString(templatesFile, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement entry : templates.deepCopy()) {
            if (entry.getAsJsonObject().get("guid").getAsString().equals(template)) {
                JsonElement added = JsonParser.parseString(entry.toString().replace(template, copy));
                added.getAsJsonObject().addProperty("brandId", brandId);
                templates.add(added);
            }
        }
        FileUtils.writeStringToFile(templatesFile, templates.toString(), StandardCharsets.UTF_8);
        FileUtils.copyDirectory(new File(brandSetDir, "files/templates/" + template), new File(brandSetDir, "files/templates/" + copy));
    }

    /** The business build started from the intent (the launcher's, or a link's); the last screen it shows. */
    public static Activity start(Intent intent) throws Exception {
        System.setProperty(PackageUtils.FLAVOR_PROPERTY, "business");
        return StartApp.launch(intent);
    }

    /** A brand's consultation link, as the account's brand page lists it, opened. */
    public static Intent link(String brandId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://consultation?BrandId=" + brandId + "&Server=production"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class);
    }

    /** The brand id typed into the business launcher and confirmed; the launcher it starts afresh in consultation mode. */
    public static Activity enterBrand(String brandId) throws Exception {
        typeBrand(start(StartApp.startIntent()), brandId);
        return restarted();
    }

    public static void typeBrand(Activity businessLauncher, String brandId) {
        EditText input = businessLauncher.findViewById(R.id.input_edit_text);
        input.setText(brandId);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits for the launcher that consultation mode starts in a new task and starts it. */
    public static Activity restarted() throws Exception {
        Intent[] next = new Intent[1];
        Await.until("the launcher started afresh", () -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && next[0] == null;
                 i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return StartApp.launch(next[0]);
    }

    /** Later tests start the consumer build, on the content set. */
    public static void leave() throws Exception {
        System.clearProperty(PackageUtils.FLAVOR_PROPERTY);
        if (brandSet != null) {
            brandSet.stop();
            brandSet = null;
            StartApp.startContentService();
        }
        // The brands' collage templates their downloads kept are the process's: later editors start without them.
        for (String brand : new String[] {"B1", "B2", "B3"}) {
            CollageTemplateSource.getInstance().putBrandTemplates(SkuInfo.COLLAGE.getId(), brand, Collections.<CollageTemplateSource.CollageTemplate>emptyList());
        }
        ConsultationModeUnit.clearStore();
    }
}
