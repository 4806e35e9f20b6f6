package com.lanvitor.android.sdk.prome.download;

/**
 * The download needs Wi-Fi and the device left it.
 */
public class FileDownloadNetworkPolicyException extends RuntimeException {
}
