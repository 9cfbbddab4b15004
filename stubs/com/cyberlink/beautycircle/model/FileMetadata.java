// Stand-in for the outside library com.cyberlink.beautycircle (social network): the metadata sent along with an uploaded file.
package com.cyberlink.beautycircle.model;

public class FileMetadata {
}
