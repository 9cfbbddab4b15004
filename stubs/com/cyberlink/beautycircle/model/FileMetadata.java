// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the description sent with an uploaded
// or attached file.
package com.cyberlink.beautycircle.model;

public class FileMetadata {
    public String fileName;
    public long fileSize;
    /** Where the file is on the device. */
    public String localPath;
}
