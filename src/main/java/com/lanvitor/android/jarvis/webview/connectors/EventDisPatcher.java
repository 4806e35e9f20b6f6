/*
 * Singleton that registers the full set of H5 bridges. initRegisterBridge asks H5BridgeFactory for
 * a bridge for each name and passes each result to BridgeProcessor, which routes it by type to the
 * local or JS processor. A static isInit flag, set after the last registration, makes later calls
 * return at once. loadImage finds the Activity behind a webview fragment and forwards image
 * loading through BridgeProcessor.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import android.app.Activity;
import android.widget.ImageView;

import com.lanvitor.android.jarvis.webview.bridge.factory.H5BridgeFactory;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;

public final class EventDisPatcher {

    /**
     * Created lazily by getInstance, which checks again inside the class lock so only one instance
     * is constructed.
     */
    private static EventDisPatcher INSTANCE;

    /**
     * Static and shared by the whole class; it becomes true only after initRegisterBridge has run
     * to its end.
     */
    private static boolean isInit;

    /**
     * Each value is passed unchanged to H5BridgeFactory.createBridge in initRegisterBridge; the
     * names registered after SET_WEBVIEW_REFRESH_ENABLE_BRIDGE are written inline instead.
     */
    private static final String BROWSE_PIC_BRIDGE = "BrowsePicBridge";
    private static final String CAPTURE_PIC_BRIDGE = "CapturePicBridge";
    private static final String CUT_IMAGE_BRIDGE = "CutImageBridge";
    private static final String MODULE_HANDLER = "moduleHandler";
    private static final String ALERT_BRIDGE = "AlertBridge";
    private static final String DOWNLOAD_H5_HANDLER = "DownLoadH5Handler";
    private static final String GPS_BRIDGE = "GPSBridge";
    private static final String JOCKEY_EXIST_BRIDGE = "JockeyExistBridge";
    private static final String JOCKEY_VERSION_BRIDGE = "JockeyVersionBridge";
    private static final String MAP_BRIDGE = "MapBridge";
    private static final String SET_WEBVIEW_TAG = "SetWebViewTagBridge";
    private static final String SET_JARVIS_H5_POP_GESTURE_RECOGNIZER = "JarvisH5PopGestureRecognizer";
    private static final String STACK_MANAGER = "StackManager";
    private static final String H5_SHARE_BRIDGE = "H5ShareBridge";
    private static final String H5_SINGLE_SHARE_BRIDGE = "H5SingleShareBridge";
    private static final String CHANGE_TITLE_BAR_STYLE = "JarvisChangeTitleBarStyle";
    private static final String CHANGE_WEBVIEW_TITLE_BRIDGE = "JarvisChangeWebViewTitle";
    private static final String DELETE_BUTTON = "deleteButton";
    private static final String H5_MORE_BRIDGE = "H5MoreBridge";
    private static final String SET_CLOSE_BAR_BRIDGE = "SetCloseBar";
    private static final String SET_LEFT_BAR_BRIDGE = "SetLeftBar";
    private static final String SET_RIGHT_BAR_BRIDGE = "SetRightBar";
    private static final String SET_RIGHT_SUB_BAR_BRIDGE = "SetRightSubBar";
    private static final String SET_WEBVIEW_TITLE_BRIDGE = "SetWebViewTitle";
    private static final String UPDATE_BUTTON = "updateButton";
    private static final String USER_BRIDGE = "UserBridge";
    private static final String GET_WEB_VC_DATA_BRIDGE = "GetWebVCDataBridge";
    private static final String GET_LOCAL_BUNDLE_BRIDGE = "GetLocalBundleBridge";
    private static final String OPEN_VC_BRIDGE = "OpenVCBridge";
    private static final String POP_AND_PUSH_VC_BRIDGE = "PopAndPushVCBridge";
    private static final String PUSH_WEB_VC_BRIDGE = "PushWebVCBridge";
    private static final String TRIGGERLE_WEB_VC_CALLBACK_BRIDGE = "TriggleWebVCCallbackBridge";
    private static final String CHANGE_ORIENTATION_BRIDGE = "changeOrientation";
    private static final String SET_WEBVIEW_REFRESH_ENABLE_BRIDGE = "JarvisSetRefreshEnable";





    public static EventDisPatcher getInstance() {
        if (INSTANCE == null) {
            synchronized (EventDisPatcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EventDisPatcher();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Clears the static flag; getInstance constructs only one instance, so this runs once.
     */
    private EventDisPatcher() {
        isInit = false;
    }


    /**
     * Returns at once after a completed run. Because the flag is set only at the end, a throw from
     * any createBridge or register call leaves it false, and the next call starts again from the
     * first name.
     */
    public void initRegisterBridge() {
        if (isInit) {
            return;
        }

        // A new factory for each run; the created bridges are not kept here, only passed on to
        // BridgeProcessor.
        H5BridgeFactory h5BridgeBridgeFactory = new H5BridgeFactory();
        BridgeProcessor bridgeProcessor = BridgeProcessor.getInstance();

        // registerBridge ignores a null result and drops a bridge that is neither local nor JS, so
        // such a name ends up unregistered without any error.
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(BROWSE_PIC_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(CAPTURE_PIC_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(CUT_IMAGE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(MODULE_HANDLER));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(ALERT_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(DOWNLOAD_H5_HANDLER));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(GPS_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(JOCKEY_EXIST_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(JOCKEY_VERSION_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(MAP_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_WEBVIEW_TAG));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_JARVIS_H5_POP_GESTURE_RECOGNIZER));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(STACK_MANAGER));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(H5_SHARE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(H5_SINGLE_SHARE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(CHANGE_TITLE_BAR_STYLE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(CHANGE_WEBVIEW_TITLE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(DELETE_BUTTON));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(H5_MORE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_CLOSE_BAR_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_LEFT_BAR_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_RIGHT_BAR_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_RIGHT_SUB_BAR_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_WEBVIEW_TITLE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(UPDATE_BUTTON));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(USER_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(GET_WEB_VC_DATA_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(GET_LOCAL_BUNDLE_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(OPEN_VC_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(POP_AND_PUSH_VC_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(PUSH_WEB_VC_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(TRIGGERLE_WEB_VC_CALLBACK_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(CHANGE_ORIENTATION_BRIDGE));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge(SET_WEBVIEW_REFRESH_ENABLE_BRIDGE));


        // These names are registered the same way, with the string written inline rather than
        // taken from a constant.
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("JarvisWebviewCallbackBridge"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("ControlWebVCBridge"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("SCCWebImageCapture"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("WebNetworkNotify"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("getAppState"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("SCCGetWebData"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("DecodeDataBridge"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("SetJarvisWebViewBackground"));

        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("jarvisAddObservers"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("jarvisPostNotifications"));
        bridgeProcessor.registerBridge(h5BridgeBridgeFactory.createBridge("jarvisRemoveObservers"));



        // Set only after every registration above has returned.
        isInit = true;
    }

    /**
     * Uses the fragment's Activity as the context and an empty default id; when no Activity is
     * found, nothing is loaded.
     */
    public void loadImage(JarvisWebviewFragment webViewFragment, ImageView imageView, final String imageUrl) {
        Activity activity = JarvisWebviewManager.getActivity(webViewFragment);
        if (activity != null) {
            BridgeProcessor.getInstance().loadImage(activity, imageView, imageUrl, "");
        }
    }

}
