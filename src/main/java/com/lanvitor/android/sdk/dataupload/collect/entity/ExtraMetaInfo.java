package com.lanvitor.android.sdk.dataupload.collect.entity;

/**
 * What the host app adds to the device information of each upload.
 */
public class ExtraMetaInfo {

    /**
     * Immutable: to change any value, replace the whole object.
     */
    private final String appChannel;
    private final String appEdition;
    private final String thirdPartyDeviceId;

    public ExtraMetaInfo(String appChannel, String appEdition, String thirdPartyDeviceId) {
        this.appChannel = appChannel;
        this.appEdition = appEdition;
        this.thirdPartyDeviceId = thirdPartyDeviceId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppEdition() {
        return appEdition;
    }

    public String getThirdPartyDeviceId() {
        return thirdPartyDeviceId;
    }
}
