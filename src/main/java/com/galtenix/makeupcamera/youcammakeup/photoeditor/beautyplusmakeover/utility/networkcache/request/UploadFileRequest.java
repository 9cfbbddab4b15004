package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.FileUploadRequest;

import java.io.File;

/**
 * The upload of one file (e.g. a photo for the AI features); the reply carries its address.
 */
public class UploadFileRequest extends FileUploadRequest {
    public UploadFileRequest(File file) {
        super(file);
    }
}
