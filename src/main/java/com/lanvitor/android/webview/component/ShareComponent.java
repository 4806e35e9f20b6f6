/*
 * Contract the host app implements for sharing. One call builds the share menu from page-supplied
 * parameters and returns it through a Tower, while five calls share a given item at once to one
 * platform. The platform argument is one of the int codes declared here.
 */
package com.lanvitor.android.webview.component;

import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.bean.ShareBeautyItem;
import com.lanvitor.android.webview.bean.ShareLinkItem;
import com.lanvitor.android.webview.bean.ShareMultiImageItem;
import com.lanvitor.android.webview.bean.ShareParams;
import com.lanvitor.android.webview.bean.SharePicItem;
import com.lanvitor.android.webview.bean.ShareTextItem;

public interface ShareComponent extends IComponent {

    /**
     * Platform codes 0 to 4 used as the platform argument of every immediate-share method; they
     * are plain ints, so the type itself does not reject other values.
     */
    int PLATFORM_WECHAT = 0;
    int PLATFORM_WECHAT_FRIND_CIRCLE = 1;
    int PLATFORM_QQ = 2;
    int PLATFORM_QZONE = 3;
    int PLATFORM_WEIBO = 4;

    // ---------------------------- 更多弹窗 ----------------------------

    /**
     * 设置分享的内容
     */
    void onSetShareParams(Tower<ShareParams, ShareAdapterItem> tower);

    // ---------------------------- 立即分享 ----------------------------

    /**
     * 立即分享文字
     */
    void onShareTextImmediately(int platform, ShareTextItem item);

    /**
     * 立即分享链接
     */
    void onShareLinkImmediately(int platform, ShareLinkItem item);

    /**
     * 立即分享图片
     */
    void onSharePicImmediately(int platform, SharePicItem item);

    /**
     * 立即分享车辆的首个列表页的样式，即车辆图片、描述、车辆价格信息的分享
     */
    void onShareMultiImageImmediately(int platform, ShareMultiImageItem item);

    /**
     * 立即分享车源的美车的详细分享
     */
    void onShareBeautyImmediately(int platform, ShareBeautyItem item);

}
