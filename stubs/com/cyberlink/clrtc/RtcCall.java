// Stand-in for the outside library com.cyberlink.clrtc (video calling): a call between the parties that join it
// under the same call id in this process. A party streams its source's frames and sends data messages to the
// others, and is told when another joins or leaves; leaving disposes of its source.
package com.cyberlink.clrtc;

import com.cyberlink.clgpuimage.FramePipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RtcCall {

    public interface Listener {
        void onPeerJoined(long userId, String name);

        void onPeerLeft(long userId);

        void onData(long userId, String data);

        void onFrame(long userId, FramePipeline.Frame frame);
    }

    private static final Map<String, List<RtcCall>> ROOMS = new HashMap<>();

    private final String callId;
    private final long userId;
    private final String name;
    private final StreamingSource source;
    private final Listener listener;

    private RtcCall(String callId, long userId, String name, StreamingSource source, Listener listener) {
        this.callId = callId;
        this.userId = userId;
        this.name = name;
        this.source = source;
        this.listener = listener;
    }

    /** Joins the call; the parties already in it and the new one are told of each other. */
    public static RtcCall join(String callId, long userId, String name, StreamingSource source, Listener listener) {
        if (callId == null || callId.isEmpty()) {
            throw new IllegalArgumentException("no call id");
        }
        final RtcCall self = new RtcCall(callId, userId, name, source, listener);
        final List<RtcCall> others;
        synchronized (ROOMS) {
            List<RtcCall> room = ROOMS.get(callId);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(callId, room);
            }
            others = new ArrayList<>(room);
            room.add(self);
        }
        for (RtcCall other : others) {
            other.listener.onPeerJoined(userId, name);
            listener.onPeerJoined(other.userId, other.name);
        }
        return self;
    }

    /** Hands the data to every other party; answers how many got it. */
    public int sendData(String data) {
        final List<RtcCall> others = others();
        for (RtcCall other : others) {
            other.listener.onData(userId, data);
        }
        return others.size();
    }

    public void sendFrame(FramePipeline.Frame frame) {
        for (RtcCall other : others()) {
            other.listener.onFrame(userId, frame);
        }
    }

    public boolean isJoined() {
        synchronized (ROOMS) {
            final List<RtcCall> room = ROOMS.get(callId);
            return room != null && room.contains(this);
        }
    }

    /** Leaves the call: the others are told, and this party's source is let go. */
    public void leave() {
        synchronized (ROOMS) {
            final List<RtcCall> room = ROOMS.get(callId);
            if (room == null || !room.remove(this)) {
                return;
            }
            if (room.isEmpty()) {
                ROOMS.remove(callId);
            }
        }
        for (RtcCall other : others()) {
            other.listener.onPeerLeft(userId);
        }
        if (source != null) {
            source.dispose();
        }
    }

    private List<RtcCall> others() {
        synchronized (ROOMS) {
            final List<RtcCall> room = ROOMS.get(callId);
            final List<RtcCall> others = room != null ? new ArrayList<>(room) : new ArrayList<RtcCall>();
            others.remove(this);
            return others;
        }
    }
}
