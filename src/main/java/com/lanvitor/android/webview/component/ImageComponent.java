package com.lanvitor.android.webview.component;

import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.bean.BrowseImageItem;
import com.lanvitor.android.webview.bean.CutImageItem;
import com.lanvitor.android.webview.bean.PickImageItem;
import com.lanvitor.android.webview.bean.ResultBrowseImageItem;
import com.lanvitor.android.webview.bean.ResultCutImageItem;
import com.lanvitor.android.webview.bean.ResultPickImageItem;

/**
 * 关于图片操作的组件
 */

public interface ImageComponent extends IComponent {

    /**
     * 调用相机，拍摄
     */
    void onPickPic(Tower<PickImageItem, ResultPickImageItem> tower);

    /**
     * 照片裁切
     */
    void onCutImage(Tower<CutImageItem, ResultCutImageItem> tower);

    /**
     * 图片浏览器
     */
    void onBrowsePics(Tower<BrowseImageItem, ResultBrowseImageItem> tower);

}
