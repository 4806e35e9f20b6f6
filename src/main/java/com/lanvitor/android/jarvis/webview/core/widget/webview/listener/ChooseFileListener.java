/*
 * Declares the hooks a web view file picker works through: the single-Uri and Uri-array chooser
 * entry points that match WebChromeClient, plus receivers for Activity results and permission
 * results.
 */
package com.lanvitor.android.jarvis.webview.core.widget.webview.listener;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface ChooseFileListener {

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    boolean operateActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
