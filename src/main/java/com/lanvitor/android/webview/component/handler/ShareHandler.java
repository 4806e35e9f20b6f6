/*
 * Handles two share bridges from the page, and registers each one only when a ShareComponent is
 * present. The single-share bridge reads a sharetype and a platform from the page's map and builds
 * one of five item kinds. Each kind goes straight to its matching immediate call on the component.
 * The native-share bridge first asks the page for share fields over "shareBridge", then wraps them
 * with the page's listener in a Tower and gives it to the component. A non-null ShareAdapterItem
 * that comes back through the Tower opens the share layout via the fragment's UIDelegate.
 */
package com.lanvitor.android.webview.component.handler;

import com.brirolio.JockeyCallback;
import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.TowerFragment;
import com.lanvitor.android.webview.bean.ShareAdapterItem;
import com.lanvitor.android.webview.bean.ShareBeautyItem;
import com.lanvitor.android.webview.bean.ShareLinkItem;
import com.lanvitor.android.webview.bean.ShareMultiImageItem;
import com.lanvitor.android.webview.bean.ShareParams;
import com.lanvitor.android.webview.bean.SharePicItem;
import com.lanvitor.android.webview.bean.ShareTextItem;
import com.lanvitor.android.webview.component.ShareComponent;
import com.lanvitor.android.webview.helper.utils.MapUtil;
import com.lanvitor.android.webview.ui.UIDelegate;
import com.lanvitor.towerwebview.TowerWebView;

import java.util.Map;

public class ShareHandler extends Handler {

  private static final String BRIDGE_H5_SINGLE = "H5SingleShareBridge";
  private static final String BRIDGE_NATIVE = "H5ShareBridge";

  /**
   * Can be null, in which case no share handler is registered.
   */
  private ShareComponent mComponent;

  ShareHandler(TowerFragment towerFragment, ShareComponent component) {
    super(towerFragment);
    mComponent = component;
  }

  @Override protected boolean interceptEvent(String bridge) {
    switch (bridge) {
      case BRIDGE_H5_SINGLE:
        // A null component still ends in return true, so the name counts as handled even though
        // nothing was registered.
        if (mComponent == null) break;
        interceptH5SingleShare();
        break;
      case BRIDGE_NATIVE:
        if (mComponent == null) break;
        interceptNativeShare();
        break;
      default:
        return false;
    }
    return true;
  }

