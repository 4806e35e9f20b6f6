package com.lanvitor.android.sdk.pureshare.open.tool;

/**
 * 分享组件打开的H5页面（路径，主机随环境由 RetrofitFactory.getH5PageHost 决定）
 */
public class H5PageURL {

    /**
     * 小程序绑定教程
     */
    public static final String MINI_PROGRAM_BIND_TUTORIAL = "/projects/lanvitor/mini-program-bind/index.html";
}
