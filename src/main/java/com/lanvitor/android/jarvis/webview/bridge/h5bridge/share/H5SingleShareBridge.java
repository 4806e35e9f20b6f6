/*
 * Shares straight to a given platform without a chooser, in one of five content forms picked by
 * the page's share type. onTriggered maps the type to a deal method, which copies the matching
 * fields from the page's item into a type-specific share object; dealShare then routes that object
 * with the platform and the router callback list to the "H5SingleShareBridge" handler. callBack is
 * never invoked, so the page gets no reply.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.share;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.H5SingleShareItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareBeautyItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareLinkItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareMultiImageItem;
import com.lanvitor.android.jarvis.webview.bridge.model.SharePicItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareTextItem;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.List;

/**
 * H5直接分享
 * sharetype:0 图片分享
 * sharetype:1 文本分享
 * sharetype:2 链接分享
 * sharetype:3 颜值分享
 * sharetype:4 多图分享
 * 图片必须参数
 * "fullImage":"base64图片上传",
 * "thumbnailImage":"缩略图base64"
 * 文本必须参数
 * "text":""
 * 链接必须参数
 * "title":"title",
 * "content":"content",
 * "imageUrl":"imageUrl",
 * "url":"url"
 * 颜值必须参数
 * "series":"series",
 * "brand":"brand",
 * "price":"price",
 * "mile":"mile",
 * "date":"date",
 * "carUrl":"carUrl",
 * "imgs":[
 * "",""
 * ],
 * "carId":"carId",
 * "avatarUrl":"avatarUrl"
 * 多图可选参数同颜值
 * 多图参数
 * "series":"series",
 * "brand":"brand",
 * "price":"price",
 * "mile":"mile",
 * "date":"date",
 * "carUrl":"carUrl",
 * "imgs":[
 * "",""
 * ],
 * "carId":"carId",
 * "avatarUrl":"avatarUrl"
 */
public class H5SingleShareBridge extends JarvisWebviewJsBridge<H5SingleShareItem, Void> {

    private static final String H5_SINGLE_SHARE_BRIDGE = "H5SingleShareBridge";
    private static final String ROUTER_CALLBACK_LIST = "routerCallBackList";
    /**
     * The five action names double as the key under which dealShare stores the share object in the
     * router call.
     */
    private static final String SHARE_PIC = "sharePic";
    private static final String SHARE_TEXT = "shareText";
    private static final String SHARE_LINK = "shareLink";
    private static final String SHARE_BEAUTY = "shareBeauty";
    private static final String SHARE_MULTI_IMAGE = "shareMultiImage";
    private static final String PLATFORM = "platform";
    /**
     * Share types sent by the page; they select both the share object class and the action name.
     */
    private static final int SHARE_PIC_TYPE = 0;
    private static final int SHARE_TEXT_TYPE = 1;
    private static final int SHARE_LINK_TYPE = 2;
    private static final int SHARE_BEAUTY_TYPE = 3;
    private static final int SHARE_MUlTI_TYPE = 4;

