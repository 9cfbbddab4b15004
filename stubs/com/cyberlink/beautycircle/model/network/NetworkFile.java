// Stand-in for the outside social-network library com.cyberlink.beautycircle: files sent in uploads, which the content service keeps.
package com.cyberlink.beautycircle.model.network;

import android.net.Uri;

import com.cyberlink.beautycircle.model.FileMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.PromisedTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /**
     * Sends the file to the content service, which keeps it and answers where it can be fetched;
     * a service that can't be reached or doesn't answer a place fails the task with NO_SERVICE.
     */
    public static PromisedTask<Void, Void, UploadFileResult> uploadFile(String token, FileType type, UploadFileInfo file) {
        PromisedTask<Void, Void, UploadFileResult> task = new PromisedTask<Void, Void, UploadFileResult>() {
            @Override
            protected UploadFileResult run(Void param) throws TaskError {
                String boundary = "upload-" + System.nanoTime();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(YMKNetworkAPI.getServerUrl() + "/service/V2/uploadFile").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileType\"\r\n\r\n" + type + "\r\n--" + boundary
                                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.file.getName() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(java.nio.file.Files.readAllBytes(file.file.toPath()));
                        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                    JSONObject reply = new JSONObject(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
                    UploadFileResult result = new UploadFileResult();
                    result.originalUrl = Uri.parse(reply.getString("url"));
                    return result;
                } catch (IOException | JSONException e) {
                    throw new TaskError(NO_SERVICE);
                }
            }
        };
        return task.execute(null);
    }

    /** The error code of an upload that no service took. */
    public static final int NO_SERVICE = -1;
}
