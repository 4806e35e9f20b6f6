package com.lanvitor.android.sdk.media.core.listener;

/**
 * The host app's upload service: the address that picked media are posted to.
 */
public interface MediaUploader {
    /**
     * Base address that uploads are posted to, read from the shared picker option.
     */
    String getHost();
}
