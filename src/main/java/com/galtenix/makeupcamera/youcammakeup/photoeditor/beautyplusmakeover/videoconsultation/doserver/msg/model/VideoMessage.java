package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model;

/**
 * A message that belongs to a running call.
 */
public class VideoMessage extends Message {
}
