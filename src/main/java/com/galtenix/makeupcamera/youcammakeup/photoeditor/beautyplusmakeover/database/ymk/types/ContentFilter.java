package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types;

/**
 * What a template listing asks for: the order, the category and, for collages, the layout.
 */
public interface ContentFilter {
    OrderType orderType();

    CategoryType categoryType();

    CollageLayoutType collageLayoutType();
}
