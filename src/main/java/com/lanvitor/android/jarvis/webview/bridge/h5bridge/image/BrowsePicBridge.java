/*
 * JavaScript bridge for browsing images that hands the request to another module through the
 * router instead of handling it here. It packs the page's params and callback into one
 * JarvisWebviewData, then routes it to BrowsePicBridge/bridge along with the fragment's router
 * callback ID list. This class itself never invokes the callback. If the list or the Activity is
 * missing, the call ends with no reply to the page.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.image;

import android.app.Activity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.BrowseImageItem;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultBrowseImageItem;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.List;

/**
 * 图片浏览
 */

public class BrowsePicBridge extends JarvisWebviewJsBridge<BrowseImageItem,
    ResultBrowseImageItem> {

  /**
   * Serves as both the name returned by nameOfBridge and the first part of the router target, so
   * renaming it changes both.
   */
  private static final String BROWSE_PIC_BRIDGE ="BrowsePicBridge" ;
  private static final String BRIDGE            ="bridge";
  private static final String TOWER             ="tower";
  private static final String ROUTER_CALLBACK_LIST ="routerCallBackList";

  @Override
  public void onTriggered(JarvisWebviewFragment fragment, String bridgeName,
                          BrowseImageItem params,
                          final JsToNativeCallBack<ResultBrowseImageItem> callBack) {
      try {
        List<Integer> routerId = fragment.getRouterCallBackList();
        Activity activity = JarvisWebviewManager.getActivity(fragment);
        // Unlike the other image bridges, this one looks up the Activity through
        // JarvisWebviewManager inside the try, so a failure there is logged instead of thrown.
        if(routerId == null||activity ==null){
          return;
        }
        JarvisWebviewData<BrowseImageItem, ResultBrowseImageItem> rData = new JarvisWebviewData(
            params,callBack);
        // The keys "routerCallBackList" and "tower" must match what the receiving route reads; the
        // wrapped callback travels under "tower".
        IntellijCallUtil.safeIntellijCall(IntellijCall
            .create(BROWSE_PIC_BRIDGE, BRIDGE)
            .put(ROUTER_CALLBACK_LIST, routerId)
            .put(TOWER, rData),activity);
			} catch (Exception e) {
				// Only the exception message is logged, and the callback is not invoked, so the
				// page gets no reply after a failure.
				LogUtil.instance().e("BrowsePicBridge->onTriggered",e.getMessage());
			}

  }

  @Override
  public String nameOfBridge() {
    return BROWSE_PIC_BRIDGE;
  }
}
