package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.YMKPrimitiveData;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;

/**
 * Versions of the makeup template formats this app reads, and the signal that installed
 * templates changed.
 */
public final class TemplateUtils {
    // Stored with the SKU list; a different stored value means the SKUs must be refreshed.
    public static final float TEMPLATE_VERSION = 4.0F;

    // A guid for a look the user saves.
    public static String newLookGuid() {
        return java.util.UUID.randomUUID().toString();
    }
    public static final float MAKEUP_VERSION = 4.0F;
    public static final float TREE_VERSION = 1.0F;
    public static float makeupVersion = MAKEUP_VERSION;
    public static float contentVersion = 1.0F;

    // The row of the palette holding the mask's colour; -1 when none does.
    public static int findColorIndex(PanelDataCenter.ColorPalette palette, com.pf.ymk.model.YMKPrimitiveData.Mask mask) {
        for (int i = 0; mask != null && i < palette.getColorCount(); i++) {
            if (!palette.getColors(i).isEmpty() && palette.getColors(i).get(0).getColor() == mask.getColor()) {
                return i;
            }
        }
        return -1;
    }

    // A new guid for a look the user saves.
    public static String generateLookGuid() {
        return "custom_" + java.util.UUID.randomUUID();
    }

    private static final CopyOnWriteArrayList<Runnable> refreshListeners = new CopyOnWriteArrayList<>();

    private TemplateUtils() {
    }

    public static void addRefreshListener(Runnable listener) {
        refreshListeners.addIfAbsent(listener);
    }

    public static void removeRefreshListener(Runnable listener) {
        refreshListeners.remove(listener);
    }

    // Tells the panels showing templates to read them again.
    public static void refreshTemplates() {
        for (Runnable listener : refreshListeners) {
            listener.run();
        }
    }

    /**
     * The template of a look made from the edit: its setting, where it can be used (null: not
     * said) and the sample picture rendered with it (null: none).
     */
    public static String getTemplate(DataEditCenter editData, PanelDataCenter.SupportMode mode, String samplePath) throws JSONException {
        JSONObject template = new JSONObject()
                .put("guid", editData.getLookGuid())
                .put("setting", editData.getLookSetting());
        if (mode != null) {
            template.put("mode", mode.name());
        }
        if (samplePath != null) {
            template.put("sample", samplePath);
        }
        return template.toString();
    }

    /**
     * Writes the look of the edit (its template, for the given modes) into a ".mklk" file named
     * after guid in the temp folder; gives its path.
     */
    public static String exportLook(DataEditCenter editData, PanelDataCenter.SupportMode mode, String guid) throws JSONException, IOException {
        File file = new File(Globals.getTempFolderPath(), (TextUtils.isEmpty(guid) ? "look" : guid) + ".mklk");
        FileUtils.writeStringToFile(file, getTemplate(editData, mode, null), StandardCharsets.UTF_8);
        return file.getPath();
    }

    // A colour as six hex digits, "RRGGBB" (alpha left out).
    public static String toColorString(int color) {
        return String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    // A name for a look saved in a one-on-one consultation, made from the time it is saved.
    public static Single<String> generateOneOnOneLookName() {
        return Single.fromCallable(() -> "1on1_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
    }

    /**
     * One template piece to download: its guid, how the guid is resolved, its category and where
     * it comes from.
     */
    public static final class DownloadComponent {
        public enum Type {
            ID_SYSTEM,
            URL
        }

        private final String guid;
        private final Type type;
        private final String category;
        private final YMKPrimitiveData.SourceType source;

        public DownloadComponent(String guid, Type type, String category, YMKPrimitiveData.SourceType source) {
            this.guid = guid;
            this.type = type;
            this.category = category;
            this.source = source;
        }

        public String getGuid() {
            return guid;
        }

        public Type getType() {
            return type;
        }

        public String getCategory() {
            return category;
        }

        public YMKPrimitiveData.SourceType getSource() {
            return source;
        }
    }

    /** What a downloaded template brought: its looks, each under the guid it is kept by. */
    public static final class ProcessResult {
        public final java.util.List<LookInfo> lookInfos;

        public ProcessResult(java.util.List<LookInfo> lookInfos) {
            this.lookInfos = lookInfos;
        }

        public static final class LookInfo {
            public final String lookId;

            public LookInfo(String lookId) {
                this.lookId = lookId;
            }
        }
    }
}
