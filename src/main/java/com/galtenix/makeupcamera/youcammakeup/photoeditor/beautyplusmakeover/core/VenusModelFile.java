/*
 * Creates one BaseVenus engine per process, asks it for the version strings of its models, and
 * copies each model file from the app's assets into a versioned folder under the app's files
 * directory when it is not already there. It then registers the resulting disk paths with the
 * engine. The work runs inside two nested holder classes' static initializers. ModelPaths.paths is
 * built on the first getModelPaths or getBaseVenus call, and InternalVenusHolder.venus then reads
 * those paths and registers them. The JVM runs each initializer once, so copying and registration
 * happen once. If an initializer throws, later accesses to that holder fail too.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core;

import android.content.Context;

import com.cyberlink.youcammakeup.jniproxy.StringVector;
import com.pf.common.AppContext;
import com.pf.common.android.AssetUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.Unchecked;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.ZipException;

/**
 * Each instance names one model file by its exact file name, plus a prefix and suffix that also
 * match older versions of the same kind so they can be deleted.
 */
public class VenusModelFile {
    private final String prefix;
    private final String suffix;
    private final String fileName;

    private VenusModelFile(String prefix, String suffix, String fileName) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.fileName = fileName;
    }

    /**
     * The first call runs ModelPaths' initializer on the calling thread, which creates the engine,
     * queries versions and copies assets.
     */
    public static ModelPaths getModelPaths() {
        return ModelPaths.paths;
    }

    public static BaseVenus getBaseVenus() {
        return InternalVenusHolder.venus;
    }

    /**
     * Going through getBaseVenus ensures the engine already has its internal paths before the hair
     * segmentation file is also set as the live model; a false result is only reported, not
     * thrown.
     */
    public static void setHairDyeLivePaths() {
        ModelPaths paths = ModelPaths.paths;
        String livePath = paths.hairDyePath;
        boolean successful = getBaseVenus().setHairDyeLiveModelPaths(livePath);
        if (!successful) {
            Log.report("VenusModel", "SetHairDyeLiveModelPaths failed: " +
                    livePath, new NotAnError());
        }
    }

    // Copies the model from assets on first use and returns its path on disk.
    private static String ensureModelFile(VenusModelFile file) {
        Context ctx = AppContext.get();
        String modelAssetsPath = "model/" + file.fileName;
        // getVenusModelDir ends with a slash, so this yields for example
        // <files>/venus_model_6/YMK_Venus_<version>.regressor.
        String outputName = getVenusModelDir(ctx) + file.fileName;
        File outputFile = new File(outputName);
        // Only presence is checked; the version string is part of the name, so a new engine
        // version produces a new name and lands in the copy branch.
        if (!outputFile.exists()) {
            // Cleanup runs only when the current file is absent, which is on first run or after a
            // version change.
            deleteOldModels(ctx, file);
            try {
                copyModelFromAssets(ctx, modelAssetsPath, outputFile);
            } catch (IOException e) {
                // The unchecked wrapper propagates into createPaths and so fails ModelPaths'
                // initialization.
                throw new RuntimeException("Cannot copy model. fileName=" + file.fileName, e);
            }
        }
        return outputName;
    }

    // Removes model folders of older versions and stale files of the same kind.
    private static void deleteOldModels(Context ctx, VenusModelFile file) {
        // Removes whole older model folders; the loop covers venus_model_2 through venus_model_5,
        // never the current venus_model_6.
        FileUtils.delete(new File(getFilesPath(ctx, "venus_model/")));
        for (int version = 2; version < 6; version++) {
            FileUtils.delete(new File(getFilesPath(ctx, "venus_model_" + version)));
        }
        // Within the current folder, clears other versions of this same model kind.
        deleteStaleModels(ctx, file);
    }

    private static void deleteStaleModels(Context ctx, final VenusModelFile file) {
        FilenameFilter prefixSuffixFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // With prefix YMK_Venus_ and suffix .regressor, YMK_Venus_old.regressor is deleted
                // while the current fileName and files of other kinds are kept.
                return (name.startsWith(file.prefix) && name.endsWith(file.suffix) && !name.equals(file.fileName));
            }
        };
        File venusModelDir = new File(getVenusModelDir(ctx));
        deleteMatching(venusModelDir, prefixSuffixFilter);
    }

    private static void deleteMatching(File dir, FilenameFilter filter) {
        // listFiles returns null when the folder does not exist or cannot be read, which the null
        // check turns into a no-op.
        File[] files = dir.listFiles(filter);
        if (files != null) {
            deleteFiles(files);
        }
    }

    private static void deleteFiles(File... files) {
        for (File file : files) {
            Log.info("VenusModel", "deleteFile=" + file.getAbsolutePath());
            boolean deleted = file.delete();
            // A false result for a file that no longer exists is not warned about.
            if (!deleted && file.exists()) {
                Log.warn("VenusModel", "Delete file failed. file=" + file.getAbsolutePath());
            }
        }
    }

    private static String getVenusModelDir(Context ctx) {
        return getFilesPath(ctx, "venus_model_6/");
    }

    static String getFilesPath(Context ctx, String fileName) {
        return ctx.getFilesDir().getAbsolutePath() + "/" + fileName;
    }

    static void copyModelFromAssets(Context ctx, String assetsPath, File outputFile) throws IOException {
        File parent = outputFile.getParentFile();
        // An existing folder passes the first test; otherwise mkdirs must succeed or the copy is
        // aborted.
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Could not create directory at " + parent.getAbsolutePath());
        }
        // Five attempts swallow a ZipException and retry; the sixth call below lets any exception,
        // including ZipException, reach the caller.
        for (int i = 0; i < 5; i++) {
            try {
                AssetUtils.copyAsset(ctx, assetsPath, outputFile);
                return;
            } catch (ZipException ex) {
                // retry
            }
        }
        AssetUtils.copyAsset(ctx, assetsPath, outputFile);
    }

    /**
     * The subclasses only fix the prefix and suffix; the file name is the version string the
     * engine reports for that model.
     */
    private static final class AcneLevelModelFile extends VenusModelFile {
        private AcneLevelModelFile(VenusModelFile.ModelVersions versions) {
            super("acne_level_init_net_", ".bin", versions.acneLevelVersion);
        }
    }

    private static final class AcneSegModelFile extends VenusModelFile {
        private AcneSegModelFile(VenusModelFile.ModelVersions versions) {
            super("acne_seg_init_net_", ".bin", versions.acneSegVersion);
        }
    }

    /**
     * The suffix here is _android.bin, so only files with that exact ending count as stale hair
     * segmentation models.
     */
    private static final class SegModelFile extends VenusModelFile {
        private SegModelFile(VenusModelFile.ModelVersions versions) {
            super("seg_init_net_", "_android.bin", versions.hairDyeVersion);
        }
    }

    private static final class VenusRegressorModelFile extends VenusModelFile {
        VenusRegressorModelFile(VenusModelFile.ModelVersions versions) {
            super("YMK_Venus_", ".regressor", versions.regressorVersion);
        }
    }

    private static final class DavinciModelFile extends VenusModelFile {
        DavinciModelFile(VenusModelFile.ModelVersions versions) {
            super("YMK_Davinci_", ".cade", versions.cadeVersion);
        }
    }

    /**
     * Holds the engine's model version strings, each used as a file name or, for the classifier,
     * passed back to the engine.
     */
    private static final class ModelVersions {
        final String cadeVersion;
        final String regressorVersion;
        final String classifierVersion;
        final String hairDyeVersion;
        final String acneSegVersion;
        final String acneLevelVersion;

        ModelVersions(BaseVenus venus) {
            StringVector modelVersions = new StringVector();
            int result = venus.getInternalModelVersion(modelVersions);
            // A nonzero result means failure and is shown in hex in the message.
            if (result != 0) {
                throw new RuntimeException("GetInternalModelVersion failed. result=" + Integer.toHexString(result));
            }
            // Position 0 is the cade file, 1 the regressor and 2 the classifier, as the engine
            // fills the vector.
            this.cadeVersion = modelVersions.get(0);
            this.regressorVersion = modelVersions.get(1);
            this.classifierVersion = modelVersions.get(2);
            StringVector hairColorVersions = new StringVector();
            boolean successful = venus.getHairColorModelVersion(hairColorVersions);
            if (!successful) {
                throw new RuntimeException("GetHairColorModelVersion failed.");
            }
            this.hairDyeVersion = hairColorVersions.get(0);
            StringVector acneVersions = new StringVector();
            successful = venus.getAcneDetectionModelVersion(acneVersions);
            if (!successful) {
                throw new RuntimeException("GetAcneDetectionModelVersion failed.");
            }
            // Position 0 is the acne segmentation model, position 1 the acne level model.
            this.acneSegVersion = acneVersions.get(0);
            this.acneLevelVersion = acneVersions.get(1);
            StringBuilder builder = new StringBuilder();
            builder.append("cade=").append(this.cadeVersion);
            builder.append(",  regressor=").append(this.regressorVersion);
            builder.append(", classifier=").append(this.classifierVersion);
            builder.append(", hairDye=").append(this.hairDyeVersion);
            builder.append(", acneSeg=").append(this.acneSegVersion);
            builder.append(", acneLevel=").append(this.acneLevelVersion);
            Log.info("VenusModel", builder.toString());
        }
    }

    /**
     * Holds the engine in a static field so registration happens once, on first getBaseVenus call.
     */
    private static class InternalVenusHolder {
        static final BaseVenus venus = InternalVenusHolder.initInternalVenus();

        private static BaseVenus initInternalVenus() {
            ModelPaths paths = VenusModelFile.getModelPaths();
            BaseVenus venus = paths.venus;
            try {
                boolean successful;
                // The return value of this call is not checked; only an exception from it reaches
                // the catch below.
                venus.setInternalModelPaths(paths.cadePath, paths.regressorPath, paths.classifierPath);
                successful = venus.setHairDyeModelPaths(paths.hairDyePath);
                if (!successful) {
                    // Hair dye and acne path failures are reported but the engine is still
                    // returned and used.
                    Log.report("VenusModel", "", new NotAnError("SetHairDyeModelPaths failed" + paths.hairDyePath));
                }
                successful = venus.setAcneDetectionModelPaths(paths.acneSegPath, paths.acneLevelPath);
                if (!successful) {
                    Log.report("VenusModel", "", new NotAnError("SetAcneDetectionModelPaths failed" + paths.acneSegPath));
                }
                return venus;
            } catch (Throwable t) {
                Log.report("VenusModel", "BaseVenus.SetInternalModelPaths()", t);
                throw Unchecked.wrap(t);
            }
        }
    }

    private static class ModelPaths {
        final BaseVenus venus;
        final String cadePath;
        final String regressorPath;
        final String classifierPath;
        final String hairDyePath;
        final String acneSegPath;
        final String acneLevelPath;
        /**
         * Built once at class initialization; getBaseVenus and setHairDyeLivePaths read it through
         * getModelPaths or directly.
         */
        static final ModelPaths paths = createPaths();


        private ModelPaths(BaseVenus venus, String cadePath, String regressorPath, String classifierPath, String hairDyePath, String acneSegPath, String acneLevelPath) {
            this.venus = venus;
            this.cadePath = cadePath;
            this.regressorPath = regressorPath;
            this.classifierPath = classifierPath;
            this.hairDyePath = hairDyePath;
            this.acneSegPath = acneSegPath;
            this.acneLevelPath = acneLevelPath;
        }

        private static ModelPaths createPaths() {
            // The engine must exist first because the file names come from its version queries.
            BaseVenus venus = ModelPaths.createVenus();
            VenusModelFile.ModelVersions modelVersions = new VenusModelFile.ModelVersions(venus);
            try {
                String davinciPath = VenusModelFile.ensureModelFile(new VenusModelFile.DavinciModelFile(modelVersions));
                String venusPath = VenusModelFile.ensureModelFile(new VenusModelFile.VenusRegressorModelFile(modelVersions));
                // The classifier is not copied from assets; its path comes from the engine, or is
                // empty when the engine lacks that ability.
                String classifierPath = ModelPaths.getClassifierPath(venus, modelVersions);
                String hairDyePath = VenusModelFile.ensureModelFile(new VenusModelFile.SegModelFile(modelVersions));
                String acneSegPath = VenusModelFile.ensureModelFile(new VenusModelFile.AcneSegModelFile(modelVersions));
                String acneLevelPath = VenusModelFile.ensureModelFile(new VenusModelFile.AcneLevelModelFile(modelVersions));
                // The Davinci file fills cadePath and the Venus regressor file fills
                // regressorPath.
                return new ModelPaths(venus, davinciPath, venusPath, classifierPath, hairDyePath, acneSegPath, acneLevelPath);
            } catch (Throwable e) {
                throw Unchecked.wrap(e);
            }
        }

        // Uses VenusFactory when present, else falls back to the base implementation.
        private static BaseVenus createVenus() {
            try {
                // Looked up by name through reflection, so a missing class, missing method,
                // failing factory or failed cast all fall to the catch and the base engine.
                Class<?> clazz = Class.forName("com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core.VenusFactory");
                Method venusFactoryClassMethod = clazz.getDeclaredMethod("newInstance");
                // A null receiver works because newInstance is invoked as a static method.
                BaseVenus venus = (BaseVenus) venusFactoryClassMethod.invoke(null);
                return venus;
            } catch (Throwable t) {
                Log.warn("VenusModel", "newInstance", t);
                return new BaseVenus();
            }
        }

        private static String getClassifierPath(BaseVenus venus, VenusModelFile.ModelVersions versions) {
            // Only a ClassifierVenus can supply a classifier path; any other engine gets the empty
            // string.
            return venus instanceof ClassifierVenus ? ((ClassifierVenus) venus).getClassifierModelPath(versions.classifierVersion) : "";
        }
    }

}
