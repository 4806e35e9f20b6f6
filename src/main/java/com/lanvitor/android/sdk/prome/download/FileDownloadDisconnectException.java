package com.lanvitor.android.sdk.prome.download;

/**
 * The network went away during the download.
 */
public class FileDownloadDisconnectException extends RuntimeException {
}
