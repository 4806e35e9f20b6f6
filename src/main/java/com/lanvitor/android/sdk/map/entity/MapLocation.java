package com.lanvitor.android.sdk.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图上选定的位置：经度、纬度（字符串）和地址描述
 */
public class MapLocation implements Parcelable {

    /**
     * Coordinates are kept as strings exactly as given; nothing here parses or checks them.
     */
    private final String longitude;
    private final String latitude;
    private final String address;

    public MapLocation(String longitude, String latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    /**
     * Reads in the order writeToParcel writes: longitude, latitude, address. Changing either order
     * alone breaks the other.
     */
    protected MapLocation(Parcel in) {
        longitude = in.readString();
        latitude = in.readString();
        address = in.readString();
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Required by Parcelable; rebuilds each location through the Parcel constructor.
     */
    public static final Creator<MapLocation> CREATOR = new Creator<MapLocation>() {
        @Override
        public MapLocation createFromParcel(Parcel in) {
            return new MapLocation(in);
        }

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }
    };

    @Override
    public String toString() {
        return "MapLocation{longitude=" + longitude + ", latitude=" + latitude + ", address=" + address + "}";
    }
}
