/*
 * Abstract base for an image-loading bridge named LoadImageBridge. Subclasses implement loadImage
 * to load a path into an ImageView, with request options passed as a string.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import android.content.Context;
import android.widget.ImageView;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;

/**
 * description：load image
 */
public abstract class LoadImageBridge extends JarvisWebviewJsBridge<Void, Void> {
    private static final String LOAD_IMAGE_BRIDGE = "LoadImageBridge";

    @Override
    public String nameOfBridge() {
        return LOAD_IMAGE_BRIDGE;
    }

    public abstract void loadImage(Context context, ImageView imageView, String path, String requestOptions);
}
