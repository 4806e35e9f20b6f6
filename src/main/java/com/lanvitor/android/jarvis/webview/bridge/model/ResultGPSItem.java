package com.lanvitor.android.jarvis.webview.bridge.model;

/**
 * The position the GPS route hands back to the page (filled by that route).
 */
public class ResultGPSItem {
}
