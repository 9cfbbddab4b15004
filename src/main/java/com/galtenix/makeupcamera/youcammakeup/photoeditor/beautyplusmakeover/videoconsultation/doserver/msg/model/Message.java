package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model;

/**
 * A message exchanged with the other side of a video consultation. The action names what the
 * message asks for or answers; the time is when it was created.
 */
public class Message {
    public String action = "";
    public long timestamp = System.currentTimeMillis();
}
