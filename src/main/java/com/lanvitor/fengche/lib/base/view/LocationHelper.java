/*
 * Wraps the AMap location client as a lazily created, process-wide singleton that makes one
 * high-accuracy fix with address lookup. getInstance builds it with double-checked locking on a
 * volatile field. getLocationInfo installs a listener and starts locating. On the first callback
 * the listener reports the result, then the client is stopped and destroyed and the static
 * instance is cleared, so the next getInstance call builds a fresh client; each instance is meant
 * for one request.
 */
package com.lanvitor.fengche.lib.base.view;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LocationHelper sLocationHelper;
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mLocationClient = null;

    private LocationHelper(Context context) {
        // The application context is used so the long-lived singleton holds no Activity.
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        //定位精度设置为高精度定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位即可
        mLocationOption.setOnceLocation(true);
        //获取地址信息
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
    }

    public static LocationHelper getInstance(Context context) {
        // The outer check skips locking once an instance exists; the inner check stops two threads
        // that both passed the first check from each constructing one.
        if (sLocationHelper == null) {
            synchronized (LocationHelper.class) {
                if (sLocationHelper == null) {
                    sLocationHelper = new LocationHelper(context);
                }
            }
        }
        return sLocationHelper;
    }

    /**
     * 定位获取位置信息
     *
     * @param locationListener 定位状态监听器
     */
    public void getLocationInfo(final OnLocationListener locationListener) {
        // Replaces any earlier listener. Error code 0 reports province and city, a non-zero code
        // passes the SDK's code and message on, and a null location is reported with code 9 and a
        // fixed message.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        locationListener.onGetLocation(0, null, aMapLocation.getProvince(), aMapLocation.getCity());
                    } else {
                        locationListener.onGetLocation(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo(), null, null);
                    }
                } else {
                    locationListener.onGetLocation(9, "aMapLocation Object is Null", null, null);
                }
                // The teardown runs after every callback: stop, then destroy the client, then drop
                // the option and the static reference.
                stopLocation();
                destroyLocation();
                destroy();
            }
        });
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Clearing sLocationHelper makes the next getInstance build a new helper and client;
     * mLocationClient itself is not nulled here.
     */
    private void destroy() {
        if (mLocationOption != null) {
            mLocationOption = null;
        }
        if (sLocationHelper != null) {
            sLocationHelper = null;
        }
    }

    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    private void destroyLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    public interface OnLocationListener {
        /**
         * 定位状态监听
         *
         * @param errorCode 0表示定位成功
         * @param errorInfo 错误信息
         * @param province  省份
         * @param city      城市
         */
        void onGetLocation(int errorCode, String errorInfo, String province, String city);
    }

}
