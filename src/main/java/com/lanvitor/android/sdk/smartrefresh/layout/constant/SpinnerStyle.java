package com.lanvitor.android.sdk.smartrefresh.layout.constant;

/**
 * How a header moves while the content is pulled: Translate moves it down together with the content.
 */
public enum SpinnerStyle {
    Translate
}
