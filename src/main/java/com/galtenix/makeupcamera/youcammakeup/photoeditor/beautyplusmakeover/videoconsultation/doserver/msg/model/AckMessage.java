package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model;

/**
 * The answer to a request; its action is the request's ack name (see MessageHelper.Action).
 */
public class AckMessage extends VideoMessage {
}
