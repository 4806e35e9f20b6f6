package com.lanvitor.android.sdk.media.upload;

import android.content.Context;

import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.listener.OnProcessorListener;
import com.lanvitor.android.sdk.media.core.listener.Processor;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.upload.internal.MediaUploader;

/**
 * Uploads a media file to the host of the option's uploader (loaded by name by the audio widget).
 */
public class MediaUploadProcessor implements Processor {
    @Override
    public MediaEntity syncProcess(Context context, MediaEntity mediaEntity, PhoenixOption phoenixOption) {
        // No token or extra headers are passed, so the upload uses the signed-in account's token
        // if there is one. Failures are swallowed, and the entity comes back with no online path.
        return MediaUploader.syncUploadMedia(host(phoenixOption), mediaEntity, null, null);
    }

    @Override
    public void asyncProcess(Context context, MediaEntity mediaEntity, PhoenixOption phoenixOption, OnProcessorListener onProcessorListener) {
        MediaUploader.asyncUploadMedia(host(phoenixOption), mediaEntity, null, null, onProcessorListener);
    }

    private static String host(PhoenixOption option) {
        // Null when the option has no uploader. The uploader then falls back to the picker-wide
        // uploader's host.
        return option.getMediaUploader() == null ? null : option.getMediaUploader().getHost();
    }
}
