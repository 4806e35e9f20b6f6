package com.lanvitor.android.sdk.shareaction.activity;

/**
 * 微信分享结果回调页面。微信把结果发给 {包名}.wxapi.WXEntryActivity，
 * AndroidManifest 中以该名称声明本页面的别名（activity-alias）。
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