    /**
     * Label used in dealShare's log messages.
     */
    private static String tag = H5_SINGLE_SHARE_BRIDGE;

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String method, H5SingleShareItem data, JsToNativeCallBack<Void> callBack) {
        // The type is compared in turn against 0 to 4; any other value matches none of the
        // branches and nothing is shared.
        if (data.getSharetype() == SHARE_PIC_TYPE) {//图像
            dealSharePic(fragment, data);
        } else if (SHARE_TEXT_TYPE == data.getSharetype()) {//文本
            dealShareText(fragment, data);
        } else if (SHARE_LINK_TYPE == data.getSharetype()) {//链接
            dealShareLink(fragment, data);
        } else if (SHARE_BEAUTY_TYPE == data.getSharetype()) {//分享颜值
            dealShareBeauty(fragment, data);
        } else if (SHARE_MUlTI_TYPE == data.getSharetype()) {//分享多图
            dealShareMulti(fragment, data);
        }
    }

    /**
     * Type 0: only the full and thumbnail images are copied, e.g. a page sending sharetype 0 ends
     * up as action "sharePic" with a SharePicItem under key "sharePic".
     */
    private void dealSharePic(JarvisWebviewFragment fragment, H5SingleShareItem item) {
        SharePicItem sharePicItem = new SharePicItem();
        sharePicItem.setFullImage(item.getShareFullImage());
        sharePicItem.setThumbnailImage(item.getShareThumbnailImage());
        dealShare(fragment, item.getPlatform(), sharePicItem, SHARE_PIC);
    }

    /**
     * Type 1: only the text is copied.
     */
    private void dealShareText(JarvisWebviewFragment fragment, H5SingleShareItem item) {
        ShareTextItem shareTextItem = new ShareTextItem();
        shareTextItem.setText(item.getShareText());
        dealShare(fragment, item.getPlatform(), shareTextItem, SHARE_TEXT);
    }

    /**
     * Type 2: title, content, url and image url are copied into a ShareLinkItem routed as
     * "shareLink".
     */
    private void dealShareLink(JarvisWebviewFragment fragment, H5SingleShareItem item) {
        ShareLinkItem shareLinkItem = new ShareLinkItem();
        shareLinkItem.setTitle(item.getTitle());
        shareLinkItem.setContent(item.getContent());
        shareLinkItem.setUrl(item.getUrl());
        shareLinkItem.setImageUrl(item.getImageUrl());
        dealShare(fragment, item.getPlatform(), shareLinkItem, SHARE_LINK);
    }

    /**
     * Type 3: copies the same fields as dealShareMulti, only into a ShareBeautyItem routed as
     * "shareBeauty".
     */
    private void dealShareBeauty(JarvisWebviewFragment fragment, H5SingleShareItem item) {
        ShareBeautyItem shareBeautyItem = new ShareBeautyItem();
        shareBeautyItem.setCarId(item.getCarId());

        // A failure while copying the image list is printed and skipped, so the share still goes
        // ahead with the remaining fields and no images set.
        try {
            shareBeautyItem.setImgs(item.getImgs());
        } catch (Exception e) {
            e.printStackTrace();
        }

        shareBeautyItem.setBrand(item.getBrand());
        shareBeautyItem.setAvatarUrl(item.getAvatarUrl());
        shareBeautyItem.setCarUrl(item.getCarUrl());
        shareBeautyItem.setDate(item.getDate());
        shareBeautyItem.setMile(item.getMile());
        shareBeautyItem.setSeries(item.getSeries());
        shareBeautyItem.setPrice(item.getPrice());

        dealShare(fragment, item.getPlatform(), shareBeautyItem, SHARE_BEAUTY);
    }

    /**
     * Type 4: the same fields as the type 3 share, sent under "shareMultiImage"; the images are
     * listed as optional for this type.
     */
    private void dealShareMulti(JarvisWebviewFragment fragment, H5SingleShareItem item) {
        ShareMultiImageItem shareMultiImageItem = new ShareMultiImageItem();
        shareMultiImageItem.setCarId(item.getCarId());

        // As with type 3, an image-list failure leaves the images unset but still shares.
        try {
            shareMultiImageItem.setImgs(item.getImgs());
        } catch (Exception e) {
            e.printStackTrace();
        }

        shareMultiImageItem.setBrand(item.getBrand());
        shareMultiImageItem.setAvatarUrl(item.getAvatarUrl());
        shareMultiImageItem.setCarUrl(item.getCarUrl());
        shareMultiImageItem.setDate(item.getDate());
        shareMultiImageItem.setMile(item.getMile());
        shareMultiImageItem.setSeries(item.getSeries());
        shareMultiImageItem.setPrice(item.getPrice());

        dealShare(fragment, item.getPlatform(), shareMultiImageItem, SHARE_MULTI_IMAGE);
    }

    /**
     * Builds a router call whose action is bridgeName and stores item under that same name, so the
     * receiver reads the object by the action it was called with; platform passes through
     * unchanged.
     */
    private void dealShare(JarvisWebviewFragment fragment, int platform, Object item, String bridgeName) {
        try {
            List<Integer> routerCallBackList = fragment.getRouterCallBackList();
            FragmentActivity activity = fragment.getActivity();
            // Without the callback list or an activity nothing is routed.
            if (routerCallBackList == null || activity == null) {
                return;
            }
            IntellijCall intellijCall = IntellijCall.create(H5_SINGLE_SHARE_BRIDGE, bridgeName)
                    .put(ROUTER_CALLBACK_LIST, routerCallBackList)
                    .put(PLATFORM, platform)
                    .put(bridgeName, item);
            IntellijCallUtil.safeIntellijCall(intellijCall, activity);
        } catch (Exception e) {
            LogUtil.instance().e(tag + "->onShareMultiImageImmediately", e.getMessage());
        }
    }

    @Override
    public String nameOfBridge() {
        return H5_SINGLE_SHARE_BRIDGE;
    }
}
