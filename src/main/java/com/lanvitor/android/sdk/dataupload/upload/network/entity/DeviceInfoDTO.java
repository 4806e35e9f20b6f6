/*
 * Builds a flat string-to-string map of host app, SDK and device attributes when it is
 * constructed. Values come from the host info, the InformationCollector singleton and the
 * ExtraMetaInfo held by UploadManager. Every entry is filled once in the constructor, and the last
 * entry records how long the collection took.
 */
package com.lanvitor.android.sdk.dataupload.upload.network.entity;

import android.content.Context;
import android.os.SystemClock;

import com.lanvitor.android.sdk.dataupload.collect.InformationCollector;
import com.lanvitor.android.sdk.dataupload.collect.entity.ExtraMetaInfo;
import com.lanvitor.android.sdk.dataupload.upload.UploadManager;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.HashMap;

public final class DeviceInfoDTO extends HashMap<String, String> {

    public DeviceInfoDTO() {

        Context hostApplication = Sdk.getHostInfo().getApplication();
        InformationCollector collector = InformationCollector.getInstance();

        ExtraMetaInfo extraMetaInfo = UploadManager.getExtraMetaInfo();

        // Uptime is monotonic, so the elapsed time recorded below is not affected by wall-clock
        // changes during collection.
        long start = SystemClock.uptimeMillis();

        put("appVersion", Sdk.getHostInfo().getVersionName());
        put("appChannel", extraMetaInfo.getAppChannel());
        put("SDKVersion", "2.1.1");
        put("appEdition", extraMetaInfo.getAppEdition());

        // Concatenating with an empty string turns the numeric version code into text, because
        // every map value is a String.
        put("build", "" + Sdk.getHostInfo().getVersionCode());
        put("os", "1");
        put("osVersion", collector.getSystemVersion());
        put("resolution", collector.getScreenResolution(hostApplication));

        // The carrier entry holds the network type number as text; the operator itself goes under
        // networkOperator.
        put("carrier", "" + collector.getNetworkIntType(hostApplication));

        put("density", "" + collector.getScreenDensity(hostApplication));
        put("device", collector.getDeviceModel());
        put("crop", collector.getDeviceBrand());
        // Both device and deviceName receive the same device model value.
        put("deviceName", collector.getDeviceModel());
        put("kernelVersion", collector.getKernelVersion());
        put("mac", collector.getMacAddress());
        put("networkOperator", collector.getNetworkOperator(hostApplication));
        put("packageName", hostApplication.getPackageName());
        put("UDID", InformationCollector.getInstance().getDeviceId(hostApplication));
        put("appName", Sdk.getHostInfo().getAppName());
        put("umid", extraMetaInfo.getThirdPartyDeviceId());

        // Elapsed uptime in milliseconds across all the puts above; for example, a start of 1000
        // and an end of 1012 stores "12".
        put("timeCost", "" + (SystemClock.uptimeMillis() - start));
    }

}
