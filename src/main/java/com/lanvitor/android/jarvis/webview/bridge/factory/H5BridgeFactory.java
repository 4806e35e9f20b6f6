package com.lanvitor.android.jarvis.webview.bridge.factory;

import com.lanvitor.android.jarvis.webview.bridge.Bridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.image.BrowsePicBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.image.CapturePicBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.image.CutImageBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.image.WebImageCaptureBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.module.ModuleHandlerBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.network.WebNetworkNotifyBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.AlertBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.AppStateBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.ChangeOrientationBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.DownLoadH5Bridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.EventObserverBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.GPSBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.JockeyExistBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.other.JockeyVersionBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.share.H5ShareBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.share.H5SingleShareBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.ChangeWebViewTitleBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.H5MoreBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.NavigationBarBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.SetCloseBarBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.SetJarvisWebViewBackgroundBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.SetLeftBarBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.SetRefreshBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.SetRightBarBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui.SetRightSubBarBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.user.UserBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc.ControlWebVCBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc.GetLocalBundleBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc.OpenVCBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc.PushWebVCBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc.TriggleWebVCCallbackBridge;
import com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc.WebVCStackBridge;

/**
 * The built-in bridges by the names EventDisPatcher registers. A name with no bridge (MapBridge,
 * PopAndPushVCBridge, SCCGetWebData, DecodeDataBridge, SetWebViewTitle) gives
 * null, which the registry skips.
 */
public class H5BridgeFactory implements BridgeFactory {

    @Override
    public Bridge createBridge(String bridgeName) {
        // bridgeName must not be null: a switch on a null String throws NullPointerException
        // instead of reaching default.
        switch (bridgeName) {
            case "BrowsePicBridge":
                return new BrowsePicBridge();
            case "CapturePicBridge":
                return new CapturePicBridge();
            case "CutImageBridge":
                return new CutImageBridge();
            // The registered name and the class name often differ, as here and for
            // DownLoadH5Handler, JarvisChangeWebViewTitle and the Set bars; look up a bridge by
            // its case label, not by its class.
            case "moduleHandler":
                return new ModuleHandlerBridge();
            case "AlertBridge":
                return new AlertBridge();
            case "DownLoadH5Handler":
                return new DownLoadH5Bridge();
            case "GPSBridge":
                return new GPSBridge();
            case "H5ShareBridge":
                return new H5ShareBridge();
            case "H5SingleShareBridge":
                return new H5SingleShareBridge();
            case "JarvisChangeWebViewTitle":
                return new ChangeWebViewTitleBridge();
            case "H5MoreBridge":
                return new H5MoreBridge();
            case "SetCloseBar":
                return new SetCloseBarBridge();
            case "SetLeftBar":
                return new SetLeftBarBridge();
            case "SetRightBar":
                return new SetRightBarBridge();
            case "SetRightSubBar":
                return new SetRightSubBarBridge();
            case "UserBridge":
                return new UserBridge();
            case "GetLocalBundleBridge":
                return new GetLocalBundleBridge();
            case "OpenVCBridge":
                return new OpenVCBridge();
            case "PushWebVCBridge":
                return new PushWebVCBridge();
            case "TriggleWebVCCallbackBridge":
                return new TriggleWebVCCallbackBridge();
            case "changeOrientation":
                return new ChangeOrientationBridge();
            case "JarvisSetRefreshEnable":
                return new SetRefreshBridge();
            case "WebNetworkNotify":
                return new WebNetworkNotifyBridge();
            case "SetJarvisWebViewBackground":
                return new SetJarvisWebViewBackgroundBridge();
            case "SCCWebImageCapture":
                return new WebImageCaptureBridge();
            case "ControlWebVCBridge":
                return new ControlWebVCBridge();
            case "JockeyExistBridge":
                return new JockeyExistBridge();
            case "JockeyVersionBridge":
                return new JockeyVersionBridge();
            case "getAppState":
                return new AppStateBridge();
            case "jarvisAddObservers":
            case "jarvisPostNotifications":
            case "jarvisRemoveObservers":
                // One class serves three names; it keeps bridgeName so onTriggered can tell which
                // action is meant and nameOfBridge can report it.
                return new EventObserverBridge(bridgeName);
            case "SetWebViewTagBridge":
            case "StackManager":
            case "GetWebVCDataBridge":
            case "JarvisWebviewCallbackBridge":
                // Four names share one class, which is given the name it was asked for.
                return new WebVCStackBridge(bridgeName);
            case "updateButton":
            case "deleteButton":
            case "JarvisChangeTitleBarStyle":
            case "JarvisH5PopGestureRecognizer":
                // NavigationBarBridge switches on this name, and any name other than the first
                // three falls into its gesture branch, so a new name here needs its own case
                // there.
                return new NavigationBarBridge(bridgeName);
            default:
                // Each call builds a new instance, so no bridge object is shared between pages. A
                // new bridge needs a case here as well as its name among those EventDisPatcher
                // registers.
                return null;
        }
    }
}