  /**
   * H5的单次分享需求
   */
  private void interceptH5SingleShare() {
    getJockey().on(BRIDGE_H5_SINGLE, new JockeyHandler() {
      @Override protected void doPerform(Map<Object, Object> data, OnCompletedListener listener) {
        // A missing sharetype means 2 (link) and a missing platform means 0. A value outside 0..4
        // matches no branch, so nothing is shared and the listener is not called.
        int shareType = MapUtil.optInt(data, "sharetype", 2);
        final int platform = MapUtil.optInt(data, "platform", 0);
        if (shareType == 0) {
          //分享图片
          SharePicItem picItem = new SharePicItem();
          // Image fields default to null here, while the text, link and beauty fields default to
          // an empty string.
          picItem.setFullImage(MapUtil.optString(data, "shareFullImage", null));
          picItem.setThumbnailImage(MapUtil.optString(data, "shareThumbnailImage", null));
          mComponent.onSharePicImmediately(platform, picItem);
        } else if (1 == shareType) {
          ShareTextItem shareTextItem = new ShareTextItem();
          shareTextItem.setText(MapUtil.optString(data, "shareText", ""));
          mComponent.onShareTextImmediately(platform, shareTextItem);
        } else if (2 == shareType) {
          ShareLinkItem shareLinkItem = new ShareLinkItem();
          shareLinkItem.setTitle(MapUtil.optString(data, "title", ""));
          shareLinkItem.setContent(MapUtil.optString(data, "content", ""));
          shareLinkItem.setUrl(MapUtil.optString(data, "url", ""));
          shareLinkItem.setImageUrl(MapUtil.optString(data, "imageUrl", ""));

          mComponent.onShareLinkImmediately(platform, shareLinkItem);
        } else if (3 == shareType) {
          ShareBeautyItem shareBeautyItem = new ShareBeautyItem();
          shareBeautyItem.setCarId(MapUtil.optString(data, "carId", ""));
          // A failure reading "imgs" is only logged, so the remaining fields are still set and the
          // share still goes ahead.
          try {
            shareBeautyItem.setImgs(MapUtil.optArrayList(data, "imgs"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          shareBeautyItem.setBrand(MapUtil.optString(data, "brand", ""));
          shareBeautyItem.setAvatarUrl(MapUtil.optString(data, "avatarUrl", ""));
          shareBeautyItem.setCarUrl(MapUtil.optString(data, "carUrl", ""));
          shareBeautyItem.setDate(MapUtil.optString(data, "date", ""));
          shareBeautyItem.setMile(MapUtil.optString(data, "mile", ""));
          shareBeautyItem.setSeries(MapUtil.optString(data, "series", ""));
          shareBeautyItem.setPrice(MapUtil.optString(data, "price", ""));

          mComponent.onShareBeautyImmediately(platform, shareBeautyItem);
        } else if (4 == shareType) {
          // Type 4 reads exactly the same keys as type 3 but fills a multi-image item.
          ShareMultiImageItem shareMultiImageItem = new ShareMultiImageItem();
          shareMultiImageItem.setCarId(MapUtil.optString(data, "carId", ""));
          try {
            shareMultiImageItem.setImgs(MapUtil.optArrayList(data, "imgs"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          shareMultiImageItem.setBrand(MapUtil.optString(data, "brand", ""));
          shareMultiImageItem.setAvatarUrl(MapUtil.optString(data, "avatarUrl", ""));
          shareMultiImageItem.setCarUrl(MapUtil.optString(data, "carUrl", ""));
          shareMultiImageItem.setDate(MapUtil.optString(data, "date", ""));
          shareMultiImageItem.setMile(MapUtil.optString(data, "mile", ""));
          shareMultiImageItem.setSeries(MapUtil.optString(data, "series", ""));
          shareMultiImageItem.setPrice(MapUtil.optString(data, "price", ""));
          mComponent.onShareMultiImageImmediately(platform, shareMultiImageItem);
        }
      }
    });
  }

  /**
   * 通过预置好的 js 分享的回听需求
   */
  private void interceptNativeShare() {
    getJockey().on(BRIDGE_NATIVE, new JockeyHandler() {
      // The listener is final because the nested callback below hands it to the Tower.
      @Override protected void doPerform(Map<Object, Object> data, final OnCompletedListener listener) {
        TowerWebView webView = getTowerFragment().getWebView(getTowerFragment().getContext());
        // Sends "shareBridge" to the page on the fragment's web view. The reply's map arrives in
        // call and hides the outer data.
        getJockey().send("shareBridge", webView, new JockeyCallback() {
          @Override public void call(Map<Object, Object> data) {
            String title = MapUtil.optString(data, "title", "");
            String content = MapUtil.optString(data, "content", "");
            String url = MapUtil.optString(data, "url", "");
            String image = MapUtil.optString(data, "image", "");
            // The page's "beauty" field becomes the share type, and a missing field gives 0.
            int type = MapUtil.optInt(data, "beauty", 0);
            ShareParams params = new ShareParams(title, content, url, image, type);
            // The Tower pairs the page's share fields with the page's completion listener.
            Tower tower = new Tower<ShareParams, ShareAdapterItem>(params, listener);
            tower.setOnResultListener(new Tower.OnResultListener<ShareAdapterItem>() {
              @Override public void onResult(ShareAdapterItem obj) {
                // A null item leaves the share layout closed, as does a fragment with no
                // UIDelegate.
                if (obj == null) return;

                UIDelegate delegate = getTowerFragment().getUIDelegate();
                if (delegate != null) {
                  delegate.onShowShareLayout(obj);
                }
              }
            });
            // The component gets the Tower with the result listener already set, so any item it
            // reports there reaches the share layout.
            mComponent.onSetShareParams(tower);
          }
        });
      }
    });
  }
}
