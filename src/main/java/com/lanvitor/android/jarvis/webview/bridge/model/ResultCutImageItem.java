package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The cut picture the image route hands back to the page (filled by that route).
 */
public class ResultCutImageItem {
}
