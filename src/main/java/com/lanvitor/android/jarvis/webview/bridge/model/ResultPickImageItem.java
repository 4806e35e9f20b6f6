package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The pictures the image route hands back to the page (filled by that route).
 */
public class ResultPickImageItem {
}
