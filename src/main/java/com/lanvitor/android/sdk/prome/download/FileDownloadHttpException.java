package com.lanvitor.android.sdk.prome.download;

/**
 * The server answered with a status other than 200 or 206.
 */
public class FileDownloadHttpException extends RuntimeException {
}
