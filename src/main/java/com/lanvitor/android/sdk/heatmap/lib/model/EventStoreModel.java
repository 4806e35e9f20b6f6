/*
 * Parcelable record of one touch event. It holds the MotionEvent fields (times, action,
 * coordinates, pressure, precision, device), page and view identifiers, a session id, percentage
 * coordinates and a timestamp. writeToParcel and the Parcel constructor must use the same field
 * order, and that order is not the declaration order, so a new field must go at the matching
 * position in both. CREATOR rebuilds instances through the protected constructor.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EventStoreModel implements Parcelable {

    public long downTime;
    public long eventTime;
    public int action;
    public float x;
    public float y;
    public float pressure;
    public float size;
    public int metaState;
    public float xPrecision;
    public float yPrecision;
    public int deviceId;
    public int edgeFlags;

    public String pageTag;
    public String viewResourceID;
    public String viewLocalUUID;
    public String viewParentLocalUUID;
    public String viewLocalUUIDEx;
    public String viewParentLocalUUIDEx;
    public String sessionId;
    public float xPercent;
    public float yPercent;
    public long timestamp;
    public float rawX;
    public float rawY;

    /**
     * No-arg constructor for building a record field by field.
     */
    public EventStoreModel() {}

    /**
     * Reads in exactly writeToParcel's sequence: two strings, two longs, eight floats, four ints,
     * one long, two floats and five strings; any mismatch shifts every later value.
     */
    protected EventStoreModel(Parcel in) {
        pageTag = in.readString();
        sessionId = in.readString();
        downTime = in.readLong();
        eventTime = in.readLong();
        x = in.readFloat();
        y = in.readFloat();
        rawX = in.readFloat();
        rawY = in.readFloat();
        size = in.readFloat();
        pressure = in.readFloat();
        xPrecision = in.readFloat();
        yPrecision = in.readFloat();
        metaState = in.readInt();
        action = in.readInt();
        deviceId = in.readInt();
        edgeFlags = in.readInt();
        timestamp = in.readLong();

        xPercent = in.readFloat();
        yPercent = in.readFloat();

        viewResourceID = in.readString();
        viewLocalUUID = in.readString();
        // viewLocalUUIDEx comes before viewParentLocalUUID here, matching the write order rather
        // than the declaration order.
        viewLocalUUIDEx = in.readString();
        viewParentLocalUUID = in.readString();
        viewParentLocalUUIDEx = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageTag);
        dest.writeString(sessionId);
        dest.writeLong(downTime);
        dest.writeLong(eventTime);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(rawX);
        dest.writeFloat(rawY);
        dest.writeFloat(size);
        dest.writeFloat(pressure);
        dest.writeFloat(xPrecision);
        dest.writeFloat(yPrecision);
        dest.writeInt(metaState);
        dest.writeInt(action);
        dest.writeInt(deviceId);
        dest.writeInt(edgeFlags);
        dest.writeLong(timestamp);

        dest.writeFloat(xPercent);
        dest.writeFloat(yPercent);

        dest.writeString(viewResourceID);
        dest.writeString(viewLocalUUID);
        dest.writeString(viewLocalUUIDEx);
        dest.writeString(viewParentLocalUUID);
        dest.writeString(viewParentLocalUUIDEx);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this static field, which is used to unmarshal instances of this class.
     */
    public static final Creator<EventStoreModel> CREATOR = new Creator<EventStoreModel>() {
        @Override
        public EventStoreModel createFromParcel(Parcel in) {
            return new EventStoreModel(in);
        }

        @Override
        public EventStoreModel[] newArray(int size) {
            return new EventStoreModel[size];
        }
    };
}
