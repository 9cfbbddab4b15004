// Stand-in for the outside social-network library com.cyberlink.beautycircle: files sent in uploads.
package com.cyberlink.beautycircle.model.network;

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
}
