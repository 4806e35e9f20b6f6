package com.lanvitor.android.sdk.pureshare.open.model;

/**
 * 调用方对一个分享渠道的接管（control 参数，按渠道名）：点击该渠道时打开 protocol 而不执行默认分享，
 * isDismiss 决定分享面板是否随之关闭。
 */
public class ControlModel {

    public String protocol;
    /**
     * Defaults to true, so a control that leaves it out closes the panel.
     */
    public boolean isDismiss = true;
}
