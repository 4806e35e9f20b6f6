package com.lanvitor.android.sdk.prome.download;

/**
 * The package does not fit in the free space.
 */
public class FileOutOfSpaceException extends RuntimeException {
}
