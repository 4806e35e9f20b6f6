package com.lanvitor.android.jarvis.webview.core.widget.webview;

import androidx.core.content.FileProvider;

/**
 * Shares the photo or video the file chooser asks the camera to take
 * (authority: the app's package + ".jarvis.webview.provider", declared in the manifest).
 */
public class JarvisWebviewFileProviderFileProvider extends FileProvider {
}
