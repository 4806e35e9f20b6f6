package com.lanvitor.android.webview.component;

/**
 * 对话框的组件
 */
public interface DialogComponent extends IComponent {

}
