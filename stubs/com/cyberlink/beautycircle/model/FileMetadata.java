// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the description sent with an uploaded file.
package com.cyberlink.beautycircle.model;

public class FileMetadata {
    public String fileName;
    public long fileSize;
}
