package com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc;

import android.app.Activity;
import android.content.Intent;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;

import java.util.Map;

/**
 * The pages' stack: SetWebViewTagBridge {tagStr} names this page; StackManager {tagStr} closes pages
 * down to the one of that name; GetWebVCDataBridge answers the data the page was pushed with;
 * JarvisWebviewCallbackBridge hands the page's map to the route that opened it.
 */
public class WebVCStackBridge extends JarvisWebviewJsBridge<Map, String> {

    private static final String EXTRA_TAG = "tagStr";
    private final String mName;

    public WebVCStackBridge(String name) {
        mName = name;
    }

    @Override
    public String nameOfBridge() {
        return mName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<String> callBack) {
        // The activity may be null; the StackManager and GetWebVCDataBridge branches check for it
        // before use.
        Activity activity = JarvisWebviewManager.getActivity(fragment);
        Object tag = param.get(EXTRA_TAG);
        // The name given at construction picks the branch. Any other name falls to default, which
        // hands the whole map to routeInvokeCallback.
        switch (mName) {
            case "SetWebViewTagBridge":
                // The ternary keeps a missing tag as null, since String.valueOf on null would
                // store the text "null".
                JarvisWebviewManager.setWebTag(fragment, tag == null ? null : String.valueOf(tag));
                callBack.callBack(null);
                break;
            case "StackManager":
                // This branch never answers callBack. Without an activity nothing closes either.
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_TAG, tag == null ? null : String.valueOf(tag));
                    // The result is set before finish so the opener receives the tag with
                    // RESULT_OK.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            case "GetWebVCDataBridge":
                callBack.callBack(activity == null ? null : activity.getIntent().getStringExtra(JarvisWebviewFragment.EXTRA_H5_DATA));
                break;
            default:
                // A null route result reaches the page as the text "null".
                callBack.callBack(String.valueOf(fragment.routeInvokeCallback(param)));
                break;
        }
    }
}
