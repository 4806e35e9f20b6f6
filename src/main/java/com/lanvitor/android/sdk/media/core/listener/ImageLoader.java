package com.lanvitor.android.sdk.media.core.listener;

/**
 * The host app's image loader, the same one the camera's result screens take.
 */
public interface ImageLoader extends com.lanvitor.android.sdk.camera.plugin.result.ImageLoader {
}
