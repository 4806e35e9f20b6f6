package com.lanvitor.android.webview.component;

/**
 * 每一块组件的 marker 式类，为了上文必须的接口规范，特定在此定义一个 marker
 */
public interface IComponent {

}
