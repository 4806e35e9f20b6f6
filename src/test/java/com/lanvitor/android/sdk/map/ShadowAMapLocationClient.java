package com.lanvitor.android.sdk.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The location device behind AMap's client: the test gives the fixes, and sees the options and
 * whether the client was started, stopped and released.
 */
@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class ShadowAMapLocationClient {
    /**
     * Static and shared across tests, so each test clears it before use.
     */
    public static final List<ShadowAMapLocationClient> clients = new ArrayList<>();

    public AMapLocationClientOption option;
    public AMapLocationListener listener;
    public boolean started;
    public boolean destroyed;

    @Implementation
    protected void __constructor__(Context context) {
        // Every client built is recorded in order, so last() is the newest.
        clients.add(this);
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        started = true;
    }

    @Implementation
    protected void stopLocation() {
        started = false;
    }

    @Implementation
    protected void onDestroy() {
        destroyed = true;
    }

    /**
     * Throws when no client has been built since the list was last cleared.
     */
    public static ShadowAMapLocationClient last() {
        return clients.get(clients.size() - 1);
    }

    /** A fix from the device; errorCode 0 is a good fix. */
    public static AMapLocation fix(double latitude, double longitude, float accuracy) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // The "last" answer's city is checked against this value.
        location.setCity("Hangzhou");
        location.setErrorCode(0);
        return location;
    }
}
