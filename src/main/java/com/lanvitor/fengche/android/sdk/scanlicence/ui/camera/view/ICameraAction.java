/*
 * Camera-side work the preview hands off: running tasks in the background, uploading a photo, and
 * saving, cropping and recognizing a capture.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.view;

import android.support.annotation.Nullable;

import java.io.File;

interface ICameraAction {

    void executeTask(Runnable runnable);

    @Nullable
    String uploadImage(File outputPicFile);

    void saveThenRecPhoto(byte[] data, File outputPicFile, int width, int height,
                          int cropWidth, int cropHeight, int left, int top);

    void recognizePhoto(File outputPicFile);
}
