/*
 * JavaScript bridge for cropping an image that hands the request to another module through the
 * router. The page's params and callback are wrapped together and sent to CutImageBridge/bridge
 * along with the fragment's router callback ID list. This class itself never calls the callback. A
 * missing Activity or ID list ends the call silently.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.image;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.CutImageItem;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultCutImageItem;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.List;

/**
 * 剪裁图片
 */

public class CutImageBridge extends JarvisWebviewJsBridge<CutImageItem,
    ResultCutImageItem> {

  /**
   * Serves as both the name returned by nameOfBridge and the first part of the router target.
   */
  private static final String CUT_IMAGE_BRIDGE ="CutImageBridge" ;
  private static final String BRIDGE            ="bridge";
  private static final String TOWER             ="tower";
  private static final String ROUTER_CALLBACK_LIST ="routerCallBackList";

  @Override
  public void onTriggered(JarvisWebviewFragment fragment, String bridgeName,
                          CutImageItem params,
                          final JsToNativeCallBack<ResultCutImageItem> callBack) {
    // These lookups run before the try, so an exception from them reaches the caller unlogged.
    FragmentActivity activity = fragment.getActivity();
    List<Integer> routerId = fragment.getRouterCallBackList();
    if(routerId == null||activity ==null)return;
    try {

        JarvisWebviewData<CutImageItem, ResultCutImageItem> rData = new JarvisWebviewData(
            params,callBack);
        // The receiving route must read the same "routerCallBackList" and "tower" keys; the
        // callback rides inside the "tower" value.
        IntellijCallUtil.safeIntellijCall(IntellijCall
            .create(CUT_IMAGE_BRIDGE, BRIDGE)
            .put(ROUTER_CALLBACK_LIST, routerId)
            .put(TOWER, rData),activity);
			} catch (Exception e) {
				// Logs only the message under this tag. The callback is not invoked, so the page
				// waits with no reply.
				LogUtil.instance().e("CutImageBridge->onCutImage",e.getMessage());
			}

  }

  @Override
  public String nameOfBridge() {
    return CUT_IMAGE_BRIDGE;
  }
}
