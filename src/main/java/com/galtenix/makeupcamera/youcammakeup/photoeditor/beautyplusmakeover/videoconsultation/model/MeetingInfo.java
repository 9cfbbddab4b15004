/*
 * Immutable description of one call. It is built either by Builder for a call about to start, or
 * rebuilt from a Parcel when passed between components. The builder path derives several fields
 * instead of taking them: peerId is always empty, meetingType copies callType, active is always
 * true, recordSavedLooks is the opposite of guest, and isMeetingValid is true only for a non-null,
 * non-empty callId. The Parcel path reads every field back in the exact order writeToParcel writes
 * it, so a field added to one must be added to the other at the same position.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video consultation call, passed to the call screens as the "MEETING_INFO" intent extra.
 * selfId is this side's user id and peerId the other side's; isBA tells whether this side is the
 * beauty advisor.
 */
public class MeetingInfo implements Parcelable {

    public final String callId;
    public final boolean guest;
    public final boolean isBA;
    public final long selfId;
    public final String accountToken;
    public final String callerName;
    public final String brandId;
    /** The kind of call; 0 is a customer calling a brand. */
    public final int type;
    public final boolean freeCall;
    public final String peerId;
    public final int meetingType;
    public final boolean active;
    public final boolean recordSavedLooks;
    public final boolean isMeetingValid;

    private MeetingInfo(Builder b) {
        callId = b.callId;
        guest = b.guest;
        isBA = b.beautyAdvisor;
        selfId = b.userId;
        accountToken = b.accountToken;
        callerName = b.callerName;
        brandId = b.brandId;
        type = b.callType;
        freeCall = b.freeCall;
        peerId = "";
        meetingType = b.callType;
        // A call built here is the one about to start.
        active = true;
        recordSavedLooks = !b.guest;
        // The builder's default callId is "", so a call built without callId(...) is invalid, and
        // so is one built with callId(null).
        isMeetingValid = b.callId != null && !b.callId.isEmpty();
    }

    private MeetingInfo(Parcel in) {
        callId = in.readString();
        // Booleans travel as ints: any non-zero value reads as true, which matches the 1 or 0 that
        // writeToParcel stores.
        guest = in.readInt() != 0;
        isBA = in.readInt() != 0;
        selfId = in.readLong();
        accountToken = in.readString();
        callerName = in.readString();
        brandId = in.readString();
        type = in.readInt();
        freeCall = in.readInt() != 0;
        peerId = in.readString();
        meetingType = in.readInt();
        active = in.readInt() != 0;
        recordSavedLooks = in.readInt() != 0;
        isMeetingValid = in.readInt() != 0;
    }

    public String getMeetingId() {
        return callId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getPeerId() {
        return peerId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(callId);
        dest.writeInt(guest ? 1 : 0);
        dest.writeInt(isBA ? 1 : 0);
        dest.writeLong(selfId);
        dest.writeString(accountToken);
        dest.writeString(callerName);
        dest.writeString(brandId);
        dest.writeInt(type);
        dest.writeInt(freeCall ? 1 : 0);
        dest.writeString(peerId);
        dest.writeInt(meetingType);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(recordSavedLooks ? 1 : 0);
        dest.writeInt(isMeetingValid ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable: the platform uses CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<MeetingInfo> CREATOR = new Creator<MeetingInfo>() {
        @Override
        public MeetingInfo createFromParcel(Parcel in) {
            return new MeetingInfo(in);
        }

        @Override
        public MeetingInfo[] newArray(int size) {
            return new MeetingInfo[size];
        }
    };

    /**
     * Collects the call's settings with defaults of empty strings, false and 0, so a field left
     * unset never reaches the constructor as null. A field is null only if its setter is passed
     * null. Each setter returns the builder for chaining, and each call to build makes a new
     * MeetingInfo.
     */
    public static final class Builder {
        private String callId = "";
        private boolean guest;
        private boolean beautyAdvisor;
        private long userId;
        private String accountToken = "";
        private String callerName = "";
        private String brandId = "";
        /**
         * Feeds both type and meetingType of the built call; left unset, it is 0.
         */
        private int callType;
        private boolean freeCall;

        public Builder callId(String callId) {
            this.callId = callId;
            return this;
        }

        public Builder guest(boolean guest) {
            this.guest = guest;
            return this;
        }

        public Builder beautyAdvisor(boolean beautyAdvisor) {
            this.beautyAdvisor = beautyAdvisor;
            return this;
        }

        public Builder userId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder accountToken(String accountToken) {
            this.accountToken = accountToken;
            return this;
        }

        public Builder callerName(String callerName) {
            this.callerName = callerName;
            return this;
        }

        public Builder brandId(String brandId) {
            this.brandId = brandId;
            return this;
        }

        public Builder callType(int callType) {
            this.callType = callType;
            return this;
        }

        public Builder freeCall(boolean freeCall) {
            this.freeCall = freeCall;
            return this;
        }

        public MeetingInfo build() {
            return new MeetingInfo(this);
        }
    }
}
