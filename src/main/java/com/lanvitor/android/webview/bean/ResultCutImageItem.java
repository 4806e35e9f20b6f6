package com.lanvitor.android.webview.bean;

import java.io.Serializable;

/**
 * 照片裁切的返回结果; the component that fills it decides its content (no caller reads a field).
 */
public class ResultCutImageItem implements Serializable {
}
