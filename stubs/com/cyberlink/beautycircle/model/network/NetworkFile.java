// Stand-in for the outside social-network library com.cyberlink.beautycircle: files sent in uploads.
package com.cyberlink.beautycircle.model.network;

import android.net.Uri;

import com.cyberlink.beautycircle.model.FileMetadata;
import com.pf.common.utility.PromisedTask;

import java.io.File;

public final class NetworkFile {

    private NetworkFile() {
    }

    /** The bytes of one file and how to name them in an upload. */
    public static class FileInfo {
        public final byte[] data;
        public final String mimeType;
        public final String fileName;

        public FileInfo(byte[] data, String mimeType, String fileName) {
            this.data = data;
            this.mimeType = mimeType;
            this.fileName = fileName;
        }
    }

    /** A file prepared for upload. */
    public static class UploadFile extends FileInfo {
        public UploadFile(byte[] data, String mimeType, String fileName) {
            super(data, mimeType, fileName);
        }
    }

    /** The bytes as an upload sends them; null becomes empty. */
    public static byte[] toUploadData(byte[] data) {
        return data == null ? new byte[0] : data;
    }

    /** How long the service keeps an uploaded file. */
    public enum FileType {
        TTL1, TTL3, TTL7, TTL30, Share
    }

    /** A local file ready to upload, with its description. */
    public static class UploadFileInfo {
        public final File file;
        public final FileMetadata metadata;

        public UploadFileInfo(File file, FileMetadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }
    }

    /** Where the service put an uploaded file. */
    public static class UploadFileResult {
        public Uri originalUrl;
    }

    /** The bytes of the picture file at localPath, as an upload sends it; null when the file can't be read. */
    public static UploadFile prepareUploadFile(String localPath, FileMetadata metadata) {
        File file = localPath != null ? new File(localPath) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
            String name = file.getName();
            String mimeType = name.toLowerCase(java.util.Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
            return new UploadFile(data, mimeType, name);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The file at localPath ready to upload, or null when there is no such file. */
    public static UploadFileInfo createUploadFile(String localPath, FileMetadata metadata) {
        if (localPath == null) {
            return null;
        }
        File file = new File(localPath);
        if (!file.isFile()) {
            return null;
        }
        metadata.fileName = file.getName();
        metadata.fileSize = file.length();
        return new UploadFileInfo(file, metadata);
    }

    /** The social service that stores uploads is not part of this app, so every upload fails. */
    public static PromisedTask<Void, Void, UploadFileResult> uploadFile(String token, FileType type, UploadFileInfo file) {
        PromisedTask<Void, Void, UploadFileResult> task = new PromisedTask<Void, Void, UploadFileResult>() {
            @Override
            protected UploadFileResult run(Void param) throws TaskError {
                throw new TaskError(NO_SERVICE);
            }
        };
        return task.execute(null);
    }

    /** The error code of an upload that no service took. */
    public static final int NO_SERVICE = -1;
}
