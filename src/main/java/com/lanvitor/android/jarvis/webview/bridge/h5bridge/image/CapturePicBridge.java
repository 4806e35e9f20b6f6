/*
 * JavaScript bridge for taking a photo that hands the request to another module through the
 * router. It wraps the page's params and callback in one JarvisWebviewData and routes it to
 * CapturePicBridge/bridge along with the fragment's router callback ID list. This class itself
 * never answers the callback. A missing Activity or ID list ends the call silently.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.image;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.PickImageItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultPickImageItem;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.List;

/**
 * 拍摄图片
 */

public class CapturePicBridge extends JarvisWebviewJsBridge<PickImageItem,
    ResultPickImageItem> {

  /**
   * Serves as both the name returned by nameOfBridge and the first part of the router target.
   */
  private static final String CAPTURE_PIC_BRIDGE ="CapturePicBridge" ;
  private static final String BRIDGE            ="bridge";
  private static final String TOWER             ="tower";
  private static final String ROUTER_CALLBACK_LIST ="routerCallBackList";

  @Override
  public void onTriggered(JarvisWebviewFragment fragment, String bridgeName,
                          PickImageItem params,
                          final JsToNativeCallBack<ResultPickImageItem> callBack) {
    // getActivity and getRouterCallBackList run outside the try, so an exception from either
    // reaches the caller instead of being logged.
    FragmentActivity activity = fragment.getActivity();
    List<Integer> routerId = fragment.getRouterCallBackList();
    if(routerId == null||activity ==null)return;
    try {
        JarvisWebviewData<PickImageItem, ResultPickImageItem> rData = new JarvisWebviewData(
            params,callBack);
        // The keys "routerCallBackList" and "tower" must match what the receiving route reads; the
        // callback travels under "tower".
        IntellijCallUtil.safeIntellijCall(IntellijCall
            .create(CAPTURE_PIC_BRIDGE, BRIDGE)
            .put(ROUTER_CALLBACK_LIST, routerId)
            .put(TOWER, rData),activity);
			} catch (Exception e) {
				// Logs only the message. The callback is not invoked, so the page gets no reply
				// after a failure.
				LogUtil.instance().e("CapturePicBridge->onTriggered",e.getMessage());
			}

  }

  @Override
  public String nameOfBridge() {
    return CAPTURE_PIC_BRIDGE;
  }
}
