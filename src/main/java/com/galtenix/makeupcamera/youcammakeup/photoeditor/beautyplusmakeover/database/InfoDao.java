package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

/**
 * Access object AppDatabases hands out; no caller asks it for anything yet.
 */
public class InfoDao {
}
