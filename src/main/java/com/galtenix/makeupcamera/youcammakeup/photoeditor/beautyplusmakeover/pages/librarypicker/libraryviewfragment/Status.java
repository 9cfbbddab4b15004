/*
 * Holds the library picker's view state in a Serializable object: the current view type, which
 * starts as album view, and an optional album id. Both fields are written and read through Java's
 * default field serialization.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.libraryviewfragment;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryViewFragment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Status implements Serializable {
    private static final long serialVersionUID = 1;

    private LibraryViewFragment.ViewType mViewType;
    /**
     * Boxed, so it stays null until setAlbumId is called.
     */
    private Long mAlbumId;

    public Status() {
        mViewType = LibraryViewFragment.ViewType.ALBUM_VIEW;
    }

    public LibraryViewFragment.ViewType getViewType() {
        return mViewType;
    }

    public void setViewType(LibraryViewFragment.ViewType viewType) {
        mViewType = viewType;
    }

    public Long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(Long albumId) {
        mAlbumId = albumId;
    }

    /**
     * Deserialization does not run the constructor, so any field not yet read when an exception is
     * caught here stays null rather than ALBUM_VIEW, and the exception does not reach the caller.
     */
    private void readObject(ObjectInputStream inputStream) {
        try {
            inputStream.defaultReadObject();
        } catch (Exception e) {}
    }

    private void writeObject(ObjectOutputStream outputStream) {
        try {
            outputStream.defaultWriteObject();
        } catch (Exception e) {}
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }
}
